// Stand-in for the Optimove SDK's InAppDeepLinkHandlerInterface (optimove-android is not on Maven Central).
package com.optimove.android.optimobile;

import android.content.Context;

/** Opens the deep link of a pressed in-app message button. */
public interface InAppDeepLinkHandlerInterface {
    void handle(Context context, InAppButtonPress buttonPress);
}

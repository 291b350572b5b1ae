// Stand-in for the Optimove SDK's InAppMessageInterceptor (optimove-android is not on Maven Central).
package com.optimove.android.optimobile;

import org.json.JSONObject;

/** Asked before an in-app message is shown; answers through the callback within the timeout. */
public interface InAppMessageInterceptor {
    void processMessage(JSONObject messageData, InAppMessageInterceptorCallback callback);

    long getTimeoutMs();
}

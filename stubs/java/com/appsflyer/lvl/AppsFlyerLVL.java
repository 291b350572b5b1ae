// Stand-in for AppsFlyer's Play licence-verification library (com.appsflyer.lvl), which no registry here serves.
package com.appsflyer.lvl;

import android.content.Context;

/** Checks the app's Play licence; with no Play licensing service here, every check fails. */
public final class AppsFlyerLVL {
    private AppsFlyerLVL() {
    }

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception error);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("No licensing service"));
    }
}

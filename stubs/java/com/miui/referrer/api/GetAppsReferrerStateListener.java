// Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer), which no registry here serves:
// only the listener the AppsFlyer SDK implements; without the library's client the SDK skips that referrer.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

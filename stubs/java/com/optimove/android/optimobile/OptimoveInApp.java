// Stand-in for the Optimove SDK's OptimoveInApp (optimove-android is not on Maven Central).
// No messages arrive without the SDK's backend; the settings are kept for when one would.
package com.optimove.android.optimobile;

import com.optimove.android.OptimoveConfig;

/** In-app messages: how they are shown, who may hold them back, who opens their links. */
public final class OptimoveInApp {
    private static OptimoveInApp instance;

    private OptimoveConfig.InAppDisplayMode displayMode = OptimoveConfig.InAppDisplayMode.AUTOMATIC;
    private InAppMessageInterceptor interceptor;
    private InAppDeepLinkHandlerInterface deepLinkHandler;

    private OptimoveInApp() {
    }

    static synchronized void initialize() {
        if (instance == null) {
            instance = new OptimoveInApp();
        }
    }

    public static synchronized OptimoveInApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Optimobile.initialize() must be called first");
        }
        return instance;
    }

    public synchronized void setDisplayMode(OptimoveConfig.InAppDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public synchronized void setInAppMessageInterceptor(InAppMessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public synchronized void setDeepLinkHandler(InAppDeepLinkHandlerInterface deepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler;
    }
}

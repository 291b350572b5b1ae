// Stand-in for the Optimove SDK's InAppMessageInterceptorCallback (optimove-android is not on Maven Central).
package com.optimove.android.optimobile;

/** The interceptor's answer: show the message or hold it back. */
public interface InAppMessageInterceptorCallback {
    void show();

    void suppress();
}

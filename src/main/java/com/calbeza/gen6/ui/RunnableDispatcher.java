/*
 * Runnable holding a kind, a target and a value. Kind 0 forwards a String through
 * WebViewMessageBridge.forwardMessage on that bridge. Any other kind passes the target and a
 * ConfigUpdate to a static method of the RemoteConfigKt configUpdates registration class.
 */
package com.calbeza.gen6.ui;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt$configUpdates$1$registration$1;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public RunnableDispatcher(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // run returns nothing, so any result of either call is dropped; each run performs one of
        // the two calls.
        switch (this.kind) {
            case 0:
                WebViewMessageBridge.forwardMessage((WebViewMessageBridge) this.target, (String) this.value);
                break;
            default:
                RemoteConfigKt$configUpdates$1$registration$1.a((I6.w_2) this.target, (ConfigUpdate) this.value);
                break;
        }
    }
}

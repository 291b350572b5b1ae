/*
 * Deferred call over two stored objects. classId 0 passes a ManifestHolder and a String to
 * ManifestHolder.handleStringUpdate, and any other id passes a PushMessage and a
 * PushMessageHandler to PushMessageHandler.dispatchMessage. The constructor accepts plain Object,
 * so a type mismatch only shows up when invoke casts.
 */
package com.calbeza.mainmodule;

import com.calbeza.pushmessagemodule.PushMessage;
import com.calbeza.pushmessagemodule.PushMessageHandler;

import kotlin.jvm.functions.Function0;

public final class PairProvider implements Function0 {
    public final int classId;
    public final Object first;
    public final Object second;

    public PairProvider(int classId, Object first, Object second) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (classId) {
            case 0:
                return ManifestHolder.handleStringUpdate((ManifestHolder) this.first, (String) this.second);
            default:
                return PushMessageHandler.dispatchMessage((PushMessage) this.first, (PushMessageHandler) this.second);
        }
    }
}

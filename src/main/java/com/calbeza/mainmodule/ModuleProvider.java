/*
 * Zero-argument callback that handles its stored target according to classId. 0 runs
 * ManifestHolder.runSecondaryAction, 1 builds a new HeaderView using the target as a Context, 2
 * runs PublicPushBridge.syncPushPermission, and any other id runs SportsCard.resetAtoZMenu. The
 * target's runtime type must match the chosen branch or the cast throws.
 */
package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.headermodule.HeaderView;

import kotlin.jvm.functions.Function0;

public final class ModuleProvider implements Function0 {
    public final int classId;
    public final Object target;

    public ModuleProvider(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        int i = this.classId;
        if (i == 0) {
            return ManifestHolder.runSecondaryAction((ManifestHolder) target);
        }
        if (i == 1) {
            // Reads the static field so the class is initialised.
            int stable = MainModule.$stable;
            return new HeaderView((Context) target);
        }
        if (i == 2) {
            return PublicPushBridge.syncPushPermission((PublicPushBridge) target);
        }
        // Fallback for every classId other than 0, 1 and 2.
        return SportsCard.resetAtoZMenu((SportsCard) target);
    }
}

/*
 * Deferred action on a stored ManifestHolder. classId 0 runs ManifestHolder.runPrimaryAction, and
 * any other id casts the holder to SiteSearchCard and runs syncFoundationHeightCallback, so that
 * branch needs the holder to be a SiteSearchCard instance.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function0;

public final class ObjectProvider implements Function0 {
    public final int classId;
    public final ManifestHolder holder;

    public ObjectProvider(ManifestHolder holder, int classId) {
        this.classId = classId;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        switch (classId) {
            case 0:
                return ManifestHolder.runPrimaryAction(this.holder);
            default:
                return SiteSearchCard.syncFoundationHeightCallback((SiteSearchCard) this.holder);
        }
    }
}

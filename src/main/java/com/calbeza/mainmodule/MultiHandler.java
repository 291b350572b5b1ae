/*
 * One-argument callback whose target and argument types depend on classId. 0 binds an IconStrip to
 * ViewportMetrics, 1 passes a String to AffiliateCodeProcessor.onRegistrationFailed, 2 unboxes a
 * Float for ManifestHolder.handleFloatUpdate, and any other id applies ViewportMetrics to a
 * HomeCard.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class MultiHandler implements Function1 {
    public final int classId;
    public final Object target;

    public MultiHandler(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.classId;
        if (i == 0) {
            return IconStrip.bindBannerWidth((IconStrip) this.target, (ViewportMetrics) obj);
        }
        if (i == 1) {
            return AffiliateCodeProcessor.onRegistrationFailed((AffiliateCodeProcessor) this.target, (String) obj);
        }
        if (i != 2) {
            return HomeCard.applyInsetTop((HomeCard) this.target, (ViewportMetrics) obj);
        }
        // Unboxing throws NullPointerException if the argument is null.
        float floatValue = (Float) obj;
        return ManifestHolder.handleFloatUpdate((ManifestHolder) this.target, floatValue);
    }
}

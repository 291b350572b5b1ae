package com.calbeza.quickdepositmodule;

import com.calbeza.startupmodule.StemBannerView;

import kotlin.jvm.functions.Function0;

import loader.LoaderRegistry;

/**
 * Value 0 returns 0.4F and value 1 returns 1.0F; any other value returns the registry default, so
 * the result type varies.
 */
@SuppressWarnings({"rawtypes", "unchecked"}) public final class AnimationSupplier implements Function0
{
    public final int value;

    public AnimationSupplier(int value) {
        this.value = value;
    }

    @Override public final Object invoke() {
        switch (this.value) {
            case 0:
                {
                    int padding = ThreeDS2ChallengeView.DEFAULT_PADDING;
                    return 0.4F;
                }
            case 1:
                {
                    int maxItems = StemBannerView.MAX_ITEMS;
                    return 1.0F;
                }
            default:
                return LoaderRegistry.getDefault();
        }
    }
}

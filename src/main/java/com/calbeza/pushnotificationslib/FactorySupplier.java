/*
 * Supplier whose selector, fixed at construction, picks what invoke produces: match-alert
 * delegates for 0, the float 0.0 for 1, a racing switcher style for 2, the float 1.0 for 3, and an
 * HTTP loader otherwise. The switch runs on every call, so the result type depends on the selector
 * and a caller must cast it to match.
 */
package com.calbeza.pushnotificationslib;

import com.calbeza.gen6.net.HttpLoader;
import com.calbeza.racingswitcher.ChangeMeetingView;
import com.calbeza.racingswitcher.RacingSwitcherView;
import com.calbeza.startupmodule.CheckmarkView;

import kotlin.jvm.functions.Function0;

import loader.LoaderRegistry;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class FactorySupplier implements Function0
{
    public final int value;

    public FactorySupplier(int value) {
        this.value = value;
    }

    @Override public final Object invoke() {
        switch (this.value) {
            case 0:
                return MatchAlertsBridge.MatchAlertsDelegates.create();
            case 1:
                {
                    int flags = ChangeMeetingView.DEFAULT_FLAGS;
                    return 0.0F;
                }
            case 2:
                return RacingSwitcherView.getLargeStyle();
            case 3:
                {
                    int steps = CheckmarkView.MAX_SCALE_STEPS;
                    return 1.0F;
                }
            // Any selector outside 0 to 3, negatives included, lands here and allocates a new
            // HttpLoader on each call.
            default:
                {
                    LoaderRegistry.Companion companion = LoaderRegistry.Companion;
                    return new HttpLoader();
                }
        }
    }
}

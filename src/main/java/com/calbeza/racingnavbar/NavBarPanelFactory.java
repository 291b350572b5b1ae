/*
 * Produces a view from the stored Context on each invoke. Selector 0 constructs a new
 * StemRenderer, and any other selector delegates to SwitcherCard.createContentView with the same
 * Context.
 */
package com.calbeza.racingnavbar;

import android.content.Context;

import com.calbeza.gen6.ui.StemRenderer;
import com.calbeza.racingswitcher.SwitcherCard;

import kotlin.jvm.functions.Function0;

/**
 * Creates one of several views, chosen by {@code selector}.
 */
public final class NavBarPanelFactory implements Function0 {

    public final int selector;
    public final Context context;

    public NavBarPanelFactory(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        final Context context = this.context;
        // Any selector other than 0, negatives included, reaches the default branch.
        switch (selector) {
            case 0:
                {
                    RacesNavBar.Companion companion = RacesNavBar.Companion;
                    return new StemRenderer<>(context);
                }

            default:
                // Whatever createContentView returns is handed back unchanged.
                return SwitcherCard.createContentView(context);

        }
    }
}

/*
 * Builds a view from the stored Context each time it is invoked: selector 0 yields a new
 * ScrollLayoutView, and any other selector yields a plain LayoutView. Every call constructs a
 * fresh instance, so a caller that needs one shared view must keep the first result.
 */
package com.calbeza.racingnavbar;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ScrollLayoutView;
import com.calbeza.racingswitcher.SwitcherCard;

import kotlin.jvm.functions.Function0;

/**
 * Creates one of several views, chosen by {@code selector}.
 */
public final class NavBarButtonFactory implements Function0 {

    public final int selector;
    public final Context context;

    public NavBarButtonFactory(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        final Context context = this.context;
        // Only 0 is matched explicitly; negative or larger selectors all fall to the default
        // branch and get a LayoutView.
        switch (selector) {
            case 0:
                {
                    RacesNavBar.Companion companion = RacesNavBar.Companion;
                    return new ScrollLayoutView(context);
                }

            default:
                {
                    SwitcherCard.Companion companion = SwitcherCard.Companion;
                    return new LayoutView(context);
                }

        }
    }
}

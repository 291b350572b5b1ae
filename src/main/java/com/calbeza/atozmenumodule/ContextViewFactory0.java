/*
 * Produces a container or base view from the held Context: kind 0 yields an AtoZMenuContainer, 1 a
 * LayoutView, and any other value a plain ComponentView. Each invoke makes a new instance, so a
 * caller that needs one shared view must keep the first result.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.racingswitcher.SwitcherCard;

import kotlin.jvm.functions.Function0;

public final class ContextViewFactory0 implements Function0 {
    public final int kind;
    public final Context context;

    public ContextViewFactory0(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (kind) {
            case 0:
                int spacing = AtoZExpandableMenu.DEFAULT_SPACING;
                return new AtoZMenuContainer(context);
            case 1:
                TopRacesNavBar.Companion textFormats = TopRacesNavBar.textFormats;
                return new LayoutView(context);
            default:
                SwitcherCard.Companion companion = SwitcherCard.Companion;
                return new ComponentView(context);
        }
    }
}

/*
 * Builds a new view from the stored Android Context each time it is invoked, so a caller holding
 * it as a Function0 can create views lazily or more than once. The kind fixed at construction
 * picks the class: 0 gives a BitmapImageView, 1 an AutosizeTextView, and any other value a
 * MenuButton.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.racingnavbar.RacesNavBar;
import com.calbeza.racingswitcher.MenuButton;
import com.calbeza.racingswitcher.SwitcherCard;

import kotlin.jvm.functions.Function0;

public final class ContextFactoryFunction0 implements Function0 {
    public final int kind;
    public final Context context;

    public ContextFactoryFunction0(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (kind) {
            case 0:
                int defaultVar = AtoZExpandableMenu.AtoZMenuButton.DEFAULT_PADDING;
                return new BitmapImageView(context);
            case 1:
                int maxLines = RacesNavBar.OfferRace.maxLines;
                return new AutosizeTextView(context);
            default:
                SwitcherCard.Companion companion = SwitcherCard.Companion;
                return new MenuButton(context);
        }
    }
}

/*
 * Defers one of two view actions, chosen by the index: hiding a gradient on a racing page, or
 * opening the racing switcher menu with a context.
 */
package com.calbeza.cardstack;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.racingswitcher.RacingSwitcherMenu;

import com.calbeza.mainmodule.GradientView;
import kotlin.jvm.functions.Function0;

public final class ContextViewFunction0 implements Function0 {
    public final int index;
    public final Object value;
    public final LayoutView view;

    /**
     * The field names don't match the roles. For index 0, value is the page and view is the
     * gradient; for any other index, value is a Context and view is the menu.
     */
    public ContextViewFunction0(int i, LayoutView layoutView, Object obj) {
        this.index = i;
        this.value = obj;
        this.view = layoutView;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RacingCardStackPage.hideGradient((RacingCardStackPage) this.value, (GradientView) this.view);
            default:
                return RacingSwitcherMenu.open((Context) this.value, (RacingSwitcherMenu) this.view);
        }
    }
}

/*
 * Pairs a fixed float with a view and applies both, with the invoke argument, through one of three
 * handlers. These are: metrics with an offset on a horse-race popup card, an offset plus a float
 * on a racing switcher indicator, or metrics with an offset on a footer link view.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.BaseView;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.racingswitcher.RacingSwitcherIndicator;
import com.calbeza.sportsbook.locale.footermodule.FooterMenu;

import kotlin.jvm.functions.Function1;

public final class FloatViewFunction1 implements Function1 {
    public final int index;
    public final float value;
    public final BaseView view;

    /**
     * This constructor always selects index 0, so it only serves a HorseRacePopupCard.
     */
    public FloatViewFunction1(float f, HorseRacePopupCard card) {
        this.index = 0;
        this.value = f;
        this.view = card;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                {
                    ViewportMetrics metrics = (ViewportMetrics) obj;
                    return HorseRacePopupCard.applyMetricsWithOffset(this.value, (HorseRacePopupCard) this.view, metrics);
                }
            case 1:
                {
                    // Unboxing throws NullPointerException if the argument is null.
                    float floatValue = (Float) obj;
                    return RacingSwitcherIndicator.applyOffset((RacingSwitcherIndicator) this.view, this.value, floatValue);
                }
            default:
                {
                    ViewportMetrics metrics = (ViewportMetrics) obj;
                    return FooterMenu.Section.LinkView.applyMetricsWithOffset((FooterMenu.Section.LinkView) this.view,
                            this.value, metrics);
                }
        }
    }

    /**
     * Index 1 needs a RacingSwitcherIndicator, and any index other than 0 and 1 needs a
     * FooterMenu.Section.LinkView, or the cast in invoke throws.
     */
    public FloatViewFunction1(BaseView baseView, float f, int i) {
        this.index = i;
        this.view = baseView;
        this.value = f;
    }
}

/*
 * Binds two values now and a third later. invoke takes one argument and forwards it, after first
 * and second, to one of six static handlers picked by selector, then returns the handler's result.
 * Which type each slot must hold depends on the case. The casts run only inside invoke, so a
 * mismatch appears as ClassCastException when the function is called, not when it is built.
 */
package app.lambdas;

import com.calbeza.racingswitcher.SwitcherPage;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.lateralswitcher.BettingBannerMenu;
import com.calbeza.membersmenumodule.InPlayOfferView;
import com.calbeza.membersmenumodule.OfferView2;
import com.calbeza.startupmodule.WelcomeHeading;
import com.calbeza.startupmodule.WelcomeScreenButton;

import kotlin.jvm.functions.Function1;

/**
 * Function1 that passes its two captured values and the call argument to a static
 * method chosen by {@code selector}.
 */
public final class SwitchUnaryFunction implements Function1 {
    /**
     * Values 0 to 4 name listed handlers. Any other value, negatives included, calls
     * WelcomeHeading.onUpdate.
     */
    public final int selector;
    public final Object first;
    public final Object second;

    public SwitchUnaryFunction(int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (selector) {
            case 0:
                // Here the RacePanel whose static method is called sits in second, and first holds
                // the SwitcherPage.
                return RacePanel.onSetLayout((SwitcherPage) first, (RacePanel) second, (ViewportMetrics) arg);

            case 1:
                return BettingBannerMenu.onAddOption((BettingBannerMenu) first, (TopicStem) second, (String) arg);

            case 2:
                return InPlayOfferView.onButtonTap((InPlayOfferView) first, (String) second, (Tap) arg);

            case 3:
                // Here first is the TopicStem and second is the OfferView2 whose static method is
                // called.
                return OfferView2.onLinkFormat(
                        (TopicStem) first, (OfferView2) second, (Tap) arg);

            case 4:
                return WelcomeScreenButton.onCreateButton((WelcomeScreenButton) first, (String) second, (Tap) arg);

            default:
                return WelcomeHeading.onUpdate((WelcomeHeading) first, (TopicStem) second, (ViewportMetrics) arg);
        }
    }
}

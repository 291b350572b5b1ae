/*
 * Adapts a bound receiver and a case number to Kotlin's one-argument function type. Each call
 * casts the receiver and the incoming value for the chosen case. Most cases forward both to a
 * static helper and return its result. Two cases handle their own return value: one returns Unit,
 * and another returns its input.
 */
package app.dispatch;

import com.calbeza.gen6.ui.Tap;
import com.calbeza.openaccountmodule.OpenAccountSpinner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Passes the argument to one of several bound callbacks, chosen by {@code kind}. */
public final class IndexedValueMapper1 implements Function1 {
    public final int kind;
    /**
     * Passed first to the chosen helper. Its type is checked only by the cast inside invoke.
     */
    public final Object target;

    public IndexedValueMapper1(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        Object o = target;
        switch (kind) {
            // The incoming value must be a non-null Float. A Double or Integer throws
            // ClassCastException, and null throws NullPointerException.
            case 0: return LoginView.setInfoPanelHeight((LoginView) o, ((float) p1));
            case 1: return SpinnerView.onTapStatic((SpinnerView) o, (Tap) p1);
            case 2: return app.cardstack.CardStackRefreshView.rotateRefreshIconCallback((app.cardstack.CardStackRefreshView) o, ((float) p1));
            // In this case the incoming value must be a response object from the call handler's
            // own package.
            case 3: return app.twilio.BetCallHandler.notifyDisconnected((app.twilio.BetCallHandler) o, (app.twilio.TwilioBaseResponse) p1);
            // After the text is applied, the same string is returned instead of Unit. A null
            // argument passes the String cast and comes back as null.
            case 4: com.calbeza.footermodule.FooterView.FooterAccordion.AccordionButton.applyText((com.calbeza.footermodule.FooterView.FooterAccordion.AccordionButton) o, (java.lang.String) p1); return (java.lang.String) p1;
            case 5: return com.calbeza.formlib.FormManager.handleStem((com.calbeza.formlib.FormManager) o, (com.calbeza.gen6.data.TopicStem) p1);
            // This case expects an int array as its argument.
            case 6: return com.calbeza.geolocationmodule.GeolocationService.permissionsResultReceived((com.calbeza.geolocationmodule.GeolocationService) o, (int[]) p1);
            case 7: return com.calbeza.headermodule.HeaderModule.applyAnimatedHeight((com.calbeza.headermodule.HeaderModule) o, ((float) p1));
            case 8: return com.calbeza.headermodule.HeaderView2.applyGreyLogo((com.calbeza.headermodule.HeaderView2) o, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            case 9: return com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventSwitcherView.fadeBackground((com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventSwitcherView) o, ((float) p1));
            case 10: return com.calbeza.loginmodule.LoginManager2.forwardLoginBytes((com.calbeza.loginmodule.LoginManager2) o, (byte[]) p1);
            case 11: return com.calbeza.openaccountmodule.OpenAccountCheckItem.setBackgroundXBridge((com.calbeza.openaccountmodule.OpenAccountCheckItem) o, ((float) p1));
            case 12: return com.calbeza.openaccountmodule.OpenAccountContainer.onContentOffsetChanged((com.calbeza.openaccountmodule.OpenAccountContainer) o, ((float) p1));
            // setRotation returns nothing, so this case yields Unit.
            case 13: ((OpenAccountSpinner) o).setRotation(((float) p1)); return Unit.INSTANCE;
            case 14: return com.calbeza.racingnavbar.TopRacesNavBar.setScrollOffsetFrom((com.calbeza.racingnavbar.TopRacesNavBar) o, ((float) p1));
            case 15: return com.calbeza.racingswitcher.CrossButton.dimCircle((com.calbeza.racingswitcher.CrossButton) o, ((float) p1));
            case 16: return com.calbeza.racingswitcher.SwitcherCard.setCardTitleAlphaAltRef((com.calbeza.racingswitcher.SwitcherCard) o, ((float) p1));
            // Handles kind 17 and any unlisted value, and expects viewport metrics as the
            // argument.
            default: return com.calbeza.sharemodule.ShareCardContentView.layoutContentCallback((com.calbeza.sharemodule.ShareCardContentView) o, (com.calbeza.gen6.ui.ViewportMetrics) p1);
        }
    }
}

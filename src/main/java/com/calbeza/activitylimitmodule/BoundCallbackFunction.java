/*
 * Packs many one-argument callbacks into a single Function1 class. The constructor records a
 * target object and an index. Each invoke call then switches on that index, casts the target and
 * the argument to the types that case expects, and either forwards both to a static helper or sets
 * a view property directly. The pair given at construction decides everything: the index must name
 * a case whose casts match both the target and whatever argument the caller later delivers.
 */
package com.calbeza.activitylimitmodule;

import com.calbeza.cardstack.RacingCardView;
import com.calbeza.cardstack.SkeletonPage;
import com.calbeza.cardstack.WebCard;
import com.calbeza.cardstack.WebSkeletonCard;
import com.calbeza.formlib.FormView;
import com.calbeza.gen6.data.PageResponseHandler;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.gen6.util.AnalyticsLogger;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.headermodule.regulatoryheader.SessionTimeHeader;
import com.calbeza.lateralswitcher.LateralSwitcher;
import com.calbeza.lateralswitcher.LateralSwitcherItem3;
import com.calbeza.lateralswitcher.LateralSwitcherPopup;
import com.calbeza.lateralswitcher.SwitcherItemView2;
import com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventPanel;
import com.calbeza.loginmodule.AuthFailedView;
import com.calbeza.loginmodule.LoginManager2;
import com.calbeza.loginmodule.LoginView;
import com.calbeza.membersmenumodule.BannerView;
import com.calbeza.membersmenumodule.MembersMenuOfferView;
import com.calbeza.membersmenumodule.MembersMenuView;
import com.calbeza.membersmenumodule.StemLinkView;
import com.calbeza.openaccountmodule.OpenAccountCheckItem;
import com.calbeza.openaccountmodule.OpenAccountTextField3;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.openaccountmodule.StemLabelView;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.racingswitcher.SwitcherPage2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import timing.ResultData;

/* Dispatches to a callback on the bound target, chosen by index. */
public final class BoundCallbackFunction implements Function1 {
    /**
     * Selects the case in invoke. Values 0 to 28 each have their own case, and any other value,
     * including negatives, reaches the default SwitcherCard case.
     */
    public final int index;
    /**
     * Passed to the chosen helper as its first argument. Its runtime type must match the cast of
     * the selected case, or invoke throws ClassCastException.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a mismatched target or an unlisted index only
     * surfaces when invoke runs.
     */
    public BoundCallbackFunction(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    /**
     * Returns whatever the selected helper returns, or Unit.INSTANCE for the inline case. For
     * example, an instance built with a RacingCardView and index 4, invoked with a Tap, calls
     * RacingCardView.onSwitcherOpen$lambda$5 with that view and that tap.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                return RealityCheckTimer.onTimeoutResponse$lambda$5((RealityCheckTimer) this.target, (byte[]) obj);
            case 1:
                return WebCard.updateLayout$lambda$0((WebCard) this.target, (ViewportMetrics) obj);
            case 2:
                return WebSkeletonCard.onWidthChanged$lambda$2((WebSkeletonCard) this.target, (ViewportMetrics) obj);
            case 3:
                return SkeletonPage.onWidthChanged$lambda$2((SkeletonPage) this.target, (ViewportMetrics) obj);
            case 4:
                return RacingCardView.onSwitcherOpen$lambda$5((RacingCardView) this.target, (Tap) obj);
            case 5:
                return FormView.onText((FormView) this.target, (String) obj);
            case 6:
                return PageResponseHandler.onveError$lambda$0((PageResponseHandler) this.target, (String) obj);
            case 7:
                return AnalyticsLogger.onTimerTickBridge((AnalyticsLogger) this.target, (ResultData) obj);
            case 8:
                return LoggedInHeaderView2.onViewportChanged((LoggedInHeaderView2) this.target, (ViewportMetrics) obj);
            case 9:
                return SessionTimeHeader.onTimerResult((SessionTimeHeader) this.target, (ResultData) obj);
            case 10:
                // Float arguments are unboxed with floatValue, so a null argument in this or any
                // other Float case throws NullPointerException before the helper runs.
                return LateralSwitcherPopup.onFadeProgress$lambda$3((LateralSwitcherPopup) this.target, ((Float) obj).floatValue());
            case 11:
                return SwitcherItemView2.onAnimationProgress((SwitcherItemView2) this.target, ((Float) obj).floatValue());
            case 12:
                return LateralSwitcher.onTap((LateralSwitcher) this.target, (Tap) obj);
            case 13:
                return LateralSwitcherItem3.onViewportChanged((LateralSwitcherItem3) this.target, (ViewportMetrics) obj);
            case 14:
                return SpecialEventPanel.onViewportChanged((SpecialEventPanel) this.target, (ViewportMetrics) obj);
            case 15:
                return LoginManager2.onMessage((LoginManager2) this.target, (String) obj);
            case 16:
                return LoginView.onTap((LoginView) this.target, (Tap) obj);
            case 17:
                {
                    // This case uses no helper: the boxed Float is unboxed into floatValue and
                    // written straight to the view's Y position.
                    float floatValue = (Float) obj;
                    AuthFailedView.Companion companion = AuthFailedView.Companion;
                    ((AuthFailedView) this.target).setY(floatValue);
                    return Unit.INSTANCE;
                }
            case 18:
                return MembersMenuView.onTap((MembersMenuView) this.target, (Tap) obj);
            case 19:
                return MembersMenuOfferView.onViewportChanged((MembersMenuOfferView) this.target, (ViewportMetrics) obj);
            case 20:
                // Unlike the other cases, the target is cast to TopicStem rather than to the class
                // whose helper is called, so the object bound with index 20 must be a TopicStem.
                return BannerView.invoke$lambda$2$lambda$1$lambda$0((TopicStem) this.target, (Tap) obj);
            case 21:
                return StemLinkView.LinkHandler.onMessage((StemLinkView.LinkHandler) this.target, (String) obj);
            case 22:
                return OpenAccountCheckItem.onAnimationProgress((OpenAccountCheckItem) this.target, ((Float) obj).floatValue());
            case 23:
                return OpenAccountTextField3.onAnimationProgress((OpenAccountTextField3) this.target, ((Float) obj).floatValue());
            case 24:
                return OpenAccountUsernameField.onAnimationProgress((OpenAccountUsernameField) this.target, ((Float) obj).floatValue());
            case 25:
                return StemLabelView.onAnimationProgress((StemLabelView) this.target, ((Float) obj).floatValue());
            case 26:
                return QuickDepositView3.onAnimationProgress((QuickDepositView3) this.target, ((Float) obj).floatValue());
            case 27:
                // The only case taking a TopRacesNavBar.NavItem argument instead of a Tap,
                // viewport metrics, a string or a float.
                return TopRacesNavBar.handleNavItem((TopRacesNavBar) this.target, (TopRacesNavBar.NavItem) obj);
            case 28:
                return SwitcherPage2.onAnimationProgress((SwitcherPage2) this.target, ((Float) obj).floatValue());
            // Catches every unlisted index, so 29, 100 or -1 all cast the target to SwitcherCard
            // and the argument to Float.
            default:
                return SwitcherCard.onAnimationProgress((SwitcherCard) this.target, ((Float) obj).floatValue());
        }
    }
}

/*
 * A single-argument function that routes invoke to one of twenty-two handlers by the kind fixed at
 * construction, passing the stored target and the argument. Most kinds pass ViewportMetrics to a
 * layout or viewport callback. Kinds 6, 16, 17 and 18 take a String and kind 19 a SwitcherItem.
 * Kinds 8, 10, 12, 14 and 15 take a Float that is unboxed first. Kinds 8 and 15 set alpha directly
 * and return Unit; every other kind returns its handler's result.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.headermodule.regulatoryheader.RegulatoryImageView2;
import com.calbeza.lateralswitcher.BadgeLabelView;
import com.calbeza.lateralswitcher.FixtureScoreRow;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.lateralswitcher.LateralSwitcherCell;
import com.calbeza.lateralswitcher.LateralSwitcherRow;
import com.calbeza.mainmodule.StatePickerView;
import com.calbeza.mainmodule.tabs.mybets.MyBetsWebPage;
import com.calbeza.openaccountmodule.LinkTextView2;
import com.calbeza.openaccountmodule.OnboardingScreen;
import com.calbeza.openaccountmodule.OpenAccountTextField2;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.openaccountmodule.SpinHostView;
import com.calbeza.openaccountmodule.StateFieldView;
import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.racingswitcher.RacingSwitcherView;
import com.calbeza.sitesearchmodule.SiteSearchUnavailableView;
import com.calbeza.sitesearchmodule.SiteSearchView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SwitchableFunction implements Function1 {
    /**
     * Selects the branch. It is never checked against the target at construction, so a mismatch
     * surfaces only when invoke runs.
     */
    public final int kind;
    public final Object target;

    public SwitchableFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object liteMyBetsTabItemView;
        // Read once. Each branch casts it to the type its handler needs, and a mismatch throws
        // ClassCastException.
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                liteMyBetsTabItemView = WebCardView.onViewportLayout((WebCardView) obj, (ViewportMetrics) p1);
                break;
            case 1:
                liteMyBetsTabItemView = RacingCardStackPage.onViewportChanged((RacingCardStackPage) obj, (ViewportMetrics) p1);
                break;
            case 2:
                liteMyBetsTabItemView = LoggedInHeaderView2.onViewportChanged((LoggedInHeaderView2) obj, (ViewportMetrics) p1);
                break;
            case 3:
                liteMyBetsTabItemView = RegulatoryImageView2.onViewportChanged((RegulatoryImageView2) obj, (ViewportMetrics) p1);
                break;
            case 4:
                liteMyBetsTabItemView = LateralSwitcherCell.applyHeaderWidth((LateralSwitcherCell) obj, (ViewportMetrics) p1);
                break;
            case 5:
                liteMyBetsTabItemView = LateralSwitcherRow.onViewportChanged((LateralSwitcherRow) obj, (ViewportMetrics) p1);
                break;
            case 6:
                liteMyBetsTabItemView = FixtureScoreRow.applyTopic((FixtureScoreRow) obj, (String) p1);
                break;
            case 7:
                liteMyBetsTabItemView = LateralSwitcher2.onViewportChanged((LateralSwitcher2) obj, (ViewportMetrics) p1);
                break;
            case 8:
                ComponentView gradientView = (ComponentView) obj;
                // Unboxing a null argument throws NullPointerException before setAlpha runs. The
                // float is passed on unchanged, with no clamping in this class.
                gradientView.setAlpha(((Float) p1).floatValue());
                liteMyBetsTabItemView = Unit.INSTANCE;
                break;
            case 9:
                liteMyBetsTabItemView = BadgeLabelView.updateWidth((BadgeLabelView) obj, (ViewportMetrics) p1);
                break;
            case 10:
                // The argument is unboxed before the target is cast, so a null argument fails with
                // NullPointerException even when the target is valid.
                float value = ((Float) p1).floatValue();
                StatePickerView it = (StatePickerView) obj;
                liteMyBetsTabItemView = StatePickerView.tintUnderlinePrimary(it, value);
                break;
            case 11:
                liteMyBetsTabItemView = MyBetsWebPage.onRefreshRequested((MyBetsWebPage) obj, (ViewportMetrics) p1);
                break;
            case 12:
                // The argument is unboxed first, as in kind 10, so a null Float fails before the
                // OpenAccountTextField2 cast.
                float value2 = ((Float) p1).floatValue();
                OpenAccountTextField2 it2 = (OpenAccountTextField2) obj;
                liteMyBetsTabItemView = OpenAccountTextField2.animateLabelY(it2, value2);
                break;
            case 13:
                liteMyBetsTabItemView = StateFieldView.layoutStateRowSizeCallback((StateFieldView) obj, (ViewportMetrics) p1);
                break;
            case 14:
                // The same unboxing order applies: a null Float throws before the target is cast
                // to OpenAccountUsernameField.
                float value3 = ((Float) p1).floatValue();
                OpenAccountUsernameField it3 = (OpenAccountUsernameField) obj;
                liteMyBetsTabItemView = OpenAccountUsernameField.applyLabelFormatCallback(it3, value3);
                break;
            case 15:
                float value4 = ((Float) p1).floatValue();
                SpinHostView it4 = (SpinHostView) obj;
                int stable = OnboardingScreen.stable;
                // A direct setter call, so this branch returns Unit rather than a handler result,
                // as kind 8 does.
                it4.setAlpha(value4);
                liteMyBetsTabItemView = Unit.INSTANCE;
                break;
            case 16:
                // Here the target is a List, not a view. The argument is the template and the
                // stored list supplies the values, passed in that order to substitutePlaceholders.
                String template = (String) p1;
                List redactedValues = (List) obj;
                liteMyBetsTabItemView = LinkTextView2.substitutePlaceholders(template, redactedValues);
                break;
            case 17:
                String message = (String) p1;
                QuickDepositView2 quickDepositView2 = (QuickDepositView2) obj;
                // The view goes first and the message second, the reverse of the argument order in
                // kind 16.
                liteMyBetsTabItemView = QuickDepositView2.applyPlaceholderWrapper(quickDepositView2, message);
                break;
            case 18:
                liteMyBetsTabItemView = QuickDepositView3.applyMessage((QuickDepositView3) obj, (String) p1);
                break;
            case 19:
                // The argument must be a RacingSwitcherView.SwitcherItem. No other branch accepts
                // that type.
                liteMyBetsTabItemView = RacingSwitcherView.invokeAttachItemDelegate((RacingSwitcherView) obj, (RacingSwitcherView.SwitcherItem) p1);
                break;
            case 20:
                liteMyBetsTabItemView = SiteSearchView.onScrollerLayout((SiteSearchView) obj, (ViewportMetrics) p1);
                break;
            // Any kind other than 0 to 20 lands here and expects a SiteSearchUnavailableView
            // target with a ViewportMetrics argument.
            default:
                liteMyBetsTabItemView = SiteSearchUnavailableView.onLabelLayout((SiteSearchUnavailableView) obj, (ViewportMetrics) p1);
                break;
        }
        return liteMyBetsTabItemView;
    }
}

/*
 * A zero-argument function that forwards to one of fifteen actions on the stored target, chosen by
 * kind, and returns that action's result. Kinds 0 to 13 each need a specific target type. Every
 * other kind treats the target as a MainActivity. Most branches call a static helper that takes
 * the target. Kinds 5 and 11 call instance methods instead, and kind 5 supplies Unit as its own
 * result.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ExpandableContainer;
import com.calbeza.lateralswitcher.FixtureScoreRow;
import com.calbeza.mainmodule.DialogueView;
import com.calbeza.mainmodule.StatePickerView;
import com.calbeza.membersmenumodule.MembersMenuView4;
import com.calbeza.membersmenumodule.OffersTabBarItem;
import com.calbeza.membersmenumodule.PreferenceSelectorView;
import com.calbeza.openaccountmodule.PasswordField;
import com.calbeza.quickdepositmodule.QuickDepositPanel;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.sitesearchmodule.SiteSearchView;
import com.calbeza.sportsbook.App;
import com.calbeza.sportsbook.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SwitchableAction implements Function0 {
    /**
     * Fixed at construction. It must agree with the runtime type of the target, because each
     * branch casts without checking and throws ClassCastException on a mismatch.
     */
    public final int kind;
    public final Object target;

    public SwitchableAction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object initializeViews;
        // Read once so every branch casts the same reference.
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                initializeViews = WebCardView.resolveHeight((ComponentView) obj);
                break;
            case 1:
                initializeViews = PopupCardView.dismissPopup((PopupCardView) obj);
                break;
            case 2:
                initializeViews = ExpandableContainer.notifyAnimationComplete((ExpandableContainer) obj);
                break;
            case 3:
                initializeViews = FixtureScoreRow.applyCenterContainer((FixtureScoreRow) obj);
                break;
            case 4:
                initializeViews = DialogueView.forwardFinish((DialogueView) obj);
                break;
            case 5:
                int i = StatePickerView.SPACING;
                ((StatePickerView) obj).collapse();
                // The result of collapse is not used. Unit is returned instead, so the function
                // still yields a value.
                initializeViews = Unit.INSTANCE;
                break;
            case 6:
                initializeViews = PreferenceSelectorView.hidePopupHandler((PreferenceSelectorView) obj);
                break;
            case 7:
                initializeViews = OffersTabBarItem.resetStemAction((OffersTabBarItem) obj);
                break;
            case 8:
                initializeViews = MembersMenuView4.scrollToRendererOffset((MembersMenuView4) obj);
                break;
            case 9:
                initializeViews = PasswordField.validateAction((PasswordField) obj);
                break;
            case 10:
                initializeViews = QuickDepositPanel.getCurrentHeight((QuickDepositPanel) obj);
                break;
            case 11:
                int i2 = QuickDepositView3.BORDER_WIDTH;
                // Returns getComponentWidth's value directly. If that value is a primitive, it is
                // boxed to become the Object result.
                initializeViews = ((QuickDepositView3) obj).getComponentWidth();
                break;
            case 12:
                initializeViews = SiteSearchView.onScrollerReset((SiteSearchView) obj);
                break;
            case 13:
                initializeViews = App.getVersionName((App) obj);
                break;
            // Catches every kind outside 0 to 13, including negative values, so a wrong kind shows
            // up as a ClassCastException on the MainActivity cast.
            default:
                initializeViews = MainActivity.initializeViews((MainActivity) obj);
                break;
        }
        return initializeViews;
    }
}

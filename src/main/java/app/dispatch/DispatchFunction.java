/*
 * Packs twenty-eight one-argument callbacks into one Kotlin Function1 type. The constructor stores
 * a target object and an integer selector. invoke casts the target and the incoming argument to
 * the types that branch expects and forwards both to a static helper, except cases 3 and 5, which
 * set alpha on the target directly. Selector and target must be paired correctly when the object
 * is built, because nothing is checked until invoke runs. Any selector outside 0 to 26 reaches the
 * default branch.
 */
package app.dispatch;

import com.calbeza.brazemodule.extensions.CustomInAppMessageActionListener;
import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.PopupCardView;
import com.calbeza.cardstack.WebCardPage;
import com.calbeza.footermodule.FooterSlider;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.ExpandableContainer;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.lateralswitcher.LateralScoreItem;
import com.calbeza.lateralswitcher.LateralSwitcherCell;
import com.calbeza.lateralswitcher.LateralSwitcherController;
import com.calbeza.lateralswitcher.LateralSwitcherHeader;
import com.calbeza.lateralswitcher.LateralSwitcherItem4;
import com.calbeza.lateralswitcher.LateralSwitcherRow;
import com.calbeza.mainmodule.CasinoWebsitePresenter;
import com.calbeza.mainmodule.StatePickerView;
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab2;
import com.calbeza.membersmenumodule.AlertsPopupView;
import com.calbeza.membersmenumodule.MembersMenuItemView3;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.openaccountmodule.OpenAccountView2;
import com.calbeza.openaccountmodule.StateFieldView;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.racingswitcher.SwitcherPage2;
import com.calbeza.sitesearchmodule.SiteSearchView;
import com.calbeza.tabbarmodule.HomeTabBarItem;
import com.google.android.gms.location.LocationSettingsResponse;

import app.cardstack.CardStackRefreshView;
import timing.ResultData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Runs one of several one-argument callbacks, chosen by {@link #selector}, against {@link #target}. */
public final class DispatchFunction implements Function1 {

    public final int selector;

    public final Object target;

    public DispatchFunction(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        float fFloatValue;
        Object objAnimated;
        Object objOnLoginButtonTapped;
        Object objMatches;
        int iIntValue;
        Object objSized;
        Object objResultCallback;
        Object objOnLongTimerCallback;
        // Arguments arrive untyped, and the casts below throw ClassCastException when a caller
        // passes another type, so the argument type is part of each selector's contract.
        switch (this.selector) {
            case 0:
                // Case 0 passes the tap event along with the target view, and the helper's result
                // is returned unchanged.
                objOnLongTimerCallback = LoginView.onLoginButtonTapped((LoginView) this.target, (Tap) obj);
                return objOnLongTimerCallback;
            case 1:
                // Cases 1 and 19 both take a ResultData argument but route it to different targets
                // and helpers.
                objResultCallback = CardStackRefreshView.onLongTimerCallback((CardStackRefreshView) this.target, (ResultData) obj);
                return objResultCallback;
            case 2:
                objSized = com.calbeza.atozmenumodule.AtoZMenu.onSizeChanged((com.calbeza.atozmenumodule.AtoZMenu) this.target, (ViewportMetrics) obj);
                return objSized;
            case 3:
                // Case 3 unboxes the Float first, so a null argument throws NullPointerException
                // here. It then sets the item's alpha itself and returns Unit rather than a helper
                // result.
                float fFloatValue2 = ((Float) obj).floatValue();
                com.calbeza.atozmenumodule.AtoZClassificationItem.Companion atoZCompanion = com.calbeza.atozmenumodule.AtoZClassificationItem.Companion;
                ((com.calbeza.atozmenumodule.AtoZClassificationItem) this.target).setAlpha(fFloatValue2);
                return Unit.INSTANCE;
            case 4:
                // Case 4's target is a String, not a view: it is passed to the matching helper
                // together with the incoming String, so this instance carries data rather than a
                // UI object.
                objMatches = CustomInAppMessageActionListener.matchesTriggerId((String) this.target, (String) obj);
                return objMatches;
            case 5:
                // Case 5 follows the same pattern as case 3 for a CardStack.DimView target: it
                // sets the alpha and returns Unit.
                float fFloatValue3 = ((Float) obj).floatValue();
                CardStack.Companion companion = CardStack.Companion;
                ((CardStack.DimView) this.target).setAlpha(fFloatValue3);
                return Unit.INSTANCE;
            case 6:
                objSized = PopupCardView.onSizeChanged((PopupCardView) this.target, (ViewportMetrics) obj);
                return objSized;
            case 7:
                objSized = WebCardPage.onSizeChanged((WebCardPage) this.target, (ViewportMetrics) obj);
                return objSized;
            case 8:
                // Cases 8 to 13, 15, 22, 24 and 25 all feed an unboxed float to a static helper.
                // Only the target type differs between them.
                fFloatValue = ((Float) obj).floatValue();
                objAnimated = FooterSlider.TickMark.applyAnimatedValue((FooterSlider.TickMark) this.target, fFloatValue);
                return objAnimated;
            case 9:
                fFloatValue = ((Float) obj).floatValue();
                objAnimated = ExpandableContainer.applyExpandProgress((ExpandableContainer) this.target, fFloatValue);
                return objAnimated;
            case 10:
                fFloatValue = ((Float) obj).floatValue();
                objAnimated = LateralSwitcherHeader.applyAnimatedValue((LateralSwitcherHeader) this.target, fFloatValue);
                return objAnimated;
            case 11:
                objOnLoginButtonTapped = LateralSwitcherItem4.applyAnimatedValue((LateralSwitcherItem4) this.target, ((Float) obj).floatValue());
                return objOnLoginButtonTapped;
            case 12:
                objOnLoginButtonTapped = LateralScoreItem.applyFadeProgress((LateralScoreItem) this.target, ((Float) obj).floatValue());
                return objOnLoginButtonTapped;
            case 13:
                objOnLoginButtonTapped = LateralSwitcherCell.applyAnimatedValue((LateralSwitcherCell) this.target, ((Float) obj).floatValue());
                return objOnLoginButtonTapped;
            case 14:
                // Case 14 sits among the float cases but expects a Tap argument, so any
                // renumbering has to keep that pairing.
                objOnLoginButtonTapped = LateralSwitcherRow.handleTap((LateralSwitcherRow) this.target, (Tap) obj);
                return objOnLoginButtonTapped;
            case 15:
                objOnLoginButtonTapped = LateralSwitcherController.applyAnimatedValue((LateralSwitcherController) this.target, ((Float) obj).floatValue());
                return objOnLoginButtonTapped;
            case 16:
                // Case 16 is the only branch that unboxes an Integer. A Float argument here throws
                // ClassCastException.
                iIntValue = ((Integer) obj).intValue();
                objOnLoginButtonTapped = CasinoWebsitePresenter.onPositionChanged((CasinoWebsitePresenter) this.target, iIntValue);
                return objOnLoginButtonTapped;
            case 17:
                objOnLoginButtonTapped = StatePickerView.handleTap((StatePickerView) this.target, (Tap) obj);
                return objOnLoginButtonTapped;
            case 18:
                objOnLoginButtonTapped = MyBetsTab2.onTextChanged((MyBetsTab2) this.target, (String) obj);
                return objOnLoginButtonTapped;
            case 19:
                objResultCallback = AlertsPopupView.onResult((AlertsPopupView) this.target, (ResultData) obj);
                return objResultCallback;
            case 20:
                // Case 20 expects a raw byte array, not a String.
                objOnLoginButtonTapped = MembersMenuItemView3.onBytesReceived((MembersMenuItemView3) this.target, (byte[]) obj);
                return objOnLoginButtonTapped;
            case 21:
                // Case 21 casts the target to TopicStem even though the helper belongs to
                // StateFieldView, so the stored target must be a TopicStem.
                objOnLoginButtonTapped = StateFieldView.onTextChanged((TopicStem) this.target, (String) obj);
                return objOnLoginButtonTapped;
            case 22:
                objSized = OpenAccountUsernameField.applyAnimatedValue((OpenAccountUsernameField) this.target, ((Float) obj).floatValue());
                return objSized;
            case 23:
                // Case 23 receives the LocationSettingsResponse from the Google Play services
                // location API and forwards it with the target.
                objOnLoginButtonTapped = OpenAccountView2.onLocationSettingsResponse((OpenAccountView2) this.target, (LocationSettingsResponse) obj);
                return objOnLoginButtonTapped;
            case 24:
                objSized = SwitcherPage2.applyAnimatedValue((SwitcherPage2) this.target, ((Float) obj).floatValue());
                return objSized;
            case 25:
                objSized = SwitcherCard.applyAnimatedValue((SwitcherCard) this.target, ((Float) obj).floatValue());
                return objSized;
            case 26:
                objSized = SiteSearchView.onSizeChanged((SiteSearchView) this.target, (ViewportMetrics) obj);
                return objSized;
            default:
                // Negative selectors, and any above 26, land here and treat the pair as a
                // HomeTabBarItem with ViewportMetrics.
                objOnLoginButtonTapped = HomeTabBarItem.onSizeChanged((HomeTabBarItem) this.target, (ViewportMetrics) obj);
                return objOnLoginButtonTapped;
        }
    }
}

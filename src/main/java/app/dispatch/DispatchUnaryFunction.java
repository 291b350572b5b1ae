/*
 * Packs twenty-two one-argument callbacks into one Kotlin Function1 type, with its own set of
 * selectors separate from the sibling dispatch classes. Each instance pairs a target object with
 * an integer selector. invoke casts both the target and the argument to the types the chosen
 * branch needs and forwards them, mostly to static helpers. Case 4 differs by passing the target
 * as a Function1 after the String argument. The default branch sets the target's Y position itself
 * and returns Unit.
 */
package app.dispatch;

import com.calbeza.activitylimitmodule.InactivityLimitController;
import com.calbeza.calltoactionmodule.CallToActionText;
import com.calbeza.formlib.ClearableField;
import com.calbeza.formlib.FieldChain.FieldChainStep;
import com.calbeza.gen6.ui.TextFieldView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.headermodule.regulatoryheader.HighlightedTextLabel;
import com.calbeza.lateralswitcher.LateralScoreItem;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.lateralswitcher.LateralSwitcherController;
import com.calbeza.lateralswitcher.LateralSwitcherItem4;
import com.calbeza.loginmodule.BiometricFailedView;
import com.calbeza.openaccountmodule.FormInputView;
import com.calbeza.openaccountmodule.OpenAccountForm;
import com.calbeza.openaccountmodule.OpenAccountHeader;
import com.calbeza.openaccountmodule.OpenAccountView;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.racingnavbar.RacesNavBar;
import com.calbeza.racingswitcher.RacingSwitcherView2;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.tabbarmodule.TabBarModule;
import app.modal.ModalDialog;
import app.launcher.LoginModuleHook;
import timing.ResultData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Runs one of several one-argument callbacks, chosen by {@link #selector}, against {@link #target}. */
public final class DispatchUnaryFunction implements Function1 {

    public final int selector;

    public final Object target;

    public DispatchUnaryFunction(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object objOnInputsResized;
        Function1 function1;
        float fFloatValue;
        Object objTapped;
        float fFloatValue2;
        // Selectors 0 to 20 each name one branch. Every other value, negatives included, reaches
        // the default, which casts the target to HeaderModule.
        switch (this.selector) {
            case 0:
                // Argument types vary per case (ViewportMetrics, ResultData, String, Tap, Float or
                // a nested item type), and a mismatched argument throws ClassCastException at the
                // cast.
                objOnInputsResized = LoginView.onInputsResized((LoginView) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            case 1:
                objOnInputsResized = InactivityLimitController.dispatchReportTick((InactivityLimitController) this.target, (ResultData) obj);
                return objOnInputsResized;
            case 2:
                objOnInputsResized = CallToActionText.formatText((CallToActionText) this.target, (String) obj);
                return objOnInputsResized;
            case 3:
                // Case 3 casts the target to TextFieldView, not ClearableField. The ClearableField
                // helper receives that field plus the tap.
                objTapped = ClearableField.wrapClearAction((TextFieldView) this.target, (Tap) obj);
                return objTapped;
            case 4:
                // Case 4 treats the target itself as a Function1 and hands it to
                // FieldChainStep.apply after the incoming String. That order is reversed compared
                // with the other branches, which pass the target first.
                function1 = (Function1) this.target;
                return FieldChainStep.apply((String) obj, function1);
            case 5:
                // Float arguments are unboxed before the call, so a null argument throws
                // NullPointerException and a non-Float argument throws ClassCastException here
                // instead of inside the helper.
                fFloatValue = ((Float) obj).floatValue();
                objOnInputsResized = LoggedInHeaderView2.applyAnimatedValue((LoggedInHeaderView2) this.target, fFloatValue);
                return objOnInputsResized;
            case 6:
                objTapped = HighlightedTextLabel.handleTap((HighlightedTextLabel) this.target, (Tap) obj);
                return objTapped;
            case 7:
                // Cases 0, 7, 12, 13, 15, 19 and 20 all relay a ViewportMetrics argument to a
                // static sizing helper for their target.
                objOnInputsResized = LateralSwitcherItem4.onSizeChanged((LateralSwitcherItem4) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            case 8:
                objOnInputsResized = LateralScoreItem.applySlideProgress((LateralScoreItem) this.target, ((Float) obj).floatValue());
                return objOnInputsResized;
            case 9:
                fFloatValue2 = ((Float) obj).floatValue();
                objTapped = LateralSwitcher2.applyAnimatedValue((LateralSwitcher2) this.target, fFloatValue2);
                return objTapped;
            case 10:
                objOnInputsResized = LateralSwitcherController.handleTap((LateralSwitcherController) this.target, (Tap) obj);
                return objOnInputsResized;
            case 11:
                objOnInputsResized = BiometricFailedView.handleTap((BiometricFailedView) this.target, (Tap) obj);
                return objOnInputsResized;
            case 12:
                objOnInputsResized = OpenAccountView.onSizeChanged((OpenAccountView) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            case 13:
                objOnInputsResized = OpenAccountHeader.onSizeChanged((OpenAccountHeader) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            case 14:
                // Case 14 expects a ModalDialog target even though the helper lives on
                // FormInputView.
                objOnInputsResized = FormInputView.handleTap((ModalDialog) this.target, (Tap) obj);
                return objOnInputsResized;
            case 15:
                objOnInputsResized = OpenAccountForm.onSizeChanged((OpenAccountForm) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            case 16:
                // Cases 16 and 18 take as their argument a nested item type declared on the
                // target's own class.
                objOnInputsResized = MeetingRaces.onRaceSelected((MeetingRaces) this.target, (MeetingRaces.Race) obj);
                return objOnInputsResized;
            case 17:
                objOnInputsResized = RacesNavBar.applyAnimatedValue((RacesNavBar) this.target, ((Float) obj).floatValue());
                return objOnInputsResized;
            case 18:
                objOnInputsResized = RacingSwitcherView2.onItemSelected((RacingSwitcherView2) this.target, (RacingSwitcherView2.RacingSwitcherItem) obj);
                return objOnInputsResized;
            case 19:
                objOnInputsResized = SwitcherCard.onSizeChanged((SwitcherCard) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            case 20:
                objOnInputsResized = TabBarModule.onSizeChanged((TabBarModule) this.target, (ViewportMetrics) obj);
                return objOnInputsResized;
            default:
                // The default branch unboxes the Float, sets the header's Y coordinate directly
                // and returns Unit rather than a helper result.
                float fFloatValue3 = ((Float) obj).floatValue();
                LoginModuleHook.Companion companion = LoginModuleHook.Companion;
                ((HeaderModule) this.target).setY(fFloatValue3);
                return Unit.INSTANCE;
        }
    }
}

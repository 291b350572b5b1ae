/*
 * Works like the other indexed callback classes here: a target and an index are fixed at
 * construction, and invoke switches on the index, casts the target and the single argument, and
 * forwards them to a static helper or sets a view property inline. Depending on the case, the
 * argument arrives as ResultData, viewport metrics, a Tap, a boxed Float, raw bytes or an
 * EditText. The caller must therefore deliver the type that the chosen case casts to.
 */
package com.calbeza.activitylimitmodule;

import com.calbeza.atozmenumodule.AtoZClassificationItem;
import com.calbeza.cardstack.Card;
import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.RacingCardView;
import com.calbeza.cardstack.TapDelegateView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.headermodule.FadingGradientView;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.headermodule.HeaderView2;
import com.calbeza.lateralswitcher.LateralSwitcher;
import com.calbeza.lateralswitcher.LateralSwitcherCell;
import com.calbeza.lateralswitcher.LateralSwitcherRow;
import com.calbeza.lateralswitcher.SwitcherItemView2;
import com.calbeza.mainmodule.LastLoginModal;
import com.calbeza.mainmodule.VersionChecker;
import com.calbeza.openaccountmodule.AccountTextField;
import com.calbeza.openaccountmodule.AddressLookupField;
import com.calbeza.openaccountmodule.FormFieldContainer;
import com.calbeza.openaccountmodule.GradientBackgroundView;
import com.calbeza.openaccountmodule.OpenAccountTextField3;
import com.calbeza.openaccountmodule.PinInputView;
import com.calbeza.racingswitcher.SwitcherCard;

import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.launcher.QuickDepositOverlay;
import timing.ResultData;

/* Dispatches to a callback on the bound target, chosen by index. */
public final class BoundFunction implements Function1 {
    /**
     * Cases 0 to 19 are explicit; any other value falls to the default, which positions a
     * HeaderModule.
     */
    public final int index;
    public final Object target;

    public /* synthetic */ BoundFunction(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Reads the target once into a local, which each case casts to its own type.
        Object obj3 = this.target;
        switch (this.index) {
            case 0:
                return InactivityLimitController.dispatchFetchWatch((InactivityLimitController) obj3, (ResultData) obj);
            case 1:
                {
                    // Case 1 unboxes the Float and applies it directly as the item's alpha,
                    // returning Unit.INSTANCE instead of a helper's result.
                    float floatValue = (Float) obj;
                    AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                    ((AtoZClassificationItem) obj3).setAlpha(floatValue);
                    return Unit.INSTANCE;
                }
            case 2:
                return TapDelegateView.invoke$lambda$5((TapDelegateView) obj3, (Tap) obj);
            case 3:
                // The target is cast to Card while the helper lives on CardStack, so index 3 needs
                // a Card target rather than a CardStack.
                return CardStack.onCardViewportChanged((Card) obj3, (ViewportMetrics) obj);
            case 4:
                return RacingCardView.invoke$lambda$0((RacingCardView) obj3, (ViewportMetrics) obj);
            case 5:
                return FadingGradientView.onAnimationProgress((FadingGradientView) obj3, ((Float) obj).floatValue());
            case 6:
                return HeaderView2.refreshLogo$lambda$3((HeaderView2) obj3, (ViewportMetrics) obj);
            case 7:
                return SwitcherItemView2.matchParentWidth$lambda$0((SwitcherItemView2) obj3, (ViewportMetrics) obj);
            case 8:
                return LateralSwitcher.fadeContainerOut$lambda$5((LateralSwitcher) obj3, ((Float) obj).floatValue());
            case 9:
                return LateralSwitcherCell.applyScoreGroupAlpha$lambda$2((LateralSwitcherCell) obj3, ((Float) obj).floatValue());
            case 10:
                return LateralSwitcherRow.fadeHomeCellIn$lambda$10((LateralSwitcherRow) obj3, ((Float) obj).floatValue());
            case 11:
                return LastLoginModal.invoke$lambda$16((LastLoginModal) obj3, (Tap) obj);
            case 12:
                return VersionChecker.onTimerElapsed$lambda$1((VersionChecker) obj3, (ResultData) obj);
            case 13:
                // Receives a raw byte array and passes it on unchanged.
                return AddressLookupField.onSelectResponse$lambda$0((AddressLookupField) obj3, (byte[]) obj);
            case 14:
                return FormFieldContainer.applyScrollerHeight$lambda$1((FormFieldContainer) obj3, ((Float) obj).floatValue());
            case 15:
                return OpenAccountTextField3.forwardFieldAlpha$lambda$2((OpenAccountTextField3) obj3, ((Float) obj).floatValue());
            case 16:
                // The only case whose argument is an EditText; passing any other type throws
                // ClassCastException at this cast.
                return PinInputView.handleDigit3Deleted$lambda$4((PinInputView) obj3, (EditText) obj);
            case 17:
                return GradientBackgroundView.syncSize$lambda$0((GradientBackgroundView) obj3, (ViewportMetrics) obj);
            case 18:
                return AccountTextField.handleInvalidLabelFormat$lambda$7((AccountTextField) obj3, ((Float) obj).floatValue());
            case 19:
                return SwitcherCard.setRaceCardAlphaAltRef$lambda$3((SwitcherCard) obj3, ((Float) obj).floatValue());
            default:
                {
                    // Default case: unboxes the Float and writes it as the HeaderModule's Y
                    // position. Every unlisted index, such as 20 or -1, therefore needs a
                    // HeaderModule target and a non-null Float.
                    float floatValue = (Float) obj;
                    QuickDepositOverlay.Companion companion = QuickDepositOverlay.Companion;
                    ((HeaderModule) obj3).setY(floatValue);
                    return Unit.INSTANCE;
                }
        }
    }
}

/*
 * Packs a zero-argument Kotlin function that forwards to one of six static helpers, chosen by an
 * integer kind fixed at construction. The two stored objects become that helper's arguments. Both
 * are held as Object and cast back inside invoke, so each kind must be paired with the types its
 * case expects, or invoke throws ClassCastException. The (VersionChecker, String) constructor
 * always fixes kind 3.
 */
package com.calbeza.cardstack;

import android.content.Context;

import com.calbeza.formlib.FormField2;
import com.calbeza.formlib.ValidationError;
import com.calbeza.lateralswitcher.LateralSwitcherIconView;
import com.calbeza.mainmodule.VersionChecker;
import com.calbeza.racingswitcher.RacingSwitcherView2;
import com.calbeza.racingswitcher.SwitcherPage;
import com.calbeza.sportsbook.MainActivity;

import kotlin.jvm.functions.Function0;

public final class DispatchFunction0 implements Function0 {
    /**
     * Kinds 0 to 4 each name a helper; any other value, negatives included, reaches the
     * orientation listener case.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchFunction0(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Here target carries the String key and argument the card, so build it as (0,
                // key, card).
                LateralSwitcherCard owner = (LateralSwitcherCard) this.argument;
                String key = (String) this.target;
                return LateralSwitcherCard.runForKey(key, owner);
            case 1: {
                FormField2 field = (FormField2) this.target;
                return FormField2.applyValidationError(field, (ValidationError) this.argument);
            }
            case 2: {
                LateralSwitcherIconView view = (LateralSwitcherIconView) this.target;
                Context context = (Context) this.argument;
                return LateralSwitcherIconView.createNeutralVenueIcon(view, context);
            }
            case 3: {
                // Kind 3 keeps the checker in argument and the String in target, the same layout
                // the two-argument constructor writes.
                VersionChecker checker = (VersionChecker) this.argument;
                return VersionChecker.onUpdateRequested(checker, (String) this.target);
            }
            case 4: {
                SwitcherPage page = (SwitcherPage) this.target;
                RacingSwitcherView2 view2 = (RacingSwitcherView2) this.argument;
                return RacingSwitcherView2.updateScrollOffsetBridge(page, view2);
            }
            // Taken by every kind outside 0 to 4, so target must be an OrientationListener and
            // argument a MainActivity.
            default:
                MainActivity.OrientationListener listener = (MainActivity.OrientationListener) this.target;
                MainActivity activity = (MainActivity) this.argument;
                return MainActivity.OrientationListener.onRotationChangedStatic(listener, activity);
        }
    }

    /**
     * Parameters come checker first, then String, but are stored in argument and target
     * respectively.
     */
    public DispatchFunction0(VersionChecker argument, String target) {
        this.kind = 3;
        this.argument = argument;
        this.target = target;
    }
}

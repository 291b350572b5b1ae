/*
 * Defers a call that needs two values captured ahead of time. invoke hands first and second to one
 * of four static methods or, for selector 3, to the QuickDepositProcessor constructor. The casts
 * run only inside invoke, so mismatched types show up there as ClassCastException rather than at
 * construction.
 */
package app.lambdas;

import android.content.Context;
import android.net.Uri;

import com.calbeza.cardstack.Card;
import com.calbeza.mainmodule.HomeCard;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.quickdepositmodule.QuickDepositProcessor;
import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.sportsbook.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Function0 that passes its two captured values to a static method or constructor
 * chosen by {@code selector}.
 */
public final class SwitchBinarySupplier implements Function0 {
    /**
     * Values 0 to 3 select listed branches. Any other value calls MainActivity.onReadFrom with
     * first as the activity and second as the Uri.
     */
    public final int selector;
    public final Object first;
    public final Object second;

    public SwitchBinarySupplier(int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return RacePanel.createRaceHeading((Context) first, (RacePanel) second);

            case 1:
                return HomeCard.onDisplayName((HomeCard) first, (Card) second);

            case 2:
                return MainModule.onMenuButton((Context) first, (MainModule) second);

            case 3: {
                QuickDepositView2.Companion companion = QuickDepositView2.Companion;
                // The argument order is reversed here: second, the view, is passed before first,
                // the context.
                return new QuickDepositProcessor(
                        (QuickDepositView2) second, (Context) first);
            }

            default:
                return MainActivity.onReadFrom((MainActivity) first, (Uri) second);
        }
    }

    /**
     * A shortcut for the selector 3 branch. It stores the context as first and the view as second,
     * the positions case 3 reads back.
     */
    public SwitchBinarySupplier(QuickDepositView2 view, Context context) {
        this.selector = 3;
        this.second = view;
        this.first = context;
    }
}

/*
 * Implements a one-argument Kotlin function whose behaviour is chosen by an integer kind fixed at
 * construction, with two captured objects supplied alongside the call argument. invoke switches on
 * kind, casts first, second and arg to the types that branch expects, and forwards all three to
 * one static method, returning its result. Kinds 0 to 4 each select their own target. Any other
 * value, including a negative one, falls to the default branch.
 */
package jalvedor;

import android.graphics.Bitmap;

import com.calbeza.cardstack.CardStack;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.navigation.AppNavigationManager;
import com.calbeza.gen6.navigation.Navigation;
import com.calbeza.gen6.ui.TextFieldView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.openaccountmodule.AddressLookupField;
import com.calbeza.openaccountmodule.OpenAccountTextField2;
import com.calbeza.openaccountmodule.OpenAccountTextField3;
import com.calbeza.racingnavbar.MeetingRaces;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class BoundFunction implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public BoundFunction(int kind, Object first, Object second) { this.kind = kind; this.first = first; this.second = second; }
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: return JalvedorView.shareReceipt((JalvedorView) first, (List) second, (Bitmap) arg);
            case 1: return AppNavigationManager.completeNavigation((Navigation) first, (AppNavigationManager) second, ((Boolean) arg));
            case 2: return MainModule.applyCardLayout((CardStack) first, (MainModule) second, (ViewportMetrics) arg);
            case 3: return AddressLookupField.onFreeTextChanged((AddressLookupField) first, (OpenAccountTextField2) second, (TextFieldView) arg);
            case 4: return OpenAccountTextField3.invokeInfoPopup((TopicStem) first, (OpenAccountTextField3) second, (Tap) arg);
            // The default branch unboxes arg as a float, so a non-Float argument raises
            // ClassCastException and a null raises NullPointerException.
            default: return MeetingRaces.applyTextFormatsStatic((MeetingRaces.Race) first, (MeetingRaces.Race) second, (float) arg);
        }
    }
}

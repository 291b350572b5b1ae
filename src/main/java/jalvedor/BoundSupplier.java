/*
 * Implements a no-argument Kotlin function that dispatches on an integer kind chosen at
 * construction and uses the two captured objects as inputs. Each branch casts first and second to
 * the types it needs. It then either returns the result of a static call or builds and returns a
 * new callback or checker object. Kinds 0 to 7 are explicit, and every other kind runs the default
 * branch, which treats first as a String.
 */
package jalvedor;

import android.content.Context;

import com.calbeza.cardstack.WebFooterView;
import com.calbeza.gen6.navigation.NavigationTab;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.geolocationmodule.GoogleLocationProvider;
import com.calbeza.geolocationmodule.LocationDelegate;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.mainmodule.SportsCard;
import com.calbeza.mainmodule.VersionChecker;
import com.calbeza.mainmodule.tabs.mybets.MyBetsLoginView;
import com.calbeza.openaccountmodule.OpenAccountSpinner;
import com.calbeza.openaccountmodule.OpenAccountView2;
import com.calbeza.sportsbook.MainActivity;
import app.loadingbar.LoadingBarPresenter;

import kotlin.jvm.functions.Function0;

public final class BoundSupplier implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public BoundSupplier(int kind, Object first, Object second) { this.kind = kind; this.first = first; this.second = second; }
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return JalvedorView.updateVisibilityForTabStatic((JalvedorView) first, (NavigationTab) second);
            case 1: return LoadingBarPresenter.dismissActiveBarDelegate((LoadingBarPresenter) first, (Function0) second);
            // Kinds 2, 3 and 6 construct a new object on every invoke, so repeated calls never
            // share an instance.
            case 2: GoogleLocationProvider.Companion companion2 = GoogleLocationProvider.Companion; return new GoogleLocationProvider.LocationResultCallback((GoogleLocationProvider) first, (LocationDelegate) second);
            // The VersionChecker receives the Context first and the MainModule second, matching
            // the order in which they were captured.
            case 3: int unused = MainModule.initMarker; return new VersionChecker((Context) first, (MainModule) second);
            case 4: return SportsCard.updateOddsType((WebFooterView) first, (SportsCard) second);
            case 5: return MyBetsLoginView.attachLoginButton((LayoutView) first, (MyBetsLoginView) second);
            case 6: OpenAccountView2.Companion companion = OpenAccountView2.Companion; return new OpenAccountView2.ReverseGeocodeLocationCallback((OpenAccountView2) first, (Context) second);
            case 7: return OpenAccountSpinner.stopAndRun((OpenAccountSpinner) first, (Function0) second);
            // Any kind outside 0 to 7 lands here; a first value that is not a String fails with
            // ClassCastException.
            default: return MainActivity.setJalveDorCookie((String) first, (MainActivity) second);
        }
    }
}

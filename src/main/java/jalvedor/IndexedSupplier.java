/*
 * Implements a no-argument Kotlin function with no captured state; its result is chosen by an
 * integer kind fixed at construction. Kinds 0, 1 and 26 return constant boxed floats, and kinds 2
 * to 22 each return one ComponentRegistry provider. The remaining kinds return values from other
 * static accessors. Any kind above 28 or below 0 gives the SiteSearchUnavailableView text style.
 */
package jalvedor;

import com.calbeza.atozmenumodule.AtoZClassificationItem;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.StreamDataProcessor;
import com.calbeza.gen6.util.Haptics;
import com.calbeza.membersmenumodule.MembersMenuFooterView;
import com.calbeza.membersmenumodule.OffersManager;
import com.calbeza.racingnavbar.RacesNavBar;
import com.calbeza.sitesearchmodule.SiteSearchUnavailableView;
import com.calbeza.sitesearchmodule.SiteSearchView;

import kotlin.jvm.functions.Function0;

public final class IndexedSupplier implements Function0 {
    public final int kind;
    public IndexedSupplier(int kind) { this.kind = kind; }
    @Override
    public final Object invoke() {
        switch (kind) {
            // Kinds 0 and 1 both return 1.0f boxed as a Float, and kind 26 returns 0.0f; these
            // values do not depend on any registry.
            case 0: int maxBets = JalvedorView.maxBets; return Float.valueOf(1.0f);
            case 1: AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion; return Float.valueOf(1.0f);
            // Kinds 2 to 22 map one to one, in order, onto ComponentRegistry providers. The kind
            // stored in an instance selects a fixed provider, so renumbering these cases changes
            // what existing instances return.
            case 2: return ComponentRegistry.provideAlpha();
            case 3: return ComponentRegistry.provideBeta();
            case 4: return ComponentRegistry.provideGamma();
            case 5: return ComponentRegistry.provideDelta();
            case 6: return ComponentRegistry.provideEpsilon();
            case 7: return ComponentRegistry.provideZeta();
            case 8: return ComponentRegistry.provideEta();
            case 9: return ComponentRegistry.provideTheta();
            case 10: return ComponentRegistry.provideIota();
            case 11: return ComponentRegistry.provideKappa();
            case 12: return ComponentRegistry.provideLambda();
            case 13: return ComponentRegistry.provideMu();
            case 14: return ComponentRegistry.provideNu();
            case 15: return ComponentRegistry.provideXi();
            case 16: return ComponentRegistry.provideOmicron();
            case 17: return ComponentRegistry.providePi();
            case 18: return ComponentRegistry.provideRho();
            case 19: return ComponentRegistry.provideSigma();
            case 20: return ComponentRegistry.provideTau();
            case 21: return ComponentRegistry.provideUpsilon();
            case 22: return ComponentRegistry.providePhi();
            // For kinds 23 to 25 any primitive result is autoboxed, because invoke returns Object.
            case 23: return StreamDataProcessor.getHandlerMap();
            case 24: return Haptics.supportsExtendedHaptics();
            case 25: return OffersManager.OffersApi.onSessionChanged();
            case 26: MembersMenuFooterView.MembersMenuFooterStyles styles = MembersMenuFooterView.MembersMenuFooterStyles; return Float.valueOf(0.0f);
            case 27: return RacesNavBar.supplySmallFormat();
            case 28: return SiteSearchView.getHeadingStyle();
            // This default covers every kind other than 0 to 28, negative values included.
            default: return SiteSearchUnavailableView.getSearchTextStyle();
        }
    }
}

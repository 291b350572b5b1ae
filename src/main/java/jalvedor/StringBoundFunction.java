/*
 * Kotlin one-argument function that pairs a captured String with the call argument, cast to
 * String. Kind 0 forwards both to JalvedorView.matchesRequestStatic, and any other kind forwards
 * them to OffersManager.OffersApi.onHideOfferError.
 */
package jalvedor;

import com.calbeza.membersmenumodule.OffersManager;

import kotlin.jvm.functions.Function1;

public final class StringBoundFunction implements Function1 {
    public final int kind;
    public final String bound;
    public StringBoundFunction(String bound, int kind) { this.kind = kind; this.bound = bound; }
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: return JalvedorView.matchesRequestStatic(this.bound, (String) arg);
            default: return OffersManager.OffersApi.onHideOfferError(this.bound, (String) arg);
        }
    }
}

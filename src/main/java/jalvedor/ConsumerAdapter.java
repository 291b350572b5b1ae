/*
 * Adapts a wrapped one-argument function. Kind 0 passes the argument to target as a Bitmap and
 * returns Unit. Any other kind hands target and the argument, unboxed as a Boolean, to
 * QuickDepositOverlay.invokeCallbackWith.
 */
package jalvedor;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.launcher.QuickDepositOverlay;

public final class ConsumerAdapter implements Function1 {
    public final int kind;
    public final Function1 target;
    public ConsumerAdapter(Function1 target, int kind) { this.kind = kind; this.target = target; }
    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: int maxBets = JalvedorView.maxBets; this.target.invoke((Bitmap) arg); return Unit.INSTANCE;
            default: return QuickDepositOverlay.invokeCallbackWith(this.target, ((Boolean) arg));
        }
    }
}

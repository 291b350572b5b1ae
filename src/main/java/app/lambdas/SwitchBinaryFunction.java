/*
 * Adapts two values captured now into a one-argument callback. invoke passes the captured first
 * and second values, then its own argument, to one of five static handlers picked by selector, and
 * returns the handler's result unchanged. The casts run only inside invoke. A value of the wrong
 * type for its case is therefore accepted by the constructor and fails later with
 * ClassCastException, while null passes every cast.
 */
package app.lambdas;

import app.twilio.BetCallHandler;

import callbacks.CallbackHolder;

import com.calbeza.feature.startup.ui.RotatingLoadingArcKt;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.StemRenderer;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.openaccountmodule.NameSuggestionsView;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;
import com.calbeza.startupmodule.StemBannerView;
import com.calbeza.twiliomodule.BetcallPayload;

import java.util.List;

import kotlin.jvm.functions.Function1;

import results.ResultCallback;

/**
 * Function1 that passes its two captured values and the call argument to a static
 * method chosen by {@code selector}.
 */
public final class SwitchBinaryFunction implements Function1 {
    /**
     * Values 0 to 3 pick listed handlers, and any other value goes to
     * StemBannerView.onUpdateStems. The selector also decides how first, second and the argument
     * are cast.
     */
    public final int selector;
    public final Object first;
    public final Object second;

    public SwitchBinaryFunction(int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (selector) {
            case 0:
                return RacePanel.onScrollerLayoutInit(
                        (RacePanel) first, (StemRenderer) second, (ViewportMetrics) arg);

            case 1:
                return BetCallHandler.handleCallStatusUpdate(
                        (BetCallHandler) first, (BetcallPayload) second, (Boolean) arg);

            case 2:
                return RotatingLoadingArcKt.onRotatingLoadingArcCanvas(
                        (List) first, (CallbackHolder.Callback) second, (ResultCallback) arg);

            case 3:
                // In this case the call argument must be a byte array, unlike the view or callback
                // types the other cases expect.
                return OpenAccountUsernameField.onTextField(
                        (OpenAccountUsernameField) first, (NameSuggestionsView) second, (byte[]) arg);

            default:
                return StemBannerView.onUpdateStems(
                        (StemBannerView) first, (TopicStem) second, (ViewportMetrics) arg);
        }
    }
}

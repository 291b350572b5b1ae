/*
 * Maps an integer selector to a one-argument function with no bound receiver, so everything the
 * chosen body needs arrives as the argument. invoke casts that argument to the type the selected
 * kind needs and calls a static helper, or, for kinds 1 and 2, returns it unchanged.
 */
package app.dispatch

import android.view.View
import app.cardconfig.CardConfigLoader
import com.calbeza.gen6.ui.SineEasing
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.mainmodule.BreachDialogueManager
import com.calbeza.mainmodule.MainModule
import com.calbeza.openaccountmodule.PinInputView
import com.calbeza.openaccountmodule.UnderlinedTextInput

// One-argument function without a bound receiver; [kind] selects which body runs.
internal class SwitchFunction1(@JvmField val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> LoginView.ignoreTapAction(p1 as Tap)
            // Kind 1 passes any value through, null included.
            1 -> p1
            // Kind 2 also returns the argument unchanged, but throws when it is null or not a
            // String.
            2 -> p1 as kotlin.String
            3 -> SineEasing.easeIn(p1 as kotlin.Float)
            4 -> BreachDialogueManager.onBreachesFailed(p1 as kotlin.String)
            5 -> MainModule.handleViewportMetrics(p1 as ViewportMetrics)
            6 -> MainModule.getViewText(p1 as View)
            7 -> PinInputView.extractTextValue(p1 as UnderlinedTextInput)
            else -> CardConfigLoader.onRouteError(p1 as kotlin.String)
        }
    }
}

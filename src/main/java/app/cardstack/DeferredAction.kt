/*
 * Packs one of five fixed calls into a zero-argument function object: the integer kind picks the
 * call, and the two stored values are cast to the types that call needs only when it runs. A wrong
 * pairing of kind and values therefore fails at invoke time with a ClassCastException, not when
 * the object is built.
 */
package app.cardstack

import android.content.Context
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.Card
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.lateralswitcher.LateralSwitcherItem2
import com.calbeza.loginmodule.PasscodeSetupDialogs
import com.calbeza.sportsbook.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Runs one deferred call, chosen by [kind], on its two captured values.
 *
 * Call it like a function: `action()`.
 */
internal class DeferredAction(
    val kind: Int,
    val receiver: Any,
    val argument: Any,
) : () -> Any? {
    /**
     * Kinds 0 to 3 have their own branches; any other value, negative or larger, falls to the last
     * branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (receiver as BridgedWebView).allowScrolling = true
            (argument as LoadingWebView).layout()
            Unit
        }
        1 -> CardStack.positionCard(argument as Card, receiver as CardStack)
        2 -> LateralSwitcherItem2.forwardAdditionalInfoAnimation(receiver as LateralSwitcherItem2, argument as ComponentView)
        3 -> {
            (receiver as PasscodeSetupDialogs).showInfoDialog(argument as Context)
            Unit
        }
        else -> MainActivity.clearJalveDorCookieAndShow(receiver as Ref.ObjectRef<Any?>, argument as MainActivity)
    }
}

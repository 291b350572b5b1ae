/*
 * Wraps one of five handler calls in a single function object. `branch` selects the handler, and
 * `first` and `second` are the values captured for it. `invoke` casts them, together with the
 * incoming value, to the handler's parameter types, so a mismatch throws ClassCastException.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.footermodule.components.FooterButton
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.membersmenumodule.items.MembersMenuItem
import kotlin.jvm.internal.Ref

class CallbackDispatcher(
    @JvmField val branch: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : (Any?) -> Any? {

    /**
     * The parameters are declared in the order (second, first) and `WebViewCard.onViewportChanged`
     * receives them as (second, first). Positional order is therefore kept end to end: the call
     * (a, b) reaches the handler as (a, b).
     */
    constructor(second: Ref.FloatRef, first: Ref.FloatRef) : this(2, first, second)

    override fun invoke(p1: Any?): Any? {
        return when (branch) {
            0 -> CardStack.onOffsetUpdate(first as Card, second as Ref.FloatRef, p1 as Float)
            1 -> PopupCardView.onViewportUpdated(first as BridgedWebView, second as PopupCardView, p1 as ViewportMetrics)
            2 -> WebViewCard.onViewportChanged(second as Ref.FloatRef, first as Ref.FloatRef, p1 as ViewportMetrics)
            // Any branch value other than 0 to 3 falls through to the `MembersMenuItem` handler.
            3 -> FooterButton.onTap(first as Context, second as FooterButton, p1 as Tap)
            else -> MembersMenuItem.onResult(first as () -> Unit, second as Context, p1 as IntArray)
        }
    }
}

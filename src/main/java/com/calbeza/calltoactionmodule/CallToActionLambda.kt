/*
 * Wraps several unrelated static handlers in one callable object. The integer selector chooses
 * which handler runs, and the stored receiver and extra objects are cast to the types that handler
 * expects. The invoke argument is cast in the same way. The casts are checked only when invoke
 * runs, so a selector paired with the wrong objects throws ClassCastException there.
 */
package com.calbeza.calltoactionmodule

import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.RacingCardView
import com.calbeza.formlib.FormContainer
import com.calbeza.formlib.FormField2
import com.calbeza.formlib.FormFieldProcessor
import com.calbeza.formlib.FormSubmitAction
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.HeaderModule
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.membersmenumodule.ReferFriendOfferView
import com.calbeza.openaccountmodule.OpenAccountView2
import kotlin.jvm.internal.Ref
import app.launcher.LoginModuleHook

// Shared one-argument callback; the selector picks which body runs.
class CallToActionLambda(
    val selector: Int,
    val receiver: Any?,
    val extra: Any?
) : (Any?) -> Any? {

    /**
     * Uses selector 8 and stores the float ref as receiver and the header as extra; the else
     * branch reads them back in that order.
     */
    constructor(header: HeaderModule, topInset: Ref.FloatRef) :
            this(8, topInset, header)

    /**
     * Any selector outside 0 to 7, not only 8, reaches the header inset branch.
     */
    override fun invoke(p1: Any?): Any? = when (selector) {
        // Receiver is the inset holder, extra is the container, and the argument is the viewport
        // metrics; the call writes the inset and returns Unit.
        0 -> CallToActionContainer.applyTopInset(
            receiver as Ref.FloatRef,
            extra as CallToActionContainer,
            p1 as ViewportMetrics
        )
        1 -> CardStack.applyViewportMetrics(receiver as Ref.IntRef, extra as CardStack, p1 as ViewportMetrics)
        2 -> RacingCardView.layoutWebView(receiver as RacingCardView, extra as BridgedWebView, p1 as ViewportMetrics)
        // Here the invoke argument is a two-argument function, not metrics or text.
        3 -> FormContainer.bindField(receiver as FormContainer, extra as FormField2, p1 as Function2<*, *, *>)
        4 -> FormSubmitAction.onCheckedChanged(receiver as FormFieldProcessor, extra as FormField2, p1 as Boolean)
        5 -> LateralSwitcher2.onItemSelected(receiver as LateralSwitcher2, extra as String, p1 as String)
        6 -> ReferFriendOfferView.drawForViewport(receiver as ShapeCanvas, extra as ScaledRect, p1 as ViewportMetrics)
        7 -> OpenAccountView2.onTextChanged(receiver as OpenAccountView2, extra as Ref.ObjectRef<Any?>, p1 as String)
        else -> LoginModuleHook.updateHeaderInset(extra as HeaderModule, receiver as Ref.FloatRef, p1 as ViewportMetrics)
    }
}

/*
 * Wraps a receiver and a bound argument as a one-argument function. invoke casts receiver,
 * argument and p1 to the types of the body picked by arity. Arities 0 to 4 go to menu item
 * progress, a games card screen-size change, a form field callback, a visible frame change and an
 * edit text becoming ready. Any other value goes to the open account page's screen-size handler.
 * Types that don't match the chosen body throw ClassCastException.
 */
package com.calbeza.atozmenumodule

import android.graphics.Rect
import android.widget.EditText
import com.calbeza.cardstack.GamesCardHandler
import com.calbeza.formlib.FormController
import com.calbeza.formlib.FormElement
import com.calbeza.gen6.ui.ScreenSize
import com.calbeza.gen6.ui.TextInput
import com.calbeza.gen6.ui.VisibleFrameObserver
import com.calbeza.openaccountmodule.OpenAccountForm
import com.calbeza.openaccountmodule.OpenAccountPage
import com.calbeza.openaccountmodule.OpenAccountStep

// Dispatches to the lambda body selected by arity.
class AtoZFunction1Adapter(
    @JvmField val arity: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        when (arity) {
            0 -> AtoZMenuList.updateItemProgress(receiver as AtoZMenuList, argument as AtoZClassificationItem, p1 as Float)
            1 -> GamesCardHandler.onScreenSizeChanged(receiver as GamesCardHandler, argument as kotlin.jvm.internal.Ref.ObjectRef<Any?>, p1 as ScreenSize)
            2 -> FormController.handleFieldCallback(receiver as FormController, argument as FormElement, p1 as Function2<*, *, *>)
            3 -> VisibleFrameObserver.onFrameChanged(receiver as VisibleFrameObserver, argument as Rect, p1 as ScreenSize)
            4 -> OpenAccountForm.onEditTextReady(receiver as OpenAccountForm, argument as TextInput, p1 as EditText)
            else -> OpenAccountPage.onScreenSizeChanged(receiver as OpenAccountPage, argument as OpenAccountStep, p1 as ScreenSize)
        }
}

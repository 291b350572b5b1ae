/*
 * Routes one call to one of four handlers, choosing by the branch code fixed at construction. The
 * three stored values and the call's own argument are cast to the types that handler expects.
 * Branch 0 opens a stem item from a tap. Branch 1 moves the alerts popup using viewport metrics.
 * Branch 2 reports a first loaded image to the onboarding screen. Any other code updates an
 * underline colour from a Float. A mismatched type throws ClassCastException at the cast.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.membersmenumodule.AlertsPopupView
import com.calbeza.openaccountmodule.OnboardingScreen
import com.calbeza.openaccountmodule.UnderlinedTextInput

class DispatchFunction(
    @JvmField val target: Any?,
    @JvmField val branch: Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Only 0, 1 and 2 are matched exactly, so every other branch value, negatives included,
        // reaches the underline handler.
        return when (branch) {
            0 -> {
                LateralSwitcher2.openStemItem(
                    target as LateralSwitcher2,
                    firstArg as TopicStem,
                    secondArg as String,
                    p1 as Tap
                )
            }
            1 -> {
                AlertsPopupView.updateLayoutY(
                    target as AlertsPopupView,
                    firstArg as kotlin.jvm.internal.Ref.FloatRef,
                    secondArg as kotlin.jvm.internal.Ref.FloatRef,
                    p1 as ViewportMetrics
                )
            }
            2 -> {
                OnboardingScreen.callFirstImageLoaded(
                    target as kotlin.jvm.internal.Ref.BooleanRef,
                    firstArg as OnboardingScreen,
                    secondArg as kotlin.jvm.internal.Ref.BooleanRef,
                    p1 as BitmapImageView
                )
            }
            else -> {
                UnderlinedTextInput.updateUnderlineColour(
                    target as UnderlinedTextInput,
                    firstArg as Color2,
                    secondArg as Color2,
                    p1 as Float
                )
            }
        }
    }
}

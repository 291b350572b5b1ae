/*
 * Wraps one of three callbacks as a one-argument function: kind 0 or 1 selects a specific call,
 * and any other kind falls through to the last.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.ViewportMetrics

class DispatchingFunction(@JvmField val target: Any, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> SpinnerButton.scaleIconBy(target as SpinnerButton, value as Float)
        1 -> AlertsPopupView.setSpinnerAlpha(target as AlertsPopupView, value as Float)
        else -> StemCaptureWidthView.captureWidthCallback(target as kotlin.jvm.internal.Ref.FloatRef, value as ViewportMetrics)
    }
}

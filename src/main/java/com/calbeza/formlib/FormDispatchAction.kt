/*
 * One callable that chooses its work by kind. Kind 0 stores the Boolean argument into the flag ref
 * and then runs the save step. Kind 1 stores a width into the float ref: the label's superview
 * width when that superview is a ComponentView, otherwise the width of the ViewportMetrics passed
 * in. Any other kind draws a 1-wide charcoal line along the rect's bottom edge, running from x 0
 * to the viewport width.
 */
package com.calbeza.formlib

import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.membersmenumodule.PreferenceSelectorView

class FormDispatchAction(val kind: Int, val target: Any?, val argument: Any?) : (Any?) -> Any? {
    // kind 0 = scheduled save: (target = Ref.BooleanRef, argument = FormSaveAction)
    // kind 1 = popup label measure: (target = kotlin.jvm.internal.Ref.FloatRef, argument = PreferenceSelectorView.PreferencePopupLabel)
    // other kinds = background drawing: (target = ShapeCanvas, argument = ScaledRect)
    override fun invoke(it: Any?): Any? = when (kind) {
        0 -> {
            (target as kotlin.jvm.internal.Ref.BooleanRef).element = it as Boolean
            (argument as FormSaveAction).invoke()
            // Returns Unit whatever the save step returned.
            Unit
        }
        1 -> { (target as kotlin.jvm.internal.Ref.FloatRef).element = (argument as PreferenceSelectorView.PreferencePopupLabel).superview.let { sv -> if (sv is ComponentView) sv.width else (it as ViewportMetrics).width }; Unit }
        else -> (target as ShapeCanvas).drawStrokeLine(ThemePresets.PresetCharcoal0, 1f, Point2(0f, (argument as ScaledRect).height()), Point2((it as ViewportMetrics).width, argument.height()))
    }
}

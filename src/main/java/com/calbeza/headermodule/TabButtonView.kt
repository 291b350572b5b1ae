/*
 * Sizes a tab button from its text width on every child update. The override is final, so
 * subclasses keep this sizing.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.SimpleView

open class TabButtonView : SimpleView {

    constructor(context: Context) : super(context)

    constructor(context: Context, ignored: Int) : super(context)

    final override fun onChildrenUpdate() {
        setHeight(24f)
        val measuredWidth = getTextStyle().width + 10
        // Width is text width plus 10, clamped to between 58 and 96. For example, text width 30
        // gives 58, 60 gives 70, and 100 gives 96.
        setWidth(when {
            measuredWidth > 96 -> 96f
            measuredWidth > 58 -> measuredWidth.toFloat()
            else               -> 58f
        })
    }
}

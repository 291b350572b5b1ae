/*
 * Reports its parent's y position when the parent is a ComponentView, and 0 otherwise.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView

class ScrollOffsetView(context: Context): LayoutView(context){
    fun getScrollerY(): Float = (superview as? ComponentView)?.y ?: 0f
}

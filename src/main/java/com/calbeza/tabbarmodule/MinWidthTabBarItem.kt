/*
 * Reports the larger of the field's own width and minWidth, so a tab never measures narrower than
 * minWidth; writes to width pass straight through.
 */
package com.calbeza.tabbarmodule

import android.content.Context
import com.calbeza.gen6.ui.AttributedTextField

class MinWidthTabBarItem(context: Context): AttributedTextField(context) {

    var minWidth = 0f

    override var width: Float
        get() {
            val parentWidth = super.width
            return if (parentWidth > minWidth) {
                super.width
            } else {
                minWidth
            }
        }
        set(value) { super.width = value }
}

/*
 * A 50 by 50 button that re-centres its 25 by 25 ClearIconGlyph on every children update, leaving
 * 12.5 units of margin on each side.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

class ClearButton(context: Context) : ComponentView(context) {

    private val iconView = ClearIconGlyph(context)

    override fun onFirstAttach() {
        height = 50f
        width = 50f
        addChild(iconView)
    }

    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this, iconView)
        alignment.centerVertically(this, iconView)
    }
}

/*
 * Lays out nine FlagIcon children in a horizontal row. Their float arguments rise from 0.2 to 1.0
 * and fall back to 0.2, so the strip is symmetric around the centre icon. The layout's one-shot
 * callback fixes the width at 114 and invalidates the view.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.withAfterOnce

internal class SwatchRowView(context: Context) : BaseCardView(context) {
    var dimmest = FlagIcon(context, 0.2f)
    var dim = FlagIcon(context, 0.4f)
    var mid = FlagIcon(context, 0.6f)
    var bright = FlagIcon(context, 0.8f)
    var brightest = FlagIcon(context, 1.0f)
    var brightRight = FlagIcon(context, 0.8f)
    var midRight = FlagIcon(context, 0.6f)
    var dimRight = FlagIcon(context, 0.4f)
    var dimmestRight = FlagIcon(context, 0.2f)

    override fun onFirstAttach() {
        layout = horizontalFill(5f, 0f, 0f, 10f, false).withAfterOnce { updateParentLayout(this) }
        // Children are added from left to right, so changing the order of these calls changes the
        // order of the strip.
        addChild(dimmest); addChild(dim); addChild(mid); addChild(bright)
        addChild(brightest); addChild(brightRight)
        addChild(midRight); addChild(dimRight); addChild(dimmestRight)
    }

    private companion object {
        fun updateParentLayout(view: SwatchRowView) {
            view.width = 114f
            view.onInvalidated()
        }
    }
}

/*
 * Stacks a ChevronIcon and a DotsIndicator, centred on each other, inside a transparent 55 by 55
 * box.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

class CompositeIcon(context: Context) : ComponentView(context) {
    private var arrow = ChevronIcon(context)
    private var dots = DotsIndicator(context)

    override fun onFirstAttach() {
        markTransparent()
        setWidth(55.0f)
        setHeight(55.0f)
        addChild(arrow)
        addChild(dots)
    }

    override fun onChildrenUpdate() {
        // Centre both children inside this view.
        arrow.apply {
            // The offsets use the children's current sizes. With the chevron at 19 by 31 this
            // gives X 18 and Y 12, and the 3 by 13 dots land at X 26, Y 21.
            setY((this@CompositeIcon.height / 2.0f) - (arrow.height / 2.0f))
            setX((this@CompositeIcon.width / 2.0f) - (arrow.width / 2.0f))
        }
        dots.apply {
            setY((this@CompositeIcon.height / 2.0f) - (dots.height / 2.0f))
            setX((this@CompositeIcon.width / 2.0f) - (dots.width / 2.0f))
        }
    }
}

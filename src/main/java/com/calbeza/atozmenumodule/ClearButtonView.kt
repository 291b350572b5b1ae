/*
 * Builds a transparent 45 by 45 button from an IconView2 dimmed to 20% alpha with a cross icon
 * over it, both centred.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

class ClearButtonView(context: Context) : ComponentView(context) {

    private val dimOverlay = IconView2(context)
    private val closeIcon = CloseIconView(context)

    override fun onFirstAttach() {
        markTransparent()
        width = 45f
        height = 45f
        dimOverlay.alpha = 0.2f
        addChild(dimOverlay)
        addChild(closeIcon)
    }

    /**
     * Re-centres both children on every pass, so a change in the button's size or a child's size
     * keeps them centred.
     */
    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this, dimOverlay)
        alignment.centerVertically(this, dimOverlay)
        alignment.centerHorizontally(this, closeIcon)
        alignment.centerVertically(this, closeIcon)
    }
}

/*
 * A fixed 45 by 45 transparent container that stacks an icon view and a corner-marker view and
 * centres both on both axes when it first attaches.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

class MembersMenuIconContainer(context: Context) : ComponentView(context) {

    private val iconView = ActiveIconView(context)
    private val badgeView = CornerMarkerItem(context)

    override fun onFirstAttach() {
        width = 45f
        height = 45f

        markTransparent()

        addChild(iconView)
        addChild(badgeView)

        // Centring runs only on first attach, after the size is set and both children are added.
        ComponentView.alignment.centerHorizontally(this, iconView)
        ComponentView.alignment.centerVertically(this, iconView)
        ComponentView.alignment.centerHorizontally(this, badgeView)
        ComponentView.alignment.centerVertically(this, badgeView)
    }

    companion object {
        const val MAX_DEPTH = 8
    }
}

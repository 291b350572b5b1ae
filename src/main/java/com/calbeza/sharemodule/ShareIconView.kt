/*
 * Draws the share icon: a transparent 16 by 16 component that, on first attach, adds one child
 * image the same size with the share_icon drawable as its background.
 */
package com.calbeza.sharemodule

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.sportsbook.R

class ShareIconView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        markTransparent()
        width = 16f; height = 16f

        val icon = BitmapImageView(context)
        icon.height = height
        icon.width = width
        icon.setBackgroundResource(R.drawable.share_icon)
        addChild(icon)
    }
}

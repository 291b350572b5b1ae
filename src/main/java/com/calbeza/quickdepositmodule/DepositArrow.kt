/*
 * Holds one bitmap arrow and, on first attach, sizes both the image and itself to the image's
 * natural size, then centres the image vertically.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView

class DepositArrow(
    context: Context

) : ComponentView(context) {

    private var arrow = BitmapImageView(context)

    override fun onFirstAttach() {
        addChild(arrow)
        arrow.name = "quickdepositmodule/Deposit-Arrow.png"
        arrow.width = arrow.naturalWidth
        arrow.height = arrow.naturalHeight
        height = arrow.naturalHeight
        width = arrow.width
        ComponentView.alignment.centerVertically(
            this,
            arrow
        )
    }

}

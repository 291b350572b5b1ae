/*
 * Small fixed-size view that shows the withdraw arrow image, with its own size taken from the
 * image.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView

class WithdrawArrowView(context: Context) : ComponentView(context) {
    private var arrowImage = BitmapImageView(context)

    /**
     * Child setup is deferred to the first attach. The image is sized to its natural dimensions,
     * this view's height and width follow the image, and the image is then centred vertically.
     */
    override fun onFirstAttach() {
        addChild(arrowImage)
        arrowImage.name = "quickdepositmodule/Withdraw-Arrow.png"
        arrowImage.setWidth(arrowImage.naturalWidth)
        arrowImage.setHeight(arrowImage.naturalHeight)
        setHeight(arrowImage.naturalHeight)
        setWidth(arrowImage.width)
        alignment.centerVertically(this, arrowImage)
    }
}

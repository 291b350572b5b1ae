/*
 * Shows a full-width header with the module logo centered horizontally and resting on its bottom
 * edge. The header's height grows with the viewport's top inset, which keeps the logo below that
 * inset.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

internal class LogoHeader(context: Context) : ComponentView(context) {

    private var logoView: BitmapImageView? = null

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidthPercent()
        UiState.registerObserver(this) { applyHeight(it) }

        val logo = BitmapImageView(context)
        logoView = logo
        logo.apply {
            name = "openaccountmodule/logo.png"
            width = naturalWidth
            height = naturalHeight
            resize(naturalHeight, naturalWidth)
        }
        addChild(logo)
    }

    private fun applyHeight(size: ViewportMetrics) {
        // A fixed 44-unit bar plus the top inset, for example 44 + 24 = 68.
        height = 44f + size.insetTop
    }

    override fun onChildrenUpdate() {
        logoView?.let { view ->
            ComponentView.alignment.centerHorizontally(this, view)
            // Lines up the logo's bottom edge with the header's, for example 68 - 30 = 38.
            view.y = height - view.height
        }
    }
}

/*
 * Header bar drawn as a steel rounded rectangle with a bitmap logo centred in it. On each UiState
 * update the bar grows to 50 plus the top inset, and the small logo is chosen below a width of
 * 375. The observer is registered in onChildrenUpdate and removed on detach.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class StartupLogoView(context: Context): ComponentView(context), StemObserver {

    override var stem: TopicStem? = null

    private var logoImage = BitmapImageView(context)

    override fun onStemRemoved(stem: TopicStem) {}

    private fun layoutLogo(metrics: ViewportMetrics) {
        height = 50 + metrics.insetTop
        width = metrics.width
        val logoName = when {
            metrics.width >= 375f -> "headermodule/logo.png"
            else -> "headermodule/logo_small.png"
        }
        logoImage.apply {
            name = logoName
            // The size is read after name is set, so naturalWidth and naturalHeight belong to the
            // chosen image.
            width = naturalWidth
            height = naturalHeight
        }
        logoImage.apply {
            // Centres the image across the bar and within the 50-unit area under the inset. For
            // example, width 375, a 200 by 30 image and insetTop 20 give x = 87.5 and y = 30.
            x = (this@StartupLogoView.width - width)/2
            y = (50 - height)/2 + metrics.insetTop
        }
    }

    override fun onFirstAttach() {
        includeInLayout = false
        addChild(logoImage)
    }

    override fun onChildrenUpdate() {
        UiState.registerObserver(this) { layoutLogo(it) }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetSteel3, 5f)
    }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}

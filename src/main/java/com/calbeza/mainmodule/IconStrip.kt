/*
 * Draws a 128-unit-high cobalt strip that holds six small circle icons, with a light line along
 * its bottom edge. Its width follows the viewport: a UiState observer copies each new metrics
 * width onto the strip.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

internal class IconStrip(context: Context) : ComponentView(context) {

    companion object {
        /**
         * These points are shared by every IconStrip instance and overwritten on each draw, so no
         * new points are created per frame. The origin's x always stays 0.
         */
        private val scratchOrigin = Point2(0f, 0f)
        private val scratchSize = Point2(0f, 0f)

        private val bindBannerWidth = { view: IconStrip, metrics: ViewportMetrics ->
            view.width = metrics.width
        }
    }

    override fun onFirstAttach() {
        UiState.registerObserver { bindBannerWidth(this, it) }
        height = 128f

        // These are the icons' left edges, spaced about 60 units apart. Since each icon is 30
        // wide, the last one spans from 324 to 354.
        val xPositions = arrayOf(22f, 83f, 144f, 204f, 264f, 324f)

        xPositions.forEach { x ->
            val icon = IconView(context)
            icon.y = 65f
            icon.x = x
            addChild(icon)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The line runs from (0, height) to (width, height), which is the bottom edge; for a
        // 360x128 rect it goes from (0,128) to (360,128).
        scratchOrigin.y = rect.height()
        scratchSize.x = rect.width()
        scratchSize.y = rect.height()

        graphics.fillRect(rect, ThemePresets.PresetCobalt0)
        graphics.drawStrokeLine(ThemePresets.PresetWhite40Alt, 2f, scratchOrigin, scratchSize)
    }
}

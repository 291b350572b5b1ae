/*
 * Shows one stem's title as bold, centred white text on a slate rounded rectangle filling a row 45
 * high. The title is read only once, in onFirstAttach, under the key from
 * ComponentRegistry.titleAttribute(). So stem must be set before the first attach, and a null stem
 * or null stemData leaves the label with null text.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle

// Title row showing the title text from the stem's data on a rounded background
internal class StemTitleView(context: Context) : LayoutView(context) {
    var stem: TopicStem? = null

    internal val label = AutosizeTextView(context)

    override fun onFirstAttach() {
        height = 45f
        setPercentWidth(ScreenMetrics.fullPercent())
        markTransparent()

        val text = stem?.stemData?.getString(ComponentRegistry.titleAttribute())

        label.text = text
        label.textFormat = StemTitleView.textStyle
        label.setPercentWidth(ScreenMetrics.fullPercent())
        label.setHeight(height)

        addChild(label)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Built from the view's own width and height at the origin rather than from the passed
        // rect, so the radius-3 slate fill covers the whole row behind the label.
        val boundedRect = ScaledRect(0f,0f, width, height)
        graphics.drawRoundedRect(
            boundedRect,
            fillColor = ThemePresets.PresetSlate5,
            cornerRadius = 3f
        )
    }

    companion object {
        /**
         * White text that stands out on the slate fill drawn in onDrawGraphics.
         */
        val textStyle = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetWhite,
            Gravity.center
        )
    }
}

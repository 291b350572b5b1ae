/*
 * A transparent, full-width panel 64 tall that stacks a centred bold label, size 15, and draws a
 * rounded box behind it. The label takes its attribute name from ComponentRegistry. It copies the
 * panel's stem once, when the panel is first attached, so stem must be assigned before attachment
 * for the label to receive it.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack

class TitledPanel(context: Context) : LayoutView(context), StemObserver {

    var text = StemTextView(context)
    override var stem: TopicStem? = null

    override fun onFirstAttach() {

        layout = verticalStack(
            topMargin = 14f,
        )

        markTransparent()

        height = 64f

        percentWidth = ScreenMetrics.fullWidthPercent()

        text.textFormat = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetBlack0Alt, Gravity.center)
        text.stemAttributeName = ComponentRegistry.lazyFooterE2_15
        text.stem = stem
        // This copies the 64 set above, so the label spans the panel's full height.
        text.height = height
        text.percentWidth = ScreenMetrics.fullWidthPercent()

        addChild(text)

    }

    override fun onStemDetached() {

    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // The box starts 10 in and 24 down; with the panel's 64 height the last argument works out
        // to 30.
        var boundsRect = ScaledRect(
            10f,
            24f,
            rect.width() - 20f,
            rect.height() - 34f
        )

        graphics.drawRoundedRect(boundsRect, ThemePresets.PresetWhite40, 3f)
    }

    companion object {
        const val DEFAULT_SIZE = 8
    }
}

/*
 * Bordered, full-width, 64-unit box holding a FixedWidthStemView that shows one attribute of a
 * stem. stem, stemAttributeName and textFormat are stored here and forwarded to the child once it
 * exists. Values set before attach are copied into the child in onFirstAttach, so they can be set
 * before or after attach. Changing color only triggers a redraw of the border.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle

internal class StemBorderView(context: Context) : LayoutView(context) {

    private var stemView: FixedWidthStemView? = null
    /**
     * Reused on every draw rather than allocated each time.
     */
    private val borderRect = ScaledRect()

    var stem: TopicStem? = null
        set(value) {
            // Forwards only real changes, so assigning the same stem again does not touch the
            // child.
            if (field != value) {
                field = value
                stemView?.stem = value
            }
        }

    var stemAttributeName: ComponentRegistry = ComponentRegistry.getDefaultAttribute()
        set(value) {
            if (field != value) {
                field = value
                stemView?.stemAttributeName = value
            }
        }

    var textFormat: TextStyle? = null
        set(value) {
            field = value
            // Unlike stem and stemAttributeName, the format is forwarded even when it is
            // unchanged.
            stemView?.textFormat = value
        }

    var color: Color2 = ThemePresets.PresetBrown1
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        height = 64f
        percentWidth = ScreenMetrics.getFullWidth()

        val view = FixedWidthStemView(context)
        stemView = view
        view.apply {
            stemAttributeName = this@StemBorderView.stemAttributeName
            stem = this@StemBorderView.stem
            // Copies the 64 set above once; later height changes are not passed to the child.
            height = this@StemBorderView.height
            percentWidth = ScreenMetrics.getFullWidth()
            textFormat = this@StemBorderView.textFormat
        }

        addChild(view)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Rounded border inset by 10 on every side
        borderRect.setScaledBounds(10f, 10f, rect.width() - 20f, rect.height() - 20f)
        // For a 300 by 64 rect, the border covers 280 by 44 starting at (10, 10).
        graphics.drawRoundedRect(borderRect, color, 3f)
    }
}

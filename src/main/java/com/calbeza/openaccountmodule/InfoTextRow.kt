/*
 * Shows one centred line of stem-bound text on a rounded background, as a full-width row 44 px
 * high. The label gets its style, attribute name, stem and height once, in onFirstAttach. That
 * means stem must be assigned before the row is attached, because a later change to stem is not
 * passed on to the label.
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

class InfoTextRow(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
    private val label: StemTextView

    // Rounded background inset 10 px from each side
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The rect is x, y, width, height, so a 375-wide row gets a background from 10 to 365 with
        // corner radius 3.
        graphics.drawRoundedRect(
            ScaledRect(10f, 0f, rect.width() - 20f, rect.height()),
            ThemePresets.PresetBrown1,
            3f
        )
    }

    override fun onReset() {

    }

    /**
     * Each width change asks for a child update so the label can follow the new row width.
     */
    override var width: Float
        get() = super.width
        set(value) {
            super.width = value
            requestChildUpdate()
        }

    init{
        label = StemTextView(context)
    }

    override fun onFirstAttach() {
        markTransparent()
        height = 44f

        percentWidth = ScreenMetrics.fullWidth()

        label.textFormat = DEFAULT_STYLE
        label.stemAttributeName = ComponentRegistry.stemAttributeName()
        label.stem = stem
        // The label is as tall as the row, so its centred gravity places the text in the middle of
        // the 44 px.
        label.height = height
        label.percentWidth = ScreenMetrics.fullWidth()

        addChild(label)
    }

    companion object {
        /**
         * 15-pt default font, centred, shared by every row.
         */
        val DEFAULT_STYLE = TextStyle(
            FontCache.Default(15f),
            ThemePresets.PresetWhite25,
            Gravity.center
        )
    }
}

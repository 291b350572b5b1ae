/*
 * Fixed 44-unit, full-width header with a translucent white rounded border and a centred bold
 * label. The label shows the title attribute of this view's stem. The stem is copied into the
 * label only in onFirstAttach, so it must be assigned before first attach for the label to show
 * it. Width changes are forwarded to the base class and trigger a child update.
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

class HeaderLabelView(context: Context) : LayoutView(context), StemObserver {
    private val stemView = StemTextView(context)
    override var stem: TopicStem? = null

    override var width: Float = 0f
        set(value) {
            field = value
            super.width = value
            requestChildUpdate()
        }

    override fun onFirstAttach() {
        markTransparent()
        height = 44f
        percentWidth = ScreenMetrics.getFullWidth()

        stemView.apply {
            textFormat = labelFormat
            stemAttributeName = ComponentRegistry.getTitleAttribute()
            stem = this@HeaderLabelView.stem
            // Copies the 44 set just above, because the parent height has to be set before this
            // line reads it.
            height = this@HeaderLabelView.height
            percentWidth = ScreenMetrics.getFullWidth()
        }
        addChild(stemView)
    }

    override fun onStemDetached() {

    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Insets the border 10 on the left and right only; a 300-wide rect gives a border from 10
        // to 290 at full height.
        val borderRect = ScaledRect(10f, 0f, rect.width() - 20, rect.height())
        graphics.drawRoundedRect(borderRect, ThemePresets.PresetWhite40, 3f)
    }

    companion object {
        private val labelFormat = TextStyle(
            FontCache.DefaultBold(15f),
            ThemePresets.PresetBlack0Alt,
            Gravity.center,
        )

        /**
         * Exposes the shared style so other views can match the header label.
         */
        fun getTextFormat() = labelFormat
    }
}

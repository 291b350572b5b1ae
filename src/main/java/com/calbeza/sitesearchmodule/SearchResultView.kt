/*
 * Draws one search result as a 50-high, full-width rounded row holding the result name and a
 * chevron. A tap hands the name to the ResultDelegate. The label style is built lazily once and
 * shared by all rows, and children are positioned on each child update.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

class SearchResultView(
    context: Context,
    private val resultName: String,
    private val delegate: ResultDelegate
) : ComponentView(context) {
    companion object {
        private val defaultTextStyleLazy = lazy {
            TextStyle(
                FontCache.DefaultBold(14f),
                ThemePresets.PresetWhite,
                Gravity.left
            )
        }

        fun getTextStyle(): TextStyle {
            return defaultTextStyleLazy.value
        }
    }

    private val label = AutosizeTextView(context).apply {
        autosizeToTextWidth = true
        autosizeToTextHeight = true
        text = resultName
        textFormat = SearchResultView.getTextStyle()
        paddingLeft = 12f
    }

    private val chevron = ChevronIcon(context)

    /**
     * Declared as a var, so callers can replace it; by default a tap reports this row's name.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        delegate.onResultSelected(resultName)
    }

    override fun onFirstAttach() {
        height = 50f
        percentWidth = ScreenMetrics.getFullWidth()
        with(this) {
            addChild(label)
            addChild(chevron)
        }
    }

    override fun onChildrenUpdate() {
        // The chevron's x is set from the label: with the label at x 0, it gets 0 + 12 + 18 = 30.
        // Both children are docked left after this.
        chevron.x = label.x + label.paddingLeft + 18f
        ComponentView.alignment.dockLeft(this, label, 0f)
        ComponentView.alignment.dockLeft(this, chevron, 0f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Fills the row with a rounded rect of corner radius 5.
        graphics.drawRoundedRect(rect, ThemePresets.PresetCobalt0, 5f)
    }
}

package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

/**
 * Tab heading that draws itself as selected or unselected. setTabSelected changes the state,
 * invalidates the graphics and requests a child update. The next layout pass then reapplies
 * headingFormat through onLayoutChildren. Selected tabs use bold coral text with a coral
 * underline; unselected tabs use plain navy text and the default drawing.
 */
internal class RacingTabLabel(context: Context) : AutosizeTextView(context) {
    var topic: String = ""

    /**
     * The format is reapplied on every layout pass, so a selection change shows up after
     * requestChildUpdate.
     */
    override fun onLayoutChildren() {
        textFormat = headingFormat
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        autosizeToTextWidth = true
        height = 50F
        super.onFirstAttach()
    }

    val headingFormat: TextStyle
        get() = if (selected) {
            TextStyle(
                FontCache.DefaultBold(13F),
                ThemePresets.PresetCoral2,
                Gravity.center
            )
        } else {
            TextStyle(
                FontCache.Default(13F),
                ThemePresets.PresetDarkNavy0,
                Gravity.center
            )
        }

    private var selected : Boolean = false

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (selected) {
            val underlineRect = ScaledRect()
            // Draws a 2-unit bar at y 48 in the 50-high label, as wide as the current text. The
            // rect is rebuilt on each draw.
            underlineRect.setScaledBounds(0F, 48F, getTextStyle().width.toFloat(), 2F)
            graphics.fillRect(underlineRect, ThemePresets.PresetCoral2)
        } else {
            super.onDrawGraphics(rect, graphics)
        }
    }

    override fun isSelected(): Boolean {
        return selected
    }

    fun setTabSelected(value: Boolean) {
        // An unchanged value returns early to avoid a redraw and relayout.
        if (selected == value) {
            return
        }
        selected = value
        markGraphicsInvalidated()
        requestChildUpdate()
    }
}

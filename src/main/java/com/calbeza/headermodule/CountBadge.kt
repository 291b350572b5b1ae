/*
 * Draws a rounded pill with a centered label showing a count, and hides itself unless the count
 * parses to a positive integer. Setting count toggles visibility and requests both a redraw and a
 * child update. onLayoutChildren then copies the count into the label, and onChildrenUpdate sizes
 * the badge to the label width plus 6, at least 16, and centers the label inside it.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import kotlin.math.max
import app.theme.ThemePresets

class CountBadge(context: Context) : ComponentView(context) {

    var count: String? = null
        set(value) {
            // An equal value returns early, so repeating the same count causes no redraw or
            // update.
            if (field == value) return
            field = value

            // Null or non-numeric text counts as 0, so "abc" or "0" hide the badge while "3" shows
            // it.
            setVisible((value?.toIntOrNull() ?: 0) > 0)
            markGraphicsInvalidated()
            requestChildUpdate()
        }

    private val minHeight = 16f
    private val label: AutosizeTextView = AutosizeTextView(context)

    override fun onLayoutChildren() {
        label.text = count
    }

    override fun onChildrenUpdate() {
        if (!label.text.isNullOrEmpty()) {
            label.apply {
                val w = getTextStyle().width.toFloat()
                val h = getTextStyle().height.toFloat()

                // Example: a 10-wide label gives max(16, 16) = 16 and x = (16 - 10) / 2 = 3; a
                // 14-wide label gives width 20 and also x = 3.
                this@CountBadge.setWidth(max((w + 6f), minHeight))
                x = (this@CountBadge.width - w) / 2f
                y = (this@CountBadge.height - h) / 2f
            }
        }
    }

    override fun onFirstAttach() {
        setHeight(minHeight)
        setVisible(false)
        // Excluded from layout, so a parent such as OffersHeaderButton sets its x and y by hand.
        setIncludeInLayout(false)

        label.apply {
            textFormat = TextStyle(
                FontCache.getBold(10f),
                ThemePresets.PresetWhite,
                Gravity.center)

            autosizeToTextHeight = true
            autosizeToTextWidth = true
        }

        addChild(label)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(
            rect = rect,
            fillColor = ThemePresets.PresetWhite60Alt,
            cornerRadius = 8f
        )
    }
}

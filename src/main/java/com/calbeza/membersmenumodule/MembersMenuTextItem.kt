/*
 * Renders a 29-high, full-width row whose label reads the subscribed "lugasid" text followed by ":
 * " and the current user's lugasPlayerId. The row has a filled background with divider lines at
 * its top and bottom edges. The stem setter moves the delegate registration between stems.
 * onFirstAttach reads padding from the stem, so the stem must be set before the first attach.
 * Drawing reuses four Point2 fields and updates them to the current rect on each draw.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class MembersMenuTextItem(context: Context) : MembersMenuStemContainer.MembersMenuStemChildView(context) {

    private companion object {
        /**
         * Created lazily on first use and shared by every instance.
         */
        val textStyle: TextStyle by lazy {
            defaultStyle()
        }

        fun defaultStyle(): TextStyle {
            return TextStyle(
                FontCache.DefaultBold(11f),
                ThemePresets.PresetMint1,
                Gravity.left
            )
        }

        fun formatText(text: String): String {
            // For example, text "ID" with lugasPlayerId 42 gives "ID: 42".
            return (text + ":" + " " + GlobalState.user.lugasPlayerId)
        }
    }

    private val label = AttributedTextField(context)
    private val dividerStart = Point2(0f, 0f)
    /**
     * This uses the width at construction time; onDrawGraphics overwrites x before every draw.
     */
    private val dividerEnd = Point2(width, 0f)
    private val bottomStart = Point2(0f, 0f)
    private val bottomEnd = Point2(width, 0f)

    override var stem: TopicStem? = null
        set(value) {
            // The view is removed from the old stem before being added to the new one. Assigning
            // the same stem again removes it and then adds it back.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onFirstAttach() {
        // If no stem is set at first attach, all setup is skipped: no size, no layout, and the
        // label is never added.
        val stem = stem ?: return
        percentWidth = ScreenMetrics.fullWidth()
        height = 29f

        val padding = stem.parseInsets()
        layout = verticalStack(padding.topMargin, padding.bottomMargin, padding.verticalMargin, padding.horizontalGap)
        label.subscribe("lugasid", ModuleId.MembersMenuModule) { formatText(it) }
        label.textFormat = textStyle
        label.autosizeToTextHeight = true
        addChild(label)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        label.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCoral0)

        // The top divider runs at y 0 across the full rect width.
        dividerEnd.x = rect.width()

        graphics.drawStrokeLine(ThemePresets.PresetFog15, 1f, dividerStart, dividerEnd)

        // The bottom divider runs at y equal to the rect height, from x 0 to the rect width.
        bottomStart.y = rect.height()
        bottomEnd.x = rect.width()
        bottomEnd.y = rect.height()

        graphics.drawStrokeLine(ThemePresets.PresetFog15, 1f, bottomStart, bottomEnd)
    }
}

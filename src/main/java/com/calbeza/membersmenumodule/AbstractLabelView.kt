/*
 * Base for a 60-unit-high row that spans the full screen width and shows one autosizing label in a
 * vertical stack, painted over an ivory background. Subclasses must supply the label; this class
 * sizes, insets and formats it on first attach.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import app.theme.ThemePresets

abstract class AbstractLabelView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    abstract val label: AutosizeTextView

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth
        layout = verticalStack()
        height = 60f
        label.paddingLeft = 10f
        // Copies the row height set just above, so it must stay after that assignment.
        label.height = height
        label.autosizeToTextWidth = true
        label.textFormat = MembersMenuItemView.leftLabelFormat
        addChild(label)
    }

    override fun onStemDetached() {}

    /**
     * Final, so subclasses cannot replace the ivory fill.
     */
    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetIvory0)
    }
}

package com.calbeza.openaccountmodule

import android.content.Context

import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.verticalStack

/**
 * A row that displays an item's label, followed by a tick that slides in when the item is valid.
 */
class OpenAccountItemRow(context: Context) : LayoutView(context) {

    private val label: LinkTextView = LinkTextView(context)
    val tick: UnderlineIndicator = UnderlineIndicator(context)

    /** The item's label text. */
    var itemName: String? = null

    /** Whether the item is valid; the row stays empty while this is null. */
    var itemValid: Boolean? = null

    override fun onFirstAttach() {
        setPercentWidth(ScreenMetrics.getFullWidth())
        layout = verticalStack()
        // Both values must be set before first attach; if either is null, no label or tick is ever
        // added.
        val isValid = itemValid ?: return
        val name = itemName ?: return

        // Label
        label.text = name
        label.autosizeToTextHeight = true
        addChild(label)

        // Tick (positioned manually)
        tick.setIncludeInLayout(false)
        addChild(tick)

        if (isValid) {
            label.textFormat = OpenAccountView2.smallWarningStyle
            tick.slideIn()
        } else {
            label.textFormat = OpenAccountView2.errorStyle
        }
    }

    /**
     * Example: row width 360, label x 0 and tick width 20 give label width 340 and tick x 340.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Leave room for the tick on the right
        label.setWidth(getWidth() - label.getX() - tick.getWidth())

        // Place the tick after the label, centred on the label's text height
        tick.setX(label.getWidth() + label.getX())
        // The tick's width, not its height, centres it; text height 20, tick width 20 and label y
        // 0 give y 0.
        tick.setY(ComponentView.divideByDensity(label.label.lineHeight.toFloat()) / 2 - tick.getWidth() / 2 + label.getY())
    }
}

/*
 * Shows an offer's status text in a rounded, bordered pill that is at least 100 wide. The view
 * observes its stem. An update carrying a status sets statusChanged, which requests a child
 * update. The next children layout then looks the status up in ActivityState and detaches from the
 * stem when it is Complete or Expired. The stem setter moves the observer registration from the
 * old stem to the new one.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.verticalStack

/**
 * Pill showing an offer's status text.
 *
 * Complete and Expired states detach the view from its stem.
 */
internal class OfferStatusLabel(context: Context) : LayoutView(context), StemObserver {
    /**
     * Starts true so the first layout checks the status already in the stem. The setter requests a
     * child update only when the value really changes.
     */
    private var statusChanged = true
        set(value) {
            if (field == value) return
            field = value
            requestChildUpdate()
        }

    override var stem: TopicStem? = null
        set(value) {
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
        }

    private var statusText = AutosizeTextView(context)

    override fun onFirstAttach() {
        markTransparent()
        val stm = stem ?: return

        layout =
            verticalStack()
        height = 35f
        width = 115f
        statusText.text = stm.stemData.getString(ComponentRegistry.getStatusTextKey())
        statusText.textFormat = MembersMenuOfferView3.defaultTextFormat
        statusText.height = 35f
        statusText.width = width
        addChild(statusText)
    }

    override fun onLayoutChildren() {
        val stm = stem ?: return

        if (statusChanged) {
            // Cleared before the lookup, so each status update leads to a single check.
            statusChanged = false
            val statusValue: String? =
                stm.stemData.getString(ComponentRegistry.getStatusKey())
            if (statusValue != null) {
                val state = ActivityState.lookup(statusValue)
                if (state == ActivityState.Complete || state == ActivityState.Expired) {
                    detachStem()
                }
            }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Text width plus 33 of padding, floored at 100. Text 50 wide gives 100, and text 90 wide
        // gives 123.
        val newWidth: Int = statusText.getTextStyle().width + 33
        width = (if (newWidth < 100) 100 else newWidth).toFloat()
        statusText.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(
            rect, ThemePresets.PresetPaleGrey2,
            ThemePresets.PresetBlack1Fourth,
            1f, 2f,
        )
    }

    override fun onStemDetached() {
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.getString(ComponentRegistry.getStatusKey()) != null) {
            statusChanged = true
        }
    }
}

/*
 * Shows a stem's display text in a rounded, bordered box and lets go of the stem once its status
 * is complete or expired. Assigning stem moves the delegate registration from the old stem to the
 * new one, so onStemUpdated receives that stem's updates. A status update sets statusChanged,
 * which requests a child update. onLayoutChildren then reads the status and calls detachStem for
 * either final state. The label is only built if a stem is already set at first attach.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

internal class ExpiryStatusItem(context: Context) : LayoutView(context), StemObserver {

    private var statusLabel = AutosizeTextView(context)
    /**
     * The setter requests a child update only on an actual change, so several status updates
     * before a layout pass cause one request.
     */
    private var statusChanged = true
        set(value) {
            if(field != value){
                field = value
                requestChildUpdate()
            }
        }

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again skips re-registration, so the item is not added as a
            // delegate twice.
            if(field == value) return
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
        }

    override fun onFirstAttach() {
        markTransparent()
        stem?.let {
            layout = verticalStack()
            height = 35f
            width = 115f

            statusLabel.run {
                text = it.stemData[ComponentRegistry.displayText]
                textFormat = MembersMenuOfferView3.defaultTextFormat
                height = 35f
                width = this@ExpiryStatusItem.width
            }
            addChild(statusLabel)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The width is the text width plus 33, with 100 as the minimum; for example, 50-wide text
        // gives 100 and 90-wide text gives 123.
        width = statusLabel.getTextStyle().width.plus(33).let {
            if(it<100)100 else it
        }.toFloat()
        statusLabel.width = width
    }

    override fun onReset() {}

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if(updateData[ComponentRegistry.status] != null) statusChanged = true
    }

    override fun onLayoutChildren() {
        val stem = stem ?: return
        if(statusChanged) {
            statusChanged = false
            // A missing status gives null, which matches neither final state, so the stem stays
            // attached.
            val status = stem.stemData[ComponentRegistry.status]?.let {
                ActivityState.lookup(it)
            }
            if(status == ActivityState.Complete || status == ActivityState.Expired){
                detachStem()
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(
            rect,
            ThemePresets.PresetPaleGrey2,
            ThemePresets.PresetBlack1Fourth,
            1f,
            2f
        )
    }

}

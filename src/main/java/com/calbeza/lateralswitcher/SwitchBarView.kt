/*
 * Draws a 44-tall, 9-wide bar holding two small segments, one above the other, coloured from the
 * stem's switcherColours value. A new stem, or a stem update that carries that key, sets
 * pendingUpdate and requests a child update. onLayoutChildren then parses the colours once and
 * invalidates both segments. Until a usable value arrives, the segments keep the two theme
 * defaults.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver

class SwitchBarView(context: Context) : ComponentView(context), StemObserver {
    companion object {
        const val MARGIN = 8
    }

    private val colors = arrayOf(ThemePresets.PresetGreyDark0, ThemePresets.PresetSlateBlue2)
    class SwitchSegmentView(context: Context) : ComponentView(context) {
        var color: Color2 = ThemePresets.PresetSapphire0
        // The segment fills this 2 by 12 rect at its own origin and ignores the rect passed to
        // onDrawGraphics.
        val rect = ScaledRect(0f, 0f, 2f, 12f)

        override fun onFirstAttach() {
            height = 12f
            width = 9f
        }
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(this.rect, color)
        }
    }
    private val leftSegment = SwitchSegmentView(context)
    private val rightSegment = SwitchSegmentView(context)

    override fun onFirstAttach() {
        height = 44f
        width = 9f
        this.rightSegment.color = this.colors[1]
        this.leftSegment.color = this.colors[0]
        addChild(leftSegment)
        addChild(rightSegment)
    }

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again does nothing, so there is no re-registration and no
            // re-parse.
            if (value == field) return
            field?.removeDelegate(this)
            field = value
            value?.let {
                it.addDelegate(this)
                pendingUpdate = true
                requestChildUpdate()
            }
        }

    override fun detachStem() {
        // Setting stem to null through the setter clears the field without registering a delegate.
        stem?.let {
            it.removeDelegate(this)
            stem = null
        }
    }

    /**
     * This starts true, so the first layout also runs the parse; with no stem the string is empty
     * and nothing changes.
     */
    private var pendingUpdate: Boolean = true

    override fun onChildrenUpdate() {
        leftSegment.y = MARGIN.toFloat()
        // The left segment spans y 8 to 20 and the right spans 27 to 39, inside the 44-tall bar.
        rightSegment.y = 19f + MARGIN
    }

    override fun onLayoutChildren() {
        if (pendingUpdate) {
            pendingUpdate = false
            // Two comma-separated colours; a "#"-prefixed entry is parsed as hex, anything else falls back to the defaults
            val colourString = stem?.stemData?.getString(ComponentRegistry.switcherColours) ?: ""
            // Without a comma neither segment changes or is invalidated, so the earlier colours
            // stay.
            if (colourString.contains(",")) {
                val parts = colourString.split(",")
                if (parts.size > 1) {
                    val color1 = parts[0]
                    if (color1.contains("#")) {
                        // After trimming, the first character is dropped and the rest is parsed as
                        // hex, so " #FF0000" gives 16711680. Parsing as a Long lets eight digits
                        // such as FF00FF00 fit before toInt wraps them. Non-hex digits throw
                        // NumberFormatException.
                        leftSegment.color = Color2(color1.trim().substring(1).toLong(16).toInt())
                    } else {
                        leftSegment.color = colors[0]
                    }
                    val color2 = parts[1]
                    if (color2.contains("#")) {
                        rightSegment.color = Color2(color2.trim().substring(1).toLong(16).toInt())
                    } else {
                        rightSegment.color = colors[1]
                    }
                    leftSegment.markGraphicsInvalidated()
                    rightSegment.markGraphicsInvalidated()
                }
            }
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Updates without switcherColours leave the segments untouched.
        if (updateData.getString(ComponentRegistry.switcherColours) != null) {
            pendingUpdate = true
            requestChildUpdate()
        }
    }
    override fun onStemDetached() {}
}

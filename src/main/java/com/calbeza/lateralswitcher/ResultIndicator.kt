/*
 * Shows two small dots, one above the other, whose shades reflect a comma-separated pair of flags
 * in the attached stem's indicator states. Setting a stem, or receiving an update that carries
 * indicator states, marks the view dirty and requests a child update. onLayoutChildren then parses
 * the value once and recolours both IndicatorIcon children, which onFirstAttach positions.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver

class ResultIndicator(context: Context) : ComponentView(context), StemObserver {

    override fun detachStem() { this.stem?.removeDelegate(this); this.stem = null }
    override var stem: TopicStem? = null
        get() {
            return field
        }
        set(value) {
            // Reassigning the same stem is ignored so the view is not registered twice as a
            // delegate.
            if (value == field) return
            field?.removeDelegate(this)
            field = value
            if (field != null) {
                field?.addDelegate(this)
                needsUpdate = true
                requestChildUpdate()
            }
        }

    private var needsUpdate = false

    /**
     * Index 0 is used for a flag equal to "1", index 1 for any other value.
     */
    private val colours = arrayOf(ThemePresets.PresetWhite60Alt, ThemePresets.PresetWhite50)

    private val topIndicator = IndicatorIcon(context)
    private val bottomIndicator = IndicatorIcon(context)

    override fun onLayoutChildren() {
        if (this.needsUpdate) {
            this.needsUpdate = false
            val frequencyString = stem?.stemData?.getString(ComponentRegistry.indicatorStates)
            // A value without a comma leaves colours and visibility unchanged; with a comma, split
            // yields at least two parts, so values[1] exists.
            if (frequencyString != null && frequencyString.contains(",")) {
                val values = frequencyString.split(",")

                // Once a comma is present, only the bare string "," is this short, and it hides
                // the view.
                if (frequencyString.length.compareTo(1) <= 0) {
                    setVisible(false)
                } else {
                    setVisible(true)

                    // Example: "1,0" gives the top dot colours[0] and the bottom dot colours[1].
                    // IndicatorIcon's colour does not redraw on assignment, so each change needs
                    // an explicit invalidation.
                    topIndicator.colour = if (values[0] == "1") colours[0] else colours[1]
                    topIndicator.markGraphicsInvalidated()

                    bottomIndicator.colour = if (values[1] == "1") colours[0] else colours[1]
                    bottomIndicator.markGraphicsInvalidated()
                }
            }
        }
    }

    override fun onFirstAttach() {
        this.apply {
            setHeight(36f)
            setWidth(9f)

            topIndicator.apply {
                colour = ThemePresets.PresetWhite
                setY(0f)
                this@ResultIndicator.addChild(this)
            }

            bottomIndicator.apply {
                colour = ThemePresets.PresetWhite
                // Placed one unit below the top icon's 18-unit height.
                setY(19f)
                this@ResultIndicator.addChild(this)
            }
        }
    }

    override fun onStemDetached() {

    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Updates without indicator states are ignored.
        if (updateData.getString(ComponentRegistry.indicatorStates) != null) {
            this.needsUpdate = true
            this.requestChildUpdate()
        }
    }

    class IndicatorIcon(context: Context) : ComponentView(context) {
        var colour: Color2 = ThemePresets.PresetWhite
        /**
         * A 4 by 4 oval from y 7 to 11 is vertically centred in the 18-unit icon; onDrawGraphics
         * draws this rect, not the one passed in.
         */
        val rect = ScaledRect(0f, 7f, 4f, 4f)

        override fun onFirstAttach() {
            this.markTransparent()
            this.setHeight(18f)
            this.setWidth(9f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawOval(this.rect, colour)
        }
    }

    companion object {
        const val ITEM_SPACING = 8
    }
}

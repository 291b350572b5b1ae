/*
 * Shows a value as a fraction of a full value, read from two attributes of a topic stem, as a
 * circular arc with a centred percentage label. Each layout pass tweens both children from their
 * previous value to the newly computed ratio. The arc draws its sweep at a whole turn per 1.0, and
 * the label rounds the ratio to a whole percent. Both children share the same 0.4 second ease-out
 * tween with a 0.1 second delay.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.createTween
import kotlin.jvm.internal.Ref
import kotlin.math.round

class ValueProgressView(context: Context): ComponentView(context)
{
    /**
     * With no stem the progress is always 0.
     */
    var stem : TopicStem? = null
    var fullValAttribute: ComponentRegistry = ComponentRegistry.fullValue
    var currValAttribute: ComponentRegistry = ComponentRegistry.currentValue

    private val percentLabel = PercentLabelView(context)
    private val progressArc = CircularProgressView(context)

    /**
     * Returns current divided by full, e.g. "50" over "200" gives 0.25. Returns 0 for a missing
     * stem, a missing attribute or a string that is not a number. A full value of "0" is not
     * caught here and yields infinity, or NaN when current is also "0".
     */
    private fun computeProgress(): Float
    {
        val itemValStem = stem ?: return 0f
        val fullValString = (itemValStem.stemData.getString(fullValAttribute)) ?: return 0f
        val currValString = (itemValStem.stemData.getString(currValAttribute)) ?: return 0f
        return try
        {
            val fullValFloat = fullValString.toFloat()
            val currValFloat = currValString.toFloat()
            currValFloat / fullValFloat
        }
        catch (e: NumberFormatException)
        {
            0f
        }
    }

    override fun onLayoutChildren()
    {
        // Called before the new values are assigned. Each tween's start is read from the old field
        // value at this point, while its end is a lambda over the field rather than a copied
        // value.
        animateProgress()

        val progress = computeProgress()
        progressArc.progress = progress
        percentLabel.percent = progress
    }

    override fun onFirstAttach()
    {
        markTransparent()
        width = 50.0f
        height = 50.0f
        addChild(progressArc)
        addChild(percentLabel)
    }

    override fun onChildrenUpdate()
    {
        alignment.centerHorizontally(this, progressArc)
        alignment.centerVertically(this, progressArc)
        alignment.centerHorizontally(this, percentLabel)
        alignment.centerVertically(this, percentLabel)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
    {
        // Draws the background circle behind the arc. The 38-unit label disc inside this 50-unit
        // view leaves a 6-unit ring on each side where the arc shows.
        graphics.drawOval(rect, ThemePresets.PresetCharcoal0)
    }

    fun animateProgress()
    {
        progressArc.animateProgress()
        percentLabel.animatePercent()
    }

    /**
     * Redraws the arc at its current sweep without starting a tween, while the label still tweens.
     */
    fun snapProgress()
    {
        progressArc.markGraphicsInvalidated()
        percentLabel.animatePercent()
    }

    class PercentLabelView(context: Context): ComponentView(context)
    {
        var percent: Float = 0f

        val label = AutosizeTextView(context)

        override fun onFirstAttach()
        {
            markTransparent()
            width = 38.0f
            height = 38.0f
            label.height = 38.0f
            label.width = 38.0f
            label.textFormat = OfferItemView.highlightFormat
            label.text = "0%"
            addChild(label)
        }

        override fun onChildrenUpdate()
        {
            alignment.centerVertically(this, label)
            alignment.centerHorizontally(this, label)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
        {
            graphics.drawOval(rect, ThemePresets.PresetFrost0)
        }

        fun animatePercent()
        {
            // The reference starts at 0, so the start value equals the old percent whether or not
            // it was zero.
            val animStartPercent = Ref.FloatRef()
            if (percent != 0.0f)
            {
                animStartPercent.element = percent
            }
            createTween(
                set = {
                    // An infinite ratio (full value of zero) is shown as 0%
                    if (it == Float.POSITIVE_INFINITY)
                    {
                        label.text = "0%"
                    }
                    else
                    {
                        // Rounds to the nearest whole percent, e.g. 0.256 becomes 25.6 and shows
                        // "26%". A NaN ratio converts to 0 here and also shows "0%".
                        val percentInt = round(it * 100).toInt()
                        label.text = "$percentInt%"
                    }
                },
                from = { animStartPercent.element },
                to = { percent },
                seconds = 0.4f,
                ease = Easing.easeOutFunction,
                delay = 0.1f
            )
        }
    }

    class CircularProgressView(context: Context) : ComponentView(context)
    {
        var progress: Float = 0f

        var sweep: Float = 0f

        fun animateProgress()
        {
            val animStartPercent = Ref.FloatRef()
            if (progress != 0.0f)
            {
                animStartPercent.element = progress
            }
            createTween(
                set = {
                    sweep = it
                    markGraphicsInvalidated()
                },
                from = { animStartPercent.element },
                to = { progress },
                seconds = 0.4f,
                ease = Easing.easeOutFunction,
                delay = 0.1f
            )
        }

        override fun onFirstAttach()
        {
            markTransparent()
            width = 50.0f
            height = 50.0f
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
        {
            // A progress of 0.25 sweeps 90 degrees, measured from a start angle of 270 degrees.
            val sweepDegrees = sweep * 360
            graphics.drawArc(rect, ThemePresets.PresetMoss2, 270f, sweepDegrees, false)
        }
    }
}

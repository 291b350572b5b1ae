/*
 * Shows one line of text, styled and filled from the stem's data, and sets up a fade-in for it.
 * Each child layout pass turns the font size, weight, colour and letter spacing strings, or their
 * defaults, into a text style. First attach sizes the view and the label to full width, registers
 * a metrics observer that sets a vertical stack, and builds the alpha animation.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack

class StemTextView(context: Context) : LayoutView(context), StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again returns early, so the view is not added twice as a
            // delegate.
            if (value == field) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    private var interpolator: (Float) -> Float = Easing.easeInOutFunction
    private var animation: AnimationGroup? = null
    private val label: SingleLineTextView = SingleLineTextView(context)
    /**
     * Used as both the group's duration and the tween's duration, in seconds.
     */
    private var fraction: Float = 0.5f

    override fun onLayoutChildren() {
        // Without a stem, the label's style and text are left as they are.
        val stem = stem ?: return
        label.textFormat = TextStyleFactory.createTextStyle(
            stem.stemData.getString(ComponentRegistry.fontSize) ?: "11",
            stem.stemData.getString(ComponentRegistry.fontWeight) ?: "0",
            stem.stemData.getString(ComponentRegistry.fontColor) ?: "fafafa",
            stem.stemData.getString(ComponentRegistry.letterSpacing) ?: "0"
        )
        label.text = stem.stemData.getString(ComponentRegistry.labelText)
    }

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullPercentWidth()
        label.percentWidth = ScreenMetrics.fullPercentWidth()
        UiState.registerObserver(this) { metrics ->
            layout = if (metrics.width > 375f) {
                verticalStack(topMargin = 5f, bottomMargin = 2f)
            } else {
                verticalStack(topMargin = 5f, bottomMargin = 2f)
            }
        }
        // Starts hidden; the tween below moves alpha from 0 to 1 over fraction seconds, with a
        // delay of 2.8.
        label.alpha = 0f
        label.autosizeToTextHeight = true
        addChild(label)

        // Fades the label in
        animation = AnimationGroup(ease = interpolator, seconds = fraction,
            list = arrayOf(createTween({ value ->
                label.alpha = value
            }, from = { 0f }, to = { 1f }, seconds = fraction, delay = 2.8f))
        )
    }

    override fun onStemDetached() { }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}

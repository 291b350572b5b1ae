/*
 * Shows one line of text from the bound stem's data, fades it in after a delay and restyles it
 * whenever viewport metrics arrive. Setting stem moves the delegate registration from the old stem
 * to the new one. onFirstAttach then reads the text, registers a UiState observer and builds the
 * fade, so a stem must be bound before first attach. The observer is unregistered when the view
 * leaves the window.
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
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.createTween

class InfoPanel(context: Context) : LayoutView(context), StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again does nothing, so the delegate is not removed and
            // re-added.
            if (value == field) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    private var label = SingleLineTextView(context)
    private var animation: AnimationGroup? = null
    private var duration = 0.5f
    private var easing: (Float) -> Float = Easing.easeInOutFunction

    override fun onFirstAttach() {
        // With no stem bound, this returns before the observer is registered, the label is added
        // or the animation is built.
        val s = stem ?: return
        percentWidth = ScreenMetrics.getPercentWidth()
        label.percentWidth = ScreenMetrics.getPercentWidth()
        UiState.registerObserver(this) { metrics ->
            updateLayoutAndTextFormat(s, metrics)
        }

        // The label starts fully transparent; the tween below takes alpha from 0 to 1 over
        // duration, after a delay of 2.
        label.alpha = 0f
        label.autosizeToTextHeight = true

        // Text missing from the stem data is passed to the label as is, with no default.
        label.text = s.stemData.getString(ComponentRegistry.text)
        this.addChild(label)

        // Fades the label in from transparent to opaque
        animation = AnimationGroup(
            easing, duration,
            list = arrayOf(
                createTween(
                    { value -> label.alpha = value },
                    { 0f },
                    { 1f },
                    duration, delay = 2f
                )
            )
        )
    }

    private fun updateLayoutAndTextFormat(s: TopicStem, metrics: ViewportMetrics) {
        // Only widths above 375 get the top margin and the regular font size, defaulting to "18".
        // A width of exactly 375 takes the compact branch: compact size, else regular size, else
        // "16".
        if (metrics.width > 375f) {
            layout = verticalStack(topMargin = 1f, bottomMargin = 3f)
            label.textFormat = (
                TextStyleFactory.createTextStyle(
                    s.stemData
                        .getString(ComponentRegistry.fontSize) ?: "18",
                    s.stemData.getString(ComponentRegistry.textAlpha) ?: "1",
                    s.stemData.getString(ComponentRegistry.fontColor) ?: "ffffff",
                    s.stemData.getString(ComponentRegistry.letterSpacing) ?: "0"
                )
            )
        } else {
            layout = verticalStack(bottomMargin = 3f)
            // Narrow screens prefer the compact font size, falling back to the regular one
            label.textFormat = (
                TextStyleFactory.createTextStyle(
                    s.stemData
                        .getString(ComponentRegistry.compactFontSize)
                        ?: s.stemData
                            .getString(ComponentRegistry.fontSize) ?: "16",
                    s.stemData.getString(ComponentRegistry.textAlpha) ?: "1",
                    s.stemData.getString(ComponentRegistry.fontColor) ?: "ffffff",
                    s.stemData.getString(ComponentRegistry.letterSpacing) ?: "0"
                )
            )
        }
    }

    /**
     * Stem detach needs no cleanup here; the observer is removed only in onDetachedFromWindow.
     */
    override fun onStemDetached() {}

    override fun onDetachedFromWindow() {
        // Unregistering here stops metrics callbacks from restyling a view that has left the
        // window.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}

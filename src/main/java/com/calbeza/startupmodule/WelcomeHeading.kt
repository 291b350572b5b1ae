/*
 * Shows a single-line heading whose text comes from the stem's display-text entry and whose style
 * follows the current viewport width. On first attach it registers a UiState observer that
 * restyles the heading on each metrics update. It also hides the text, adds the text view and
 * builds an animation group from two tweens. The first tween keeps the alpha at zero and requests
 * a refresh when it completes. The second fades the alpha from zero to one. The stem setter moves
 * this view's delegate registration from the old stem to the new one, and detaching removes the
 * UiState observer.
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
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack

/**
 * Welcome heading whose text stays hidden for a first animation step and is then faded in.
 */
class WelcomeHeading(context: Context) : LayoutView(context), StemObserver {

    /**
     * These bounds serve as the from/to values of both tweens. The hold tween uses the minimum for
     * both ends, so it changes nothing visible.
     */
    companion object {
        private const val MIN_OPACITY = 0.0f
        private const val MAX_OPACITY = 1.0f
    }

    private val textView = SingleLineTextView(context)
    private var animation: AnimationGroup? = null
    /**
     * Used as the delay of both tweens and also handed to the AnimationGroup.
     */
    private var ratio: Float = 0.5f
    /**
     * Easing function passed as the first argument of the AnimationGroup.
     */
    private var widthScale: (Float) -> Float = Easing.easeInOutFunction

    override var stem: TopicStem? = null
        set(value) {
            // Setting the same stem again returns early, so this view is not removed from that
            // stem and added back. Otherwise it leaves the old stem's delegates before joining the
            // new one.
            if (value == field) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }


    override fun onFirstAttach() {
        // Without a stem nothing is built: no observer, no child and no animation.
        val stem = this.stem ?: return
        setPercentWidth(ScreenMetrics.fullWidthPercent())
        // The callback restyles the text on every metrics update until the observer is
        // unregistered on detach.
        UiState.registerObserver(this) {
            applyTextFormat(this, stem, it)
        }

        // The text starts fully transparent, so it stays hidden until the fade-in tween raises the
        // alpha.
        applyFadeAmount(this, 0f)
        textView.autosizeToTextHeight = true
        textView.text = stem.stemData[ComponentRegistry.displayText]

        addChild(textView)

        // Keeps the text hidden for the first step of the animation
        val holdTween = createTween(
            set = { applyFadeAmount(this, it) },
            from = { MIN_OPACITY },
            to = { MIN_OPACITY },
            seconds = 1f,
            delay = ratio
        )

        // When the hold step ends, the heading asks to be redrawn through onInvalidated.
        holdTween.onComplete {
            requestRefresh(this)
        }

        val fadeInTween = createTween(
            set = { applyFade(this, it) },
            from = { MIN_OPACITY },
            to = { MAX_OPACITY },
            seconds = 2f,
            delay = ratio
        )

        // Both tweens use the same delay, and they are listed hold first, then fade-in.
        animation = AnimationGroup(widthScale, ratio, list = arrayOf(holdTween, fadeInTween))
    }


    /**
     * Alpha setter used by the fade-in tween.
     */
    private fun applyFade(heading: WelcomeHeading, opacity: Float) {
        heading.textView.alpha = opacity
    }

    private fun requestRefresh(heading: WelcomeHeading) {
        heading.onInvalidated()
    }

    /**
     * Alpha setter used for the initial hidden state and by the hold tween.
     */
    private fun applyFadeAmount(heading: WelcomeHeading, opacity: Float) {
        heading.textView.alpha = opacity
    }

    /**
     * Applies layout padding and text format based on the current view width.
     */
    private fun applyTextFormat(heading: WelcomeHeading, stem: TopicStem, metrics: ViewportMetrics) {
        // The width picks the margins and font source, for example 400 gives top margin 5 and
        // bottom margin 10, exactly 375 gives bottom margin 10 only, and 320 gives bottom margin 5
        // with the compact font size.
        val width = metrics.width
        val textView = heading.textView
        textView.setPercentWidth(ScreenMetrics.fullWidthPercent())

        val stemData = stem.stemData

        when {
            width > 375 -> {
                heading.layout = verticalStack(topMargin = 5f, bottomMargin = 10f)

                // Missing entries fall back to size "25", weight "1", colour "ffffff" and spacing
                // "0". The letter-spacing value is passed as alignStr.
                val fontSizeText = stemData[ComponentRegistry.fontSize] ?: "25"
                val fontWeightStem = stemData[ComponentRegistry.fontWeight] ?: "1"
                val textColorInt = stemData[ComponentRegistry.textColor] ?: "ffffff"
                val letterSpacingStem = stemData[ComponentRegistry.letterSpacing] ?: "0"

                textView.textFormat = (
                    TextStyleFactory.createTextStyle(
                        sizeStr = fontSizeText,
                        boldStr = fontWeightStem,
                        colorStr = textColorInt,
                        alignStr = letterSpacingStem
                    )
                )
            }

            width == 375f -> {
                heading.layout = verticalStack(bottomMargin = 10f)

                val fontSizeText = stemData[ComponentRegistry.fontSize] ?: "25"
                val fontWeightStem = stemData[ComponentRegistry.fontWeight] ?: "1"
                val textColorInt = stemData[ComponentRegistry.textColor] ?: "ffffff"
                val letterSpacingStem = stemData[ComponentRegistry.letterSpacing] ?: "0"

                textView.textFormat = (
                    TextStyleFactory.createTextStyle(
                        sizeStr = fontSizeText,
                        boldStr = fontWeightStem,
                        colorStr = textColorInt,
                        alignStr = letterSpacingStem
                    )
                )
            }

            else -> {
                // The compact size is tried first, then the regular size, then "20".
                val fontSizeText = stemData[ComponentRegistry.compactFontSize]
                    ?: stem.stemData[ComponentRegistry.fontSize]
                    ?: "20"

                heading.layout = verticalStack(bottomMargin = 5f)

                val fontWeightStem = stem.stemData[ComponentRegistry.fontWeight] ?: "1"
                val textColorInt = stem.stemData[ComponentRegistry.textColor] ?: "ffffff"
                val letterSpacingStem = stem.stemData[ComponentRegistry.letterSpacing] ?: "0"

                textView.textFormat = (
                    TextStyleFactory.createTextStyle(
                        sizeStr = fontSizeText,
                        boldStr = fontWeightStem,
                        colorStr = textColorInt,
                        alignStr = letterSpacingStem
                    )
                )
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Unregistering before the superclass detach stops metrics callbacks from reaching a
        // detached view.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    override fun onStemDetached() {}
}

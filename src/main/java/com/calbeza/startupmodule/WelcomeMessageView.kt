/*
 * Shows one autosized line of text taken from the stem's display text, styled by viewport width
 * and optionally faded in. onFirstAttach fills the view's width and subscribes to UiState, so
 * updateTextFormat restyles the text on each viewport change. It then adds the text child at alpha
 * 0 and either shows it at once or builds a two-second fade group. needsAnimation must be set
 * before the first attach to have any effect, and the UiState subscription ends when the view
 * leaves the window.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack

class WelcomeMessageView(context: Context) : LayoutView(context), StemObserver {

    /**
     * Read only in onFirstAttach; false makes the text fully opaque at once and builds no
     * animator.
     */
    var needsAnimation: Boolean = true

    override var stem: TopicStem? = null
        set(value) {
            // An equal stem returns early, so the delegate is not removed from and re-added to the
            // same stem.
            if (field == value) return

            field?.removeDelegate(this)
            val set = value
            set?.addDelegate(this)
            field = value
        }

    override fun onStemDetached() {
    }

    override fun onFirstAttach() {
        val stem = stem ?: return

        percentWidth = ScreenMetrics.fullWidth
        textView.percentWidth = ScreenMetrics.fullWidth

        // The updater captures the stem attached at this point, so a later change to the stem
        // property does not change what it formats.
        UiState.registerObserver(
            observer = this,
            updater = { s: ViewportMetrics ->
                updateTextFormat(this, stem, s)
            }
        )


        // The text starts invisible so that the fade, when used, begins from zero opacity.
        textView.alpha = 0f
        textView.autosizeToTextHeight = true
        textView.text = stem.stemData.getString(ComponentRegistry.displayText)
        addChild(textView)

        if(!needsAnimation){
            textView.alpha = 1f
            return
        }

        animator = AnimationGroup(
            list = arrayOf(
                createTween(
                    set = { value -> setTextAlpha(value, this) },
                    from = { minAlpha() },
                    to = { maxAlpha() },
                    delay = startAlpha,
                    seconds = 2f
                )
            ),
            ease = interpolator,
            delay = startAlpha
        )
    }

    public override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    companion object {
        private fun updateTextFormat(v: WelcomeMessageView, stem: TopicStem, s: ViewportMetrics) {
            // Widths above 375 get a gap of 1 and a default font size of 40; a width of exactly
            // 375 takes the compact branch.
            if (s.width > 375f) {
                v.layout = verticalStack(
                    verticalGap = 1f
                )

                v.textView.textFormat = TextStyleFactory.createTextStyle(
                    stem.stemData.getString(ComponentRegistry.fontSize) ?: "40",
                    stem.stemData.getString(ComponentRegistry.fontWeight) ?: "1",
                    stem.stemData.getString(ComponentRegistry.fontColor) ?: "ffffff",
                    stem.stemData.getString(ComponentRegistry.textAlignment) ?: "0"
                )
            } else {
                v.layout = verticalStack()
                // The compact size prefers smallFontSize, then fontSize, then 30; for example,
                // with only fontSize "36" set, 36 is used.
                val size = stem.stemData.getString(ComponentRegistry.smallFontSize)
                    ?: stem.stemData.getString(ComponentRegistry.fontSize)
                    ?: "30"

                v.textView.textFormat = TextStyleFactory.createTextStyle(
                    size,
                    stem.stemData.getString(ComponentRegistry.fontWeight) ?: "1",
                    stem.stemData.getString(ComponentRegistry.fontColor) ?: "ffffff",
                    stem.stemData.getString(ComponentRegistry.textAlignment) ?: "0"
                )
            }
        }

        private fun setTextAlpha(value : Float, v: WelcomeMessageView) { applyAlpha(v,value) }
        private fun applyAlpha(v: WelcomeMessageView ,value : Float) { v.textView.alpha = value}
        private fun minAlpha() = 0f
        private fun maxAlpha() = 1f
    }

    //region alpha animation
    private var startAlpha = 0.5f
    private var interpolator = Easing.easeInOutFunction
    private var animator : AnimationGroup? = null

    //endregion


    //region Components
    private var textView: AutosizeTextView = AutosizeTextView(context)
    //endregion
}

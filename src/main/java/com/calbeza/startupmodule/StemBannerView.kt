/*
 * Shows one line of text taken from a TopicStem's data and sets up a fade animation for it.
 * Assigning stem moves this view's delegate registration from the old stem to the new one. Once
 * the view is first attached, it reads the stem and registers a UiState observer whose callback
 * restyles the label from the screen metrics. The view unregisters that observer when it leaves
 * the window.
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
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase

class StemBannerView(context: Context) : LayoutView(context), StemObserver {

    private var label = SingleLineTextView(context)
    private var animationGroup: AnimationGroup? = null

    override var stem: TopicStem? = null
        set(value) {
            // The equality check keeps a repeated assignment from adding this view as a delegate
            // twice. Removing the old stem's delegate first means only the current stem calls back
            // into this view.
            if (value != field) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }
        }

    /**
     * Serves as the duration in seconds of both tweens and of the animation group.
     */
    private var ratio = 0.5f
    private var curve = defaultEase

    override fun onFirstAttach() {
        // If no stem is set before the first attach, the view sets up no label, observer or
        // animation.
        val topicStem = stem ?: return
        this.percentWidth = ScreenMetrics.percentWidth()
        label.percentWidth = ScreenMetrics.percentWidth()
        UiState.registerObserver(this) { metrics ->
            val data = topicStem.stemData
            // Wider screens use the regular font size; narrower ones prefer the compact size.
            if (metrics.width > 375.0f) {
                // A key missing from the stem data falls back to the literal default beside it.
                val sFontSize = data.getString(ComponentRegistry.FONT_SIZE) ?: "17"
                val sFontWeight = data.getString(ComponentRegistry.FONT_WEIGHT) ?: "0"
                val sTextColor = data.getString(ComponentRegistry.TEXT_COLOR) ?: "fafafa"
                val sTextCase = data.getString(ComponentRegistry.TEXT_CASE) ?: "0"
                label.textFormat = TextStyleFactory.createTextStyle(sFontSize, sFontWeight, sTextColor, sTextCase)
            } else {
                // A width of exactly 375.0 fails the strict comparison and takes this compact
                // branch. It tries COMPACT_FONT_SIZE, then FONT_SIZE, then "14".
                val sFontSize = data.getString(ComponentRegistry.COMPACT_FONT_SIZE)
                    ?: data.getString(ComponentRegistry.FONT_SIZE)
                    ?: "14"
                val sFontWeight = data.getString(ComponentRegistry.FONT_WEIGHT) ?: "0"
                val sTextColor = data.getString(ComponentRegistry.TEXT_COLOR) ?: "fafafa"
                val sTextCase = data.getString(ComponentRegistry.TEXT_CASE) ?: "0"
                label.textFormat = TextStyleFactory.createTextStyle(sFontSize, sFontWeight, sTextColor, sTextCase)
            }
            layout = verticalStack(verticalGap = 5.0f, topMargin = 10.0f, bottomMargin = 10.0f)
        }
        // The label starts hidden. The second tween fades it to 1 after a 2.8 second delay.
        label.alpha = 0.0f
        label.autosizeToTextHeight = true
        label.text = topicStem.stemData.getString(ComponentRegistry.TEXT)
        addChild(label)
        val tween = createTween(
            { label.alpha = it },
            from = { 0.0f },
            to = { 0.0f },
            seconds = ratio,
            delay = 1.0f
        )
        // The first tween ends after its 1.0 second delay plus 0.5 seconds, and then detachStem is
        // called.
        tween.onComplete { detachStem() }
        animationGroup = AnimationGroup(
            ease = curve,
            seconds = ratio,
            list = arrayOf(
                tween,
                createTween(
                    { label.alpha = it },
                    from = { 0.0f },
                    to = { 1.0f },
                    seconds = this.ratio,
                    delay = 2.8f
                )
            )
        )
    }

    override fun onStemDetached() {}

    override fun onDetachedFromWindow() {
        // Unregistering before super stops the metrics callback from restyling a detached view.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}

/*
 * Shows a tappable link row for a topic stem. On first attach, if a stem is set, it stacks a
 * full-width StemTextView bound to that stem. It registers with UiState so the text is resized
 * whenever the viewport changes, and it routes taps to its StemTapListener. It unregisters when
 * detached from the window. The show, hide and reset hooks do nothing.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

class LinkStemCard(context: Context) :
    LayoutView(context), StemObserver, AnimatedVisibility {

    override var stem: TopicStem? = null

    var linkText = StemTextView(context)
    /**
     * Held strongly; with no delegate, taps are dropped.
     */
    var delegate: StemTapListener? = null

    override fun onFirstAttach() {
        // Without a stem the card stays empty, and no observer or tap handler is registered.
        val stem = stem ?: return
        val card = this

        // React to screen size changes (text sizing)
        UiState.registerObserver(this) {
            applyTextFormat(card, it)
        }

        // Stack vertically
        layout = verticalStack(topMargin = 11f)
        percentWidth = ScreenMetrics.fullPercent

        linkText.stem = stem
        linkText.percentWidth = ScreenMetrics.fullPercent

        // tap handler for delegate notification
        tapHandler = { tap -> notifyDelegate(card, stem, tap) }

        addChild(linkText)
    }

    override val visibilityMode = PopupManager.PopupPosition.None

    override fun show() {}
    override fun hide() {}
    fun resetVisibility() {}

    override fun onReset() {}

    override fun onDetachedFromWindow() {
        // Unregistering stops resize callbacks from reaching a view that is no longer shown.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    companion object {
        private fun applyTextFormat(card: LinkStemCard, vp: ViewportMetrics) {
            // Wider viewports get smaller, shorter text. At width 1024 the font is 12 with height
            // 38. At width 768, or exactly 950, the font is 15 with height 44.
            if (vp.width > 950f) {
                card.linkText.height = 38f
                card.linkText.textFormat = TextStyle(
                    FontCache.Default(12f),
                    ThemePresets.PresetSlate5,
                    Gravity.center,
                    lineSpacing = 3f
                )
            } else {
                card.linkText.height = 44f
                card.linkText.textFormat = TextStyle(
                    FontCache.Default(15f),
                    ThemePresets.PresetSlate5,
                    Gravity.center,
                    lineSpacing = 3f
                )
            }
        }

        private fun notifyDelegate(card: LinkStemCard, stem: TopicStem, tap: Tap) {
            card.delegate?.onStemTapped(stem)
        }
    }
}

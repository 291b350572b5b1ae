/*
 * Builds a full-width block for a completed offer: an icon followed by a centred navy caption in a
 * vertical stack with 10 units above and 5 between and below. The caption's text is chosen by the
 * OfferCompleted order id, and it gets this view's stem as it stands at first attach.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle

internal class OfferCompletedView(context: Context) : LayoutView(context), StemObserver {
    override var stem: TopicStem? = null

    private var offerText = OfferTextView(context)
    private var iconView = CheckmarkIcon(context)

    override fun onFirstAttach() {
        layout = verticalStack(verticalMargin = 5f, bottomMargin = 5f, topMargin = 10f)
        percentWidth = ScreenMetrics.fullWidth

        offerText.textFormat = TextStyle(FontCache.Default(13f), ThemePresets.PresetDarkNavy0, Gravity.center)
        offerText.autosizeToTextHeight = true
        offerText.autosizeToTextWidth = true
        offerText.stem = stem
        offerText.offerTextOrder = ReferralLabel.OfferCompleted.orderId

        // Added before the caption, so it comes first in the stack.
        addChild(iconView)
        addChild(offerText)
    }

    override fun onStemDetached() {}
}

/*
 * A row for a completed offer: a checkmark badge followed by centred offer text, laid out
 * horizontally across the full screen width. The text view gets the row's stem when the row first
 * attaches. The height setter triggers a child update only when the height really changes.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

internal class OfferCompletedItem(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    private var offerText = OfferTextView(context)
    private val badge = CheckmarkIcon(context)

    override fun onFirstAttach() {
        layout = createHorizontalLayout(10f, 15f, 10f)
        percentWidth = ScreenMetrics.fullWidth

        // The stem is copied only here. Because stem has no setter, a later assignment does not
        // reach offerText.
        offerText.stem = stem
        offerText.textFormat = TextStyle(FontCache.Default(13f), ThemePresets.PresetDarkNavy0, Gravity.center)
        offerText.autosizeToTextHeight = true
        offerText.autosizeToTextWidth = true
        offerText.offerTextOrder = OfferTextOrder.OfferCompleted.orderId

        // The badge is added first, so it comes before the text in the horizontal layout.
        addChild(badge)
        addChild(offerText)
    }

    fun onStemReady() {}

    override var height: Float
    get() {
        return super.height
    }

    set(newHeight) {
        // Skipping equal heights avoids needless child updates.
        if (super.height != newHeight) {
            super.height = newHeight
            requestChildUpdate()
        }
    }
}

/*
 * Shows an earned-amount row: a rose caption from an OfferTextView chosen by the AmountEarned
 * order id, stacked over a bold value bound to the stem's earned-amount attribute. The value
 * passes through formatStemValue, which rebuilds it from the stem with the user's decimal
 * separator before currency formatting.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.CurrencyFormatter

/**
 * Row containing the "Amount Earned" label followed by the stem-bound amount.
 *
 * The amount is formatted via [CurrencyFormatter] using the configured decimal separator.
 */
internal class AmountEarnedView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    private var amountText = OfferTextView(context)
    private var stemText = StemTextView(context)

    override fun onFirstAttach() {
        layout = verticalStack(verticalMargin = 10f)

        amountText.autosizeToTextHeight = true
        amountText.autosizeToTextWidth = true
        amountText.textFormat = TextStyle(FontCache.Default(13f), ThemePresets.PresetRose0, Gravity.left)
        // Copied once here, so the caption gets whatever stem is set when this view first
        // attaches.
        amountText.stem = this.stem
        amountText.offerTextOrder = ReferralLabel.AmountEarned.orderId

        stemText.autosizeToTextHeight = true
        stemText.autosizeToTextWidth = true
        stemText.textFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetBlack50Fourth, Gravity.left)
        stemText.stemAttributeName = ComponentRegistry.earnedAmount
        // The text handed in by the StemTextView is ignored by formatStemValue.
        stemText.transformBy = { s -> formatStemValue(s) }

        addChild(amountText)
        addChild(stemText)
    }

    override fun onStemDetached() {}

    // The displayed value is always read from the stem, not from the transformed text.
    private fun formatStemValue(raw: String): String {
        // Read on every transform, so a change to the user's separator takes effect the next time
        // the value is formatted.
        val sym = GlobalState.user.decimalSeparator()
        // Falls back to "0" when there is no stem or the attribute is absent, so the formatter
        // always gets a value.
        val objCurrencyString = stem?.stemData?.getString(ComponentRegistry.earnedAmount) ?: "0"
        return CurrencyFormatter.formatCurrency(CurrencyFormatter.normalizeDecimal(sym, objCurrencyString))
    }
}

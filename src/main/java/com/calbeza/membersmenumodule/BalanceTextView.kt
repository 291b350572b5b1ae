package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.CurrencyFormatter
import app.theme.ThemePresets

/**
 * Shows the stem's balance and a second amount, both formatted with the current decimal separator.
 * The texts are rebuilt on the next layout after the balance or the second amount changes.
 */
internal class BalanceTextView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    /**
     * Starts true so that the first layout fills both texts before any stem update arrives.
     */
    private var needsTextUpdate: Boolean = true

    // Child views
    private var amountText = AutosizeTextView(context)
    private var currencyText = RightAlignedLabel(context)

    override fun onFirstAttach() {
        val amountHeight = 14f

        height = amountHeight
        percentWidth = ScreenMetrics.fullWidthPercent()

        amountText.autosizeToTextWidth = true
        amountText.autosizeToTextHeight = true
        amountText.textFormat = TextStyle(FontCache.getSized(11f), ThemePresets.PresetBlack50Fourth, Gravity.left)
        addChild(amountText)

        addChild(currencyText)
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Only updates that carry the balance or the second amount trigger a rebuild.
        if (updateData.getString(ComponentRegistry.AttributeKey.balanceKey()) != null || updateData.getString(ComponentRegistry.AttributeKey.secondAmountKey()) != null) {
            needsTextUpdate = true
            // The texts are rebuilt during layout, so several updates before the next layout cost
            // a single rebuild.
            markLayoutPending()
        }
    }

    override fun onLayoutChildren() {
        if (needsTextUpdate) {
            // Uses '.' when no decimal separator is set. A missing balance or second amount is
            // shown as "0".
            val decSeparator = GlobalState.getLazyHandlerTwo().decimalSeparator() ?: '.'
            val balanceStr = stem?.stemData?.getString(ComponentRegistry.AttributeKey.balanceKey()) ?: "0"
            amountText.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.normalizeDecimal(decSeparator, balanceStr))

            val sep = GlobalState.getLazyHandlerTwo().decimalSeparator() ?: '.'
            val moneySymbolStr = stem?.stemData?.getString(ComponentRegistry.AttributeKey.secondAmountKey()) ?: "0"
            currencyText.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.normalizeDecimal(sep, moneySymbolStr))

            // Cleared only after both texts are set, so the next layout does no work until another
            // balance or second-amount update.
            needsTextUpdate = false
        }
    }

    override fun onStemDetached() {}
}

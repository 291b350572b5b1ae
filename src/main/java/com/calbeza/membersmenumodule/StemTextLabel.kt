/*
 * Bold, 14-point, word-wrapped label that shows the bound stem's text string. The [max_amount] and
 * [qualified_amount] placeholders are replaced by maxAmount and qualifiedAmount, formatted as
 * currency. The text is formatted again when the stem is set, on first attach and on each stem
 * update.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.CurrencyFormatter
import app.theme.ThemePresets

internal class StemTextLabel(context: Context) : OffersTextView(context) {

    private var boundStem: TopicStem? = null
    internal var maxAmount = ""
    internal var qualifiedAmount = ""

    /**
     * A stem with no text string is still stored, but the current text stays unchanged.
     */
    override var stem: TopicStem?
        get() = boundStem
        set(value) {
            boundStem = value
            value?.stemData?.getString(ComponentRegistry.textKey)?.let {
                text = formatAmounts(it)
                requestChildUpdate()
            }
        }

    override fun onFirstAttach() {
        // With no stem or no text, attach returns before super.onFirstAttach, and no style is
        // applied.
        val stem = boundStem ?: return
        val text = stem.stemData.getString(ComponentRegistry.textKey) ?: return
        super.onFirstAttach()
        textFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetZinc0, Gravity.left, LineBreakMode.byWordWrapping, 1.4285715f)
        autosizeToTextHeight = true
        percentWidth = ScreenMetrics.fullWidth
        this.text = formatAmounts(text)
        requestChildUpdate()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        stem.stemData.getString(ComponentRegistry.textKey)?.let {
            text = formatAmounts(it)
            requestChildUpdate()
        }
    }

    /**
     * String.replace swaps every occurrence of each placeholder; changing maxAmount or
     * qualifiedAmount on its own does not reformat text that is already shown.
     */
    internal fun formatAmounts(text: String): String = text
            .replace("[max_amount]", CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(maxAmount)))
            .replace("[qualified_amount]", CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(qualifiedAmount)))
}

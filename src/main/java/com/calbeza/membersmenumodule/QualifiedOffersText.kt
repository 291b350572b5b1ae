/*
 * Shows an offers sentence in wrapped 12-point text, with the [max_amount] and [qualified_amount]
 * placeholders replaced by currency-formatted maxAmount and qualifiedAmount. Text arrives by
 * direct assignment of offersText or from the stem's data under textAttribute, and every path runs
 * through formatOffersText. The amounts are read only when formatting runs, so they must be set
 * before the text or stem for the output to include them.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.CurrencyFormatter
import app.theme.ThemePresets

internal class QualifiedOffersText(context: Context) : OffersTextItem(context) {
    private var offersTextValue: String? = null

    /**
     * Raw amount strings, formatted only inside formatOffersText at the moment text is set; later
     * changes don't update text already shown.
     */
    var maxAmount = ""
    var qualifiedAmount = ""

    override fun onFirstAttach() {
        super.onFirstAttach()
        paddingTop = 4f

        textFormat = TextStyle(FontCache.getSized(12f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)
        autosizeToTextHeight = true
        percentWidth = ScreenMetrics.defaultPercentWidth()
    }

    override var offersText: String?
        get() = offersTextValue
        set(value) {
            offersTextValue = value
            // A null value is stored, but the setter returns before touching text, so the previous
            // text stays shown.
            text = formatOffersText(value ?: return)
        }

    override var stem: TopicStem? = null
        set(value) {
            field = value
            value?.stemData?.getString(textAttribute)?.let {
                text = formatOffersText(it)
                requestChildUpdate()
            }
        }

    override var textAttribute: ComponentRegistry = ComponentRegistry.text
        set(value) {
            field = value
            stem?.let {
                it.stemData.getString(textAttribute)?.let {
                    text = formatOffersText(it)
                    requestChildUpdate()
                }
            }
        }

    /**
     * Each \r\n\r\n blank-line break becomes one space and outer whitespace is trimmed, so two
     * paragraphs join into one line; an input with no placeholders is only joined and trimmed.
     */
    fun formatOffersText(inputText: String) = inputText
        .replace("[max_amount]", CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(maxAmount)))
        .replace("[qualified_amount]", CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(qualifiedAmount)))
        .replace("\r\n\r\n", " ").trim()
}

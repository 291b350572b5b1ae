/*
 * Builds display text from offersText in this order: an optional transform, time-token formatting,
 * currency formatting of amounts tagged "[ISO]", and finally each "~" turned into a blank line.
 * refresh writes the result to text and runs again whenever a user integer property changes.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.util.CurrencyFormatter

interface OffersTextDisplay: UserPropertyListener, OffersTextHolder {

    fun refresh() {
        // When offersText is null, text keeps its previous value.
        text = (offersText ?: return).let {
            transformBy?.invoke(it) ?: it
        }.formatTimeTokens().let(this::formatText).replace("~", "\n\n")
    }

    var transformBy: ((String) -> String)?

    var text: String?

    /**
     * Replaces every "<amount> [ISO]" token in the paragraph with the formatted currency amount.
     */
    fun formatText(paragraph: String): String {
        val isoRegex = Regex("\\d*\\.?\\d+\\s\\[{1}ISO\\]{1}")
        var range = isoRegex.find(paragraph)?.range
        var ret = paragraph
        while (range != null){
            val element = ret.substring(range)
            val numberRange = Regex("\\d*\\.?\\d+").find(element)?.range ?: return ret
            val number = element.substring(numberRange)
            // For example, "5 [ISO]" is replaced by the signed, grouped currency string for "5".
            // The next search then restarts from the beginning of the updated text.
            ret = ret.replaceRange(range, CurrencyFormatter.formatWithSign(CurrencyFormatter.formatGrouped(number)) )
            val newRange = isoRegex.find(ret)?.range
            // Stop if the replacement left the same match in place
            if (newRange == range)
                break
            range = newRange
        }
        return ret
    }

    override fun onUserIntValueChanged(user: User, newValue: Int){ refresh() }
}

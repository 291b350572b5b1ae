package com.calbeza.openaccountmodule

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.TextStyle

/**
 * A TextView that has support for internal links
 * indicated by \x01 wrappers around subsets of the text.
 */
class LinkTextView(context: Context) : SingleLineTextView(context) {

    /** Optional function to convert the text before links are detected. */
    var transformBy: ((String) -> String)? = null

    /** Alternate text format applied over link ranges when set. */
    var altTextFormat: TextStyle? = null

    /**
     * Ranges index the transformed text and include both markers; for example, "a\x01b\x01" yields
     * 1..4.
     */
    var linkRanges: Array<IntRange> = emptyArray()

    private var plainText: String? = null

    override fun onLayoutChildren() {
        if (textChanged) {
            textChanged = false
            // Spans are rebuilt only when the text changed since the last layout.
            label.text = attributes
        }
        super.onLayoutChildren()
    }

    val attributes: SpannableStringBuilder
        get() {
            val ssb = SpannableStringBuilder(text)
            val primaryFont = textFormat?.font ?: TermsCheckboxField.getTextFormat().font
            val styleInt = primaryFont.style
            val colorInt = (textFormat?.color ?: TermsCheckboxField.getTextFormat().color).argb

            val altFont = altTextFormat?.font ?: TermsCheckboxField.getAltTextFormat().font
            val altStyleInt = altFont.style
            val altColorInt = (altTextFormat?.color ?: TermsCheckboxField.getAltTextFormat().color).argb

            // First, we apply the default textFormat.
            linkRanges.forEach {
                // Each span covers first until last of the range, with both ends exclusive.
                ssb.setSpan(StyleSpan(styleInt), it.first, it.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(ForegroundColorSpan(colorInt), it.first, it.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Then applying the altTextFormat ones over top.
            if (altTextFormat != null) {
                linkRanges.forEach {
                    ssb.setSpan(ForegroundColorSpan(altColorInt), it.first, it.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(StyleSpan(altStyleInt), it.first, it.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            return ssb
        }

    override var text: String?
        get() = plainText
        set(value) {
            // Ranges are cleared first so a new value never keeps stale ranges.
            linkRanges = emptyArray()

            // Apply transformer step
            val transformedValue = transformBy?.let { it(value ?: "") } ?: value

            val delimitedTokens = transformedValue?.split("\u0001")

            // if there are no delimiters (only 1 result after split). we can just use the text as is.
            if (delimitedTokens != null && delimitedTokens.count() == 1) {
                plainText = transformedValue
                super.text = transformedValue
                return
            }

            // figure out the ranges to color.
            var newValue: String = transformedValue ?: return
            delimitedTokens?.forEach { token ->
                val pattern = "\u0001$token\u0001"
                val index = transformedValue.indexOf(pattern)
                // Removing the pattern from newValue stops a repeated token adding a second range;
                // index is always the first occurrence.
                if (index > -1 && newValue.contains(pattern)) {
                    linkRanges += index..index + pattern.count()
                    newValue = newValue.replace(pattern, "")
                }
            }

            plainText = transformedValue
            // The shown text still contains the delimiters.
            super.text = transformedValue
        }
}

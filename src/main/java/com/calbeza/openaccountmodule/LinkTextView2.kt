/*
 * Shows text with tappable links. Callers set linkLookup, where each entry gives the link text, a
 * target string and an optional popup, and then set text containing "{0}", "{1}" placeholders. The
 * text setter swaps each placeholder for its marked link text and works out where each link lands
 * once the markers are stripped. It then registers one tap handler per range. A tap opens either a
 * popup or the browser, and getAttributes styles the same ranges.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TextStyle

class LinkTextView2(context: Context) : AttributedTextField(context) {
    companion object {
        // Replaces each "{index}" placeholder with the link text wrapped in \u0001 markers
        private fun replacePlaceholders(lookup: List<Triple<String, String, AnimatedVisibility?>>, text: String): String {
            var s = text
            lookup.forEachIndexed { index, link ->
                val id = "{$index}"
                s = s.replace(id, "\u0001${link.first}\u0001")
            }
            return s
        }

        /**
         * Targets containing "showModal" (case-sensitive) open the entry's popup under the current
         * OpenAccountView2 instance, and nothing happens if either of those is null. Any other
         * target is opened in the browser.
         */
        private fun onLinkClicked(sender: LinkTextView2, index: Int) {
            if (sender.linkLookup[index].second.contains("showModal", false)) {
                val popup = sender.linkLookup[index].third
                if (popup != null) {
                    OpenAccountView2.instance?.let { holder ->
                        PopupManager.addPopup(popup, sentRoot = holder)
                    }
                }
            } else {
                AppNavigationManager.openInBrowser(sender.context, sender.linkLookup[index].second)
            }
        }
    }

    override var text: String?
        get() = super.text
        set(value) {
            if (linkLookup.isNotEmpty()) {
                linkRanges = arrayOf()
                // Null text becomes an empty string when a transform is set. Without a transform,
                // null leaves the view unchanged.
                var innerText: String = transformBy?.invoke(value ?: "") ?: value ?: return
                var processedText = innerText

                // Every earlier link drops two \u0001 markers, shifting later positions by two
                var processedCount = 0
                this.linkLookup.forEach {
                    val t = it.first
                    val rawIndex = innerText.indexOf("$t\u0001", 0, false)
                    val startIndex = rawIndex - (innerText.take(rawIndex.coerceAtLeast(0)).count { c -> c == '\u0001' } / 2 * 2)
                    if (startIndex > -1) {
                        // processedText loses every copy of a link text once that text is matched,
                        // so a second link with the same text adds no range.
                        if (processedText.contains("$t\u0001", false)) {
                            linkRanges += arrayOf(IntRange(startIndex - 1, startIndex - 1 + "$t\u0001".length))
                            processedText = processedText.replace("$t\u0001", "", false)
                        }
                    }
                    processedCount += 1
                }

                innerText = innerText.replace("\u0001", "", false)

                // A link that got no range makes the counts differ, and the setter then returns
                // with the text and tap handlers unchanged. Equal counts keep each range index
                // equal to its lookup index, which onLinkClicked relies on.
                if (linkRanges.size != linkLookup.size) return
                linkRanges.forEachIndexed { index, it ->
                    addRangeTapHandler(it.first, it.last) { onLinkClicked(this, index) }
                }

                rawText = innerText
                super.text = innerText
            } else {
                rawText = value
                super.text = value
            }
        }

    var transformBy: ((String) -> String)? = null
    var altTextFormat: TextStyle? = null

    var linkRanges: Array<IntRange> = arrayOf()

    /**
     * A non-empty list installs the placeholder transform, while an empty list keeps any earlier
     * transformBy. Set this before text, since ranges are only computed inside the text setter.
     */
    var linkLookup: List<Triple<String, String, AnimatedVisibility?>> = listOf()
        set(value) {
            field = value
            if (value.isNotEmpty())
            {
                transformBy = { replacePlaceholders(value, it) }
            }
        }

    private var rawText: String? = ""

    override fun getAttributes(): SpannableStringBuilder {
        val spannableText = SpannableStringBuilder(text)
        // Values missing from textFormat fall back to the TermsCheckboxField defaults.
        val format = textFormat?.font?.style ?: TermsCheckboxField.getTextFormat().font.style
        val colourFormat = textFormat?.color?.argb ?: TermsCheckboxField.getTextFormat().color.argb

        val altFormat = altTextFormat?.font?.style ?: TermsCheckboxField.getAltTextFormat().font.style
        val altColourFormat = altTextFormat?.color?.argb ?: TermsCheckboxField.getAltTextFormat().color.argb

        linkRanges.forEach {
            val style = StyleSpan(format)
            spannableText.setSpan(style, it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val color = ForegroundColorSpan(colourFormat)
            spannableText.setSpan(color, it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The alt spans are added after the default ones on the same ranges, so they are layered
        // over them.
        if(altTextFormat != null) {
            linkRanges.forEach {
                val color = ForegroundColorSpan(altColourFormat)
                spannableText.setSpan(color, it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val style = StyleSpan(altFormat)
                spannableText.setSpan(style, it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return spannableText
    }
}

package app.dispatch

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.ui.AttributedTextField

/**
 * `AttributedTextField` that turns inline `[text]` markers into bold, coloured,
 * tappable spans that fire [onHyperlinkTapped].
 */
class HyperlinkTextView(context: Context) : AttributedTextField(context) {

    companion object {
        /** Fires [onHyperlinkTapped] of [target]. */
        @JvmStatic
        fun runOnHyperlinkTapped(target: HyperlinkTextView) {
            target.invokeHyperlinkCallback()
        }

        private fun noOpUnit() = Unit
    }

    /** Fired when a hyperlink span is tapped. */
    var onHyperlinkTapped: () -> Unit = ::noOpUnit

    /**
     * Example: "Tap [here] now" becomes "Tap here now" with one range, 4 until 8, covering "here".
     */
    override fun getAttributes(): SpannableStringBuilder {
        val plain = super.getAttributes().toString()
        val builder = StringBuilder()
        val hyperlinks = ArrayList<IntRange>()

        // Copy the text outside `[link]` markers as-is and the marker contents
        // without brackets, recording where each link ends up in the builder.
        val regex = Regex("\\[(.*?)]")
        var lastEnd = 0
        val matches = regex.findAll(plain)
        val matchIterator = matches.iterator()
        while (matchIterator.hasNext()) {
            val match = matchIterator.next()
            val firstIndex = match.range.first
            builder.append(plain.substring(lastEnd, firstIndex))
            val startIndex = builder.length
            builder.append(match.groupValues[1])
            val endIndex = builder.length
            hyperlinks.add(startIndex until endIndex)
            lastEnd = match.range.last + 1
        }
        // lastEnd equals the length when the text ends with a marker, so there is no tail to copy.
        if (lastEnd < plain.length) {
            builder.append(plain.substring(lastEnd))
        }
        val result = SpannableStringBuilder(builder.toString())
        for (range in hyperlinks) {
            val bold = StyleSpan(bodyNatural.font.style)
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. range.last + 1 turns the inclusive range
            // into the exclusive end the span needs.
            result.setSpan(bold, range.first, range.last + 1, 33)
            val color = ForegroundColorSpan(bodyNatural.color.argb)
            result.setSpan(color, range.first, range.last + 1, 33)
            addRangeTapHandler(
                range.first,
                range.last + 1,
                { runOnHyperlinkTapped(this) },
            )
        }
        return result
    }

    private fun invokeHyperlinkCallback() {
        onHyperlinkTapped()
    }
}

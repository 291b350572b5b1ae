package com.calbeza.membersmenumodule

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.util.CurrencyFormatter
import app.theme.ThemePresets

/**
 * Offer text in which each section between a pair of literal `\u0001` markers
 * is shown bold and in the theme's slate grey.
 *
 * The markers are removed when the text is transformed.
 */
class BoldMarkerTextView(
    context: Context
) : OrderedOfferText(context) {

    private var boldRanges: MutableList<IntRange>? = ArrayList()
    override var offersText: String?
        get() {
            val baseText = super.offersText ?: return null

            // Missing stem values fall back to an empty string before formatting.
            val perReferralAmount = stem?.stemData?.getString(ComponentRegistry.perReferralAmount()) ?: ""
            var resultText = baseText.replace("[PerReferralAmount]", CurrencyFormatter.formatWithSign(perReferralAmount))

            val perYearReferralAmount = stem?.stemData?.getString(ComponentRegistry.totalPerYearAmount()) ?: ""
            resultText = resultText.replace("[TotalPerYearAmount]", CurrencyFormatter.formatWithSign(perYearReferralAmount))

            val updateRemaining = stem?.stemData?.getString(ComponentRegistry.referralsRemaining()) ?: ""
            // The remaining count is inserted as it is, without currency formatting.
            resultText = resultText.replace("[ReferralsRemaining]", updateRemaining)

            return resultText
        }
        set(value) {
            // The assigned value is ignored. The text comes from the stem's text attribute split
            // on "~", and offerTextOrder picks the segment: "A~B~C" with order 1 gives "B". An
            // index past the end keeps the previous text.
            val offerTextOrder = offerTextOrder ?: return
            val text = stem?.stemData?.getString(textAttribute) ?:return
            val textOrder = text.split("~")
            if(textOrder.size>offerTextOrder){
                super.offersText = textOrder[offerTextOrder]
            }
        }

    /**
     * Strips the markers and records each bold range for getAttributes.
     */
    override var transformBy: ((String) -> String)? = { str ->
        applyBoldMarkers(str)
    }

    fun getAttributes(): SpannableStringBuilder {
        val finalSpannable = SpannableStringBuilder(text)

        boldRanges?.forEach { range ->
            val boldSpan = StyleSpan(Typeface.DEFAULT_BOLD.style)
            // range.last is used as the exclusive end, matching how endIndex is computed in
            // applyBoldMarkers.
            finalSpannable.setSpan(
                boldSpan,
                range.first,
                range.last,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val colourSpan = ForegroundColorSpan(ThemePresets.PresetSlateGrey0.argb)
            finalSpannable.setSpan(
                colourSpan,
                range.first,
                range.last,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return finalSpannable
    }


    private fun applyBoldMarkers(text: String): String {
        var mutableText = text
        val from = "\\u0001"

        // Set the original text for reference
        this.text = mutableText
        this.boldRanges?.clear()

        // Loop to find and process all pairs of markers
        while (true) {
            val startIndex = mutableText.indexOf(from)
            if (startIndex == -1) {
                break // No more start markers found, exit loop
            }

            // Remove the start marker so the end index refers to the cleaned text
            mutableText = mutableText.replaceFirst(from, "")

            val endIndex = mutableText.indexOf(from)
            if (endIndex == -1) {
                // An unmatched start marker has already been removed, so its text stays plain and
                // later markers are left in place.
                break // No end marker found for the start marker, stop processing
            }

            // We found a valid pair; remove the end marker as well.
            mutableText = mutableText.replaceFirst(from, "")

            // Add the calculated range to our list of bold sections.
            this.boldRanges?.add(IntRange(startIndex, endIndex))
        }

        // --- Return the final, clean string ---
        return mutableText
    }
}

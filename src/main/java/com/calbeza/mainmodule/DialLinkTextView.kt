package com.calbeza.mainmodule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.util.ModuleId
import logging.LogLevel

/*
    A StemLabel that parses the text from the stem looking for the text between the
    marker character (code 1), highlights it, and attaches a tap handler to attempt
    to dial the stem number.
*/
internal class DialLinkTextView(context: Context) : StemLabel(context) {
    /**
     * Rebuilt on every transformBy call; only the first range gets a tap handler.
     */
    private var styleRanges = emptyArray<IntRange>()

    override fun onFirstAttach() {
        moduleName = ModuleId.LoginModule
        super.onFirstAttach()

        setPercentWidth(ScreenMetrics.defaultPercentWidth())

        markTransparent()
        textFormat = TextStyles.exposeButtonStyle()
        autosizeToTextHeight = true
        // The label text comes from the stem's text attribute.
        stemAttributeName = ComponentRegistry.textKey()
    }

    override fun getAttributes(): SpannableStringBuilder {
        val attributes = super.getAttributes()
        styleRanges.forEach { range ->
            attributes.setSpan(
                StyleSpan(TextStyles.exposeFooterStyle().font.style),
                range.first,
                range.last,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            attributes.setSpan(
                ForegroundColorSpan(TextStyles.exposeFooterStyle().color.argb),
                range.first,
                range.last,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return attributes
    }

    // This will parse and assign styles to highlight the span, it will also
    // add a tap handler
    override var transformBy: (String) -> String = applyHighlights@{ newText ->
        this.styleRanges = emptyArray()
        // split where the marker char is
        val parts = newText.split(1.toChar().toString())
        // if there is nothing to match, return the text :D
        if (parts.isEmpty()) {
            return@applyHighlights newText
        }
        text = newText
        // Record the range of each part enclosed in marker characters
        var strippedText = newText
        parts.forEach { it ->
            val pattern = 1.toChar().toString() + it + 1.toChar().toString()
            // The match is checked against strippedText, which already has earlier matched segments
            // removed; the index is taken from newText, where the spans are applied.
            val index = if (strippedText.contains(pattern)) newText.indexOf(pattern) else -1
            if (index > -1) {
                // Prepending puts the last segment found at the front, so with two marked
                // segments, the tap handler goes to the later one.
                styleRanges = arrayOf(index..index + pattern.length) + styleRanges
                strippedText = strippedText.replace(1.toChar().toString() + it + 1.toChar().toString(), "")
            }
        }
        // Add a tap handler for the range (assuming it can be found)
        styleRanges.firstOrNull()?.apply {
            addRangeTapHandler(first, last) { dialStemNumber(context) }
        }
        // The text keeps its marker characters; the segment is marked only by spans.
        return@applyHighlights newText
    }

    // Opens the dialer with the number held on the stem
    private fun dialStemNumber(context: Context) {
        // Does nothing if there is no stem or no phone number.
        stem?.let { stem ->
            stem.stemData.getString(ComponentRegistry.phoneNumberKey())?.apply {

                try {
                    val number: Uri = Uri.parse(this)
                    // ACTION_DIAL opens the dialer prefilled and does not place the call, so no
                    // call permission is needed.
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = number
                    context.startActivity(callIntent)
                } catch (exception: Exception) {
                    // startActivity throws ActivityNotFoundException when no dialer exists; this
                    // is logged instead of crashing.
                    GlobalState.logger.log(
                        message = "LastLoginModal: unable to convert string to URL object",
                        level = LogLevel.ERROR,
                        metaData = mapOf(
                            "Error" to (exception.message ?: ""),
                            "Url" to this
                        )
                    )
                }
            }
        }
    }
}

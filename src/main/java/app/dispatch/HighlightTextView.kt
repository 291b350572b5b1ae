package app.dispatch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.util.ModuleId
import com.calbeza.sportsbook.App

/**
 * StemLabel subclass that highlights sections of its text delimited by \u0001
 * markers with the highlight font style and colour.
 *
 * A highlighted section is tappable and dials the number stored on the stem via Intent.
 */
class HighlightTextView(context: Context) : StemLabel(context) {

    private var highlightRanges: Array<IntRange> = arrayOf()
    /**
     * A backing field lets transformBy be replaced while it defaults to applyHighlights.
     */
    private var _transformBy: (String) -> String = { raw -> applyHighlights(this, raw) }

    override fun getAttributes(): SpannableStringBuilder {
        val builder = super.getAttributes()
        for (range in highlightRanges) {
            val fontSpan = StyleSpan(smallCenteredAlt.font.style)
            builder.setSpan(fontSpan, range.first, range.last, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            val colorSpan = ForegroundColorSpan(smallCenteredAlt.color.argb)
            builder.setSpan(colorSpan, range.first, range.last, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    override var transformBy: (String) -> String
        get() = _transformBy
        set(value) { _transformBy = value }

    override fun onFirstAttach() {
        moduleName = ModuleId.LoginModule
        super.onFirstAttach()
        setPercentWidth(ScreenMetrics.fullWidthPercent())
        markTransparent()
        textFormat = smallWrapped
        autosizeToTextHeight = true

        stemAttributeName = ComponentRegistry.styleKey()
    }

    companion object {
        /**
         * Records the ranges of the \u0001-delimited sections of the text and makes
         * the first recorded range tappable. Returns the text unchanged.
         */
        private fun applyHighlights(p: HighlightTextView, raw: Any): String {
            // Cleared first so ranges from the previous text do not carry over.
            p.highlightRanges = arrayOf()
            val formattedString = raw as String

            val components = formattedString.split("\u0001")
            if (components.isNotEmpty() && components.size != 1) {
                p.text = formattedString
                var sub = formattedString
                // Plain sections are tried too; only those found wrapped in markers in sub add a
                // range. Each match is removed from sub before the next search.
                for (substring in components) {
                    val token = "\u0001$substring\u0001"
                    val startAt = sub.indexOf(token)
                    if (startAt > -1) {
                        // New ranges are prepended, so first() is the most recent match.
                        p.highlightRanges = arrayOf(startAt..startAt + token.length) + p.highlightRanges
                        sub = sub.replace("\u0001$substring\u0001", "")
                    }
                }
                // Only this one range becomes tappable, even when several sections are
                // highlighted.
                val range = p.highlightRanges.first()
                val tapHandler: () -> Unit = { dialNumber(p) }
                p.addRangeTapHandler(range.first, range.last, tapHandler)
            }
            // The markers stay in the returned text.
            return formattedString
        }

        /**
         * Dials the phone number stored on the stem, if there is one.
         */
        private fun dialNumber(p: HighlightTextView) {
            p.stem ?: return
            // ACTION_DIAL opens the dialer with the number; it does not place the call.
            val phone = p.stem!!.stemData.getString(ComponentRegistry.phoneKey()) ?: return
            val num = Uri.parse(phone)
            val context = App.currentActivity
            // With no current activity the tap does nothing.
            context?.startActivity(Intent(Intent.ACTION_DIAL, num))
        }
    }
}

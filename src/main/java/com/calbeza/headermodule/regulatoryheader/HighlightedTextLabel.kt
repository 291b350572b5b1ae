package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import com.calbeza.sportsbook.MainActivity
import app.theme.ThemePresets

class HighlightedTextLabel(context: Context) : StemLabel(context) {

    /**
     * Cleared at the start of each transform, so spans always follow the latest value and old
     * ranges never carry over.
     */
    private val highlightRanges = ArrayList<IntRange>()

    /**
     * The value is returned unchanged, markers included; only the ranges are recorded as a side
     * effect.
     */
    override var transformBy: (String) -> String = { newValue -> regulatoryTextCallback(newValue) }

    // Text wrapped in \u0001 markers is drawn bold in the highlight colour
    private fun regulatoryTextCallback(newValue: String): String {
        text = newValue
        highlightRanges.clear()

        var currentIndex = 0

        val parts = newValue.split("\u0001")

        if(parts.isEmpty())
            return newValue

        for (part in parts) {
            val delimitedPart = "\u0001$part\u0001"
            val startIndex = newValue.indexOf(delimitedPart, currentIndex)
            if (startIndex == -1)
                continue
            val endIndex = startIndex + delimitedPart.length
            // endIndex is one past the closing marker, and getAttributes uses it as the exclusive
            // span end, so the span covers both markers and the text between them.
            val highlightRange = startIndex..endIndex
            highlightRanges.add(highlightRange)
            // Resuming after the match makes a repeated part find a later occurrence instead of
            // the same one.
            currentIndex = startIndex + delimitedPart.length
        }
        return newValue
    }

    override fun onFirstAttach() {
        moduleName = ModuleId.HeaderModule
        textFormat = TextStyle(FontCache.Default(10f), ThemePresets.PresetDeepNavy1, Gravity.center)
        height = 21f
        // Text width plus 14, at least 64: text 40 gives 64, text 55 gives 69.
        width = getTextStyle().width.toFloat() + 14
        if(width < 64f)
            width = 64f
        // The tap only registers an observer; navigation runs from onSizeChanged when UiState
        // calls it with viewport metrics.
        tapHandler = {
            UiState.registerObserver { size -> onSizeChanged(size) }
        }
        super.onFirstAttach()
    }

    fun onSizeChanged(size: ViewportMetrics) {
        // In landscape the tap requests portrait, and navigation then waits after(1f).
        if(size.width > size.height)
            MainActivity.lockPortrait()

        navigateToLink(size)
    }

    private fun navigateToLink(size: ViewportMetrics) {
        // With no stem or no LINK_URL the tap does nothing.
        val linkUrl = stem?.stemData?.getString(ComponentRegistry.LINK_URL)
        if(linkUrl != null){
            if(size.width > size.height)
                after(1f) {
                    AppNavigationManager.navigateTo(linkUrl)
                }
            else
                AppNavigationManager.navigateTo(linkUrl)
        }
    }

    override fun getAttributes(): SpannableStringBuilder {
        val attributes = super.getAttributes()
        for(range in highlightRanges){
            // A new span object is made per range because setting an existing span again moves it
            // instead of adding it.
            val bold = StyleSpan(Typeface.DEFAULT_BOLD.style)
            attributes.setSpan(bold, range.first, range.endInclusive, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val textColourSpan = ForegroundColorSpan(ThemePresets.PresetDeepNavy1.argb)
            attributes.setSpan(textColourSpan, range.first, range.endInclusive, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return attributes
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetBrown1, ThemePresets.PresetWhite7, 1f, 11f)
    }
}

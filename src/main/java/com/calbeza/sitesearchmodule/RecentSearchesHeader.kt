/*
 * Builds the 44-unit heading row for recent searches, with a bold red uppercased label on the left
 * and a smaller pewter clear label on the right. Tapping the clear label forwards to the
 * ClearRecentSearchesListener passed in. Both labels are added on first attach and repositioned in
 * onChildrenUpdate from the header's current height and width.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets
import java.util.Locale

class RecentSearchesHeader(
    context: Context,
    private val clearListener: ClearRecentSearchesListener
) : ComponentView(context) {

    private val headingLabel = SimpleView(context).apply {
        textFormat = headingStyle
        autosizeToTextWidth = true
        autosizeToTextHeight = true
        percentWidth = ScreenMetrics.getFullWidth()
        // Uppercasing with Locale.ROOT keeps the result the same whatever the device locale is.
        subscribe("recentsearch", ModuleId.SiteSearchModule) { value ->
            value.uppercase(Locale.ROOT)
        }
    }

    private val clearButton = SimpleView(context).apply {
        textFormat = clearStyle
        autosizeToTextHeight = true
        autosizeToTextWidth = true
        tapHandler = { clearListener.onClearRequested() }
        unsubscribe("clear", ModuleId.SiteSearchModule)
    }

    override fun onFirstAttach() {
        height = 44f
        addChild(headingLabel)
        addChild(clearButton)
    }

    override fun onChildrenUpdate() {
        headingLabel.paddingLeft = 12f
        // Centres the text vertically in the row and then shifts it 5 down. For an 11-tall style
        // this gives (44 - 11) / 2 + 5 = 21.5.
        headingLabel.y = (height - headingLabel.getTextStyle().height) / 2 + 5f
        val clearSize = clearButton.getTextStyle()
        clearButton.y = (height - clearSize.height) / 2 + 5f
        // Right-aligns the clear label with a 12 margin, matching the heading's 12 left padding. A
        // 300-wide header with 30-wide text puts it at x 258.
        clearButton.x = width - clearSize.width - 12
    }

    companion object {
        /**
         * The lazy companion styles are built on first use and shared by every header instance.
         */
        val clearStyle: TextStyle by lazy {
            TextStyle(FontCache.getSized(11f), ThemePresets.PresetPewter1, Gravity.left)
        }

        val headingStyle: TextStyle by lazy {
            TextStyle(FontCache.getBold(11f), ThemePresets.PresetRed1, Gravity.left)
        }
    }
}

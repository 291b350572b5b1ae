/*
 * Shows an offers string in small, left-aligned text, taken either from direct assignment or from
 * the stem's data under textAttribute. A new stem with no string for the attribute leaves the
 * current text unchanged.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

internal class OffersText(context: Context) : OffersTextItem(context) {
    private var offersTextValue: String? = null

    override fun onFirstAttach() {
        super.onFirstAttach()
        percentWidth = ScreenMetrics.defaultPercentWidth()
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.getSized(10f), ThemePresets.PresetSlateGrey0, Gravity.left)
    }

    override var offersText: String?
        get() = offersTextValue
        set(value) {
            // With null, the previous value stays displayed while the stored value becomes null; a
            // second null in a row then passes null to text.
            text = value ?: offersTextValue
            offersTextValue = value
        }

    override var stem: TopicStem? = null
        set(value) {
            field = value
            value?.stemData?.getString(textAttribute)?.let {
                text = it
                requestChildUpdate()
            }
        }

    override var textAttribute: ComponentRegistry = ComponentRegistry.text
        set(value) {
            field = value
            stem?.let {
                // Unlike the stem setter, this goes through offersText, so it also updates the
                // stored value, keeps the old text on null and requests no child update.
                offersText = it.stemData.getString(textAttribute)
            }
        }
}

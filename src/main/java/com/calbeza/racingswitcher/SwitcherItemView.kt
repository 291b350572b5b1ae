/*
 * Single-line switcher page: a text view set to the screen's percent width, 55 units tall, in bold
 * white left-aligned size-22 text. Its select, reset and swipe hooks do nothing. The style is
 * built once, on first use, and shared by every instance.
 */
package com.calbeza.racingswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle

class SwitcherItemView(context: Context) : AutosizeTextView(context), SwitcherPage {
    override var stem: TopicStem? = null
    override var pageData: String = ""
    var delegate: SwitcherListener? = null

    fun onSwipeRatio(ratio: Float) {
    }

    override fun select() {
    }

    override fun reset() {
    }

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.getPercentWidth()
        height = 55f
        // Size and format are assigned before super.onFirstAttach, so the base class's attach work
        // already sees them.
        textFormat = Companion.textFormat
        super.onFirstAttach()
        clipsToBounds = false
    }
    companion object {
        /**
         * Lazy defers building the font until the first item attaches, then reuses that one
         * TextStyle.
         */
        private val defaultTextFormat: Lazy<TextStyle> = lazy {
            TextStyle(
                font = FontCache.DefaultBold(22f),
                color = ThemePresets.PresetWhite,
                alignment = Gravity.left
            )
        }
        val textFormat get() = defaultTextFormat.value
    }
}

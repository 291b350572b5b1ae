/*
 * An autosizing header label in bold 12-point white, left aligned, whose width follows the
 * viewport and stays 60 narrower; OverviewStatsView places it above its rows.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

class HeaderTextView(context: Context) : com.calbeza.gen6.ui.AutosizeTextView(context) {
    // Applies the header style and keeps the width 60 below the viewport width
    override fun onFirstAttach() {
        textFormat = headerFormat
        autosizeToTextHeight = true
        // For a viewport 400 wide the label gets width 340; the observer is removed again in
        // onDetachedFromWindow.
        UiState.registerObserver { width = it.width - 60 }

        paddingTop = 14f
        super.onFirstAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UiState.unregisterObserver(this)
    }

    companion object {
        /**
         * Built once and shared by every instance.
         */
        private val headerFormat =
            TextStyle(FontCache.DefaultBold(12f), ThemePresets.PresetWhite, Gravity.left)
    }
}

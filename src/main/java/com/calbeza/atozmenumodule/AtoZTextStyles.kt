/*
 * Builds the semi-bold, size 22, white, left-aligned style once, on first read, and returns the
 * same instance after that. The menu's header button uses it as its text format.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

object AtoZTextStyles {
    private val defaultStyle = lazy { buildDefaultTextFormat() }

    val semiBoldTextFormat: TextStyle
        get() = getLazySemiBoldTextFormat()

    private fun getLazySemiBoldTextFormat(): TextStyle {
        return defaultStyle.value
    }

    private fun buildDefaultTextFormat(): TextStyle {
        return TextStyle(FontCache.getSemiBold(22f),
            ThemePresets.PresetWhite,
            Gravity.left,
        )
    }
}

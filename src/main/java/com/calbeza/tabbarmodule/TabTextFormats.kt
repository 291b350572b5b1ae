/*
 * Defines label styles for unselected and selected tabs, each with a light variant and a dark
 * variant that BaseTabItem picks by UiState.darkMode.
 */
package com.calbeza.tabbarmodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.ThemeColors
import app.theme.ThemePresets

/**
 * Uses the same bold, centered FONT_SIZE font as the default styles; only the colors differ.
 */
val selectedTextFormats = ThemeColors(
    TextStyle(
        FontCache.DefaultBold(FONT_SIZE),
        ThemePresets.PresetDarkNavy0,
        Gravity.center
    ),
    TextStyle(
        FontCache.DefaultBold(FONT_SIZE),
        ThemePresets.PresetWhite,
        Gravity.center
    )
)

val defaultTextFormats = ThemeColors(
    TextStyle(
        FontCache.DefaultBold(FONT_SIZE),
        ThemePresets.PresetCoral2,
        Gravity.center,
    ),
    TextStyle(
        FontCache.DefaultBold(FONT_SIZE),
        ThemePresets.PresetMoss1,
        Gravity.center
    )
)

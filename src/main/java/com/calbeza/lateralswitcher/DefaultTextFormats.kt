/*
 * Shared centred white 14-point text style using the default cached font.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle

val defaultFormat = TextStyle(
    font = FontCache.Default(14f),
    color = ThemePresets.PresetWhite,
    alignment = Gravity.center
)

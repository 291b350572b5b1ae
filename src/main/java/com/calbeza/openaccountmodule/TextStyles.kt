/*
 * Holds four shared text styles, all centred: a size-28 header pair and a size-15 bold pair. Each
 * style is built once, when the object is first used.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

object TextStyles {
    private val heavyLargeStyle = TextStyle(
        font = FontCache.getHeader(28f),
        color = ThemePresets.PresetWhite,
        alignment = Gravity.center
    )

    /**
     * Uses the same font as heavyLargeStyle but is coloured PresetWhite40. boldSmallAltStyle pairs
     * with boldSmallStyle in the same way.
     */
    private val heavyLargeAltStyle = TextStyle(
        font = FontCache.getHeader(28f),
        color = ThemePresets.PresetWhite40,
        alignment = Gravity.center
    )

    private val boldSmallStyle = TextStyle(
        font = FontCache.getBold(15f),
        color = ThemePresets.PresetBlack0Alt,
        alignment = Gravity.center
    )
    private val boldSmallAltStyle = TextStyle(
        font = FontCache.getBold(15f),
        color = ThemePresets.PresetWhite40,
        alignment = Gravity.center
    )

    /**
     * Each getter returns the same instance on every call.
     */
    fun getHeavyLargeStyle() = heavyLargeStyle
    fun getHeavyLargeAltStyle() = heavyLargeAltStyle
    fun getBoldSmallStyle() = boldSmallStyle
    fun getBoldSmallAltStyle() = boldSmallAltStyle
}

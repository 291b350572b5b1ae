/*
 * Supplies one shared bold 13-point, left-aligned text style, built the first time it is read and
 * reused after that.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

object AtoZTextStyles2 {

    val textStyle: TextStyle get() = resolveTextStyle()

    /**
     * Lazy, so FontCache and ThemePresets are touched only on the first read of textStyle, and
     * every later read returns this same instance.
     */
    private val defaultTextStyle by lazy { createBoldTextStyle() }

    private fun resolveTextStyle() = defaultTextStyle

    private fun createBoldTextStyle() =
            TextStyle(FontCache.DefaultBold(13.0f), ThemePresets.PresetBlack50Fourth, Gravity.left)
}

/*
 * Supplies 13-point left-aligned text styles: a dimmed white default and a bold white.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

object Fonts {

    private val cachedDefault by lazy { buildDefaultStyle() }
    private val cachedBold by lazy { buildBoldStyle() }

    private fun buildDefaultStyle() = FontCache.Default(13f).run { TextStyle(this, ThemePresets.PresetWhite25, Gravity.left) }

    private fun buildBoldStyle() = FontCache.DefaultBold(13f).run { TextStyle(this, ThemePresets.PresetWhite, Gravity.left) }

    /**
     * Builds a new TextStyle on each call. The cached getters below return one shared instance
     * instead.
     */
    fun getDefaultStyle(): TextStyle = buildDefaultStyle()

    //(BoldStyle)
    fun getBoldStyle(): TextStyle = buildBoldStyle()

    fun getCachedDefaultStyle(): TextStyle = cachedDefault

    fun getCachedBoldStyle(): TextStyle = cachedBold
}

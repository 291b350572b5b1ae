/*
 * Holds one lazily built 13-point bold white style that every caller shares; AtoZMenuView2 uses it
 * for its heading.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

object TextStyles {
    private val cachedBold by lazy {
        FontCache.DefaultBold(13f).run { TextStyle(this, ThemePresets.PresetWhite, Gravity.left) }
    }

    //(BoldStyle)
    fun getBoldStyle(): TextStyle = cachedBold
}

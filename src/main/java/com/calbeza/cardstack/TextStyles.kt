/*
 * Builds two centred cobalt text styles on first access and returns the same instances on every
 * later read.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

/** Shared centred text styles. */
object TextStyles {
    /**
     * The default lazy mode is synchronized, so concurrent first reads still build a single style.
     */
    private val regularStyleLazy: TextStyle by lazy { createRegularStyle() }
    private val boldStyleLazy: TextStyle by lazy { createBoldStyle() }

    val regularStyle: TextStyle get() {
        return regularStyleLazy
    }

    val boldStyle: TextStyle get() {
        return boldStyleLazy
    }

    /**
     * Regular uses a 13 default font with a line spacing of 3; bold uses a 15 bold font with no
     * line spacing set.
     */
    private fun createRegularStyle(): TextStyle {
        return TextStyle(FontCache.Default(13.0f), ThemePresets.PresetCobalt0, alignment = Gravity.center, lineSpacing = 3.0f)
    }

    private fun createBoldStyle(): TextStyle {
        return TextStyle(FontCache.DefaultBold(15.0f), ThemePresets.PresetCobalt0, alignment = Gravity.center)
    }
}

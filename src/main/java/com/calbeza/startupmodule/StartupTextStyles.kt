/*
 * Holds six text styles shared by the startup views. All of them are centred, and they pair font
 * sizes 13, 18 or 20 with a theme colour. Kotlin builds the object, and so every style, once, on
 * first access.
 */
package com.calbeza.startupmodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

/**
 * Shared [TextStyle] definitions for the startup module's views.
 */
internal object StartupTextStyles {
    /**
     * Only the header and caption styles set lineSpacing. The subtitle, body, button and link
     * styles keep the TextStyle default.
     */
    val headerStyle = TextStyle(FontCache.getSized(20f), ThemePresets.PresetWhite, Gravity.center, lineSpacing = 10f)
    val captionStyle = TextStyle(FontCache.getSized(13f), ThemePresets.PresetWhite, Gravity.center, lineSpacing = 5f)
    val subtitleStyle = TextStyle(FontCache.getSized(18f), ThemePresets.PresetPaleSteel0, Gravity.center)
    val bodyStyle = TextStyle(FontCache.getSized(13f), ThemePresets.PresetPaleSteel0, Gravity.center)
    /**
     * Button and link share one colour and differ only in size, 18 against 13.
     */
    val buttonStyle = TextStyle(FontCache.getSized(18f), ThemePresets.PresetGrass1, Gravity.center)
    val linkStyle = TextStyle(FontCache.getSized(13f), ThemePresets.PresetGrass1, Gravity.center)
}

/*
 * Shared text styles, each combining a default font weight and size, a theme color preset and a
 * gravity; the form views here use them directly instead of building their own styles.
 */
package com.calbeza.formlib

import app.theme.ThemePresets
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle

object TextStyles {
    /**
     * The only 12-point style, used by ParagraphBlock, SingleTextRow and TwoLineBlock.
     */
    val boldLeftStyle = TextStyle(
        FontCache.DefaultBold(12f),
        ThemePresets.PresetRust1,
        Gravity.left
    )

    val boldNaturalStyle = TextStyle(
        FontCache.DefaultBold(15f),
        ThemePresets.PresetMaroon1,
        Gravity.natural
    )

    val boldNaturalPlainStyle = TextStyle(
        FontCache.DefaultBold(15f),
        ThemePresets.PresetBlack0Alt,
        Gravity.natural
    )

    /**
     * This and heavyCenterStyle are the 13-point pair used for DualTextRow's two labels.
     */
    val regularCenterStyle = TextStyle(
        FontCache.Default(13f),
        ThemePresets.PresetBlack0Alt,
        Gravity.center
    )

    val heavyCenterStyle = TextStyle(
        FontCache.DefaultHeavy(13f),
        ThemePresets.PresetSlate5,
        Gravity.center
    )

    /**
     * The two secondary styles match in font and color and differ only in gravity.
     */
    val boldNaturalSecondaryStyle = TextStyle(
        FontCache.DefaultBold(15f),
        ThemePresets.PresetOrchid0,
        Gravity.natural
    )

    val boldCenterSecondaryStyle = TextStyle(
        FontCache.DefaultBold(15f),
        ThemePresets.PresetOrchid0,
        Gravity.center
    )

    val boldRightStyle = TextStyle(
        FontCache.DefaultBold(15f),
        ThemePresets.PresetMaroon1,
        Gravity.right
    )
}

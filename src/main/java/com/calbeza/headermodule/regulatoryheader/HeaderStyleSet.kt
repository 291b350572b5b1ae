package com.calbeza.headermodule.regulatoryheader

import com.calbeza.gen6.ui.Color2
import app.theme.ThemePresets

/**
 * Groups four header colours derived from the theme presets.
 */
internal class HeaderStyleSet {

    /** The base preset colour with an alpha of 0. */
    var transparentColor: Color2 = ThemePresets.PresetWhite0Fourth.withAlpha(0.0f)

    /** The base preset colour. */
    var baseColor: Color2 = ThemePresets.PresetWhite0Fourth

    /** The base preset colour with an alpha of 0.2. */
    var translucentColor: Color2 = ThemePresets.PresetWhite0Fourth.withAlpha(0.2f)

    /** The alternate preset colour. */
    var alternateColor: Color2 = ThemePresets.PresetWhite60Alt
}

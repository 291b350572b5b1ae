package com.calbeza.headermodule.regulatoryheader

import com.calbeza.gen6.ui.ThemeColor
import app.theme.ThemePresets

/**
 * Groups four header colours derived from the theme presets.
 */
private class HeaderStyleSet {

    /** The base preset colour with an alpha of 0. */
    var transparentColor: ThemeColor = ThemePresets.getPresetBase().withAlpha(0.0f)

    /** The base preset colour. */
    var baseColor: ThemeColor = ThemePresets.getPresetBase()

    /** The base preset colour with an alpha of 0.2. */
    var translucentColor: ThemeColor = ThemePresets.getPresetBase().withAlpha(0.2f)

    /** The alternate preset colour. */
    var alternateColor: ThemeColor = ThemePresets.getPresetAlternate()
}

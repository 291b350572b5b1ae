package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.lateralswitcher.ColourPalette

/**
 * Shared 14pt centred style in the palette's text colour.
 */
val defaultFormat = TextStyle(
    font = FontCache.Default(14f),
    colour = ColourPalette.textColor(),
    gravity = Gravity.center
)

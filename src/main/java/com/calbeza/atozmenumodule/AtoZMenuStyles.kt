/*
 * Holds one semi-bold, size 22, white, left-aligned text style, built on the first read of
 * semiBoldTextFormat and shared after that. It also holds one ClassificationBroadcaster, created
 * together with the object.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

object AtoZMenuStyles {

    private val lazyTextFormat = lazy { buildDefaultTextFormat() }
    private const val ITEM_HEIGHT = 55f

    val semiBoldTextFormat: TextStyle
        get() = getLazySemiBoldTextFormat()

    private fun getLazySemiBoldTextFormat(): TextStyle {
        return lazyTextFormat.value
    }

    val sharedStyle = ClassificationBroadcaster()

    private fun buildDefaultTextFormat(): TextStyle {
        return TextStyle(FontCache.getSemiBold(22f),
            ThemePresets.PresetWhite,
            Gravity.left,
        )
    }
}

package com.calbeza.gen6.ui

/**
 * Pairs two text styles: one for light mode and one for dark mode.
 */
open class ThemeColors(var light: TextStyle, var dark: TextStyle)

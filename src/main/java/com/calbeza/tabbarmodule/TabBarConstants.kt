/*
 * Holds sizes, timings and image paths shared by the tab items. Each image has a dark-mode file
 * and a "-Light" file, and UiState.darkMode picks one when an item is built.
 */
package com.calbeza.tabbarmodule

const val ICON_SIZE = 28f

const val FONT_SIZE = 10f

const val SPORTS_IMAGE_DARK = "tabbarmodule/Sports-ROW/Sports.png"
const val SPORTS_IMAGE_LIGHT = "tabbarmodule/Sports-ROW/Sports-Light.png"

const val VIRTUALS_IMAGE_DARK = "tabbarmodule/Virtuals/Virtuals.png"
const val VIRTUALS_IMAGE_LIGHT = "tabbarmodule/Virtuals/Virtuals-Light.png"

const val SEARCH_IMAGE_DARK = "tabbarmodule/Search/Search.png"
const val SEARCH_IMAGE_LIGHT = "tabbarmodule/Search/Search-Light.png"

const val LABEL_HEIGHT = 16f

const val LONG_PRESS_TIMEOUT = 500L

const val LABEL_PADDING = 6f

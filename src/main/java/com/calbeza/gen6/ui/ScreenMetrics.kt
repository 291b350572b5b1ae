package com.calbeza.gen6.ui

/**
 * Values for LayoutNode.percentWidth. A percent width is a fraction of the row that the parent's
 * layout shares out (see verticalMeasure / horizontalMeasure): 1 takes the whole row, and -1, the
 * default, keeps a fixed width. The views name the full row in several ways; all are 1.
 */
object ScreenMetrics {
    const val fullWidth = 1f
    const val fullWidthPercent = fullWidth
    const val fullPercent = fullWidth
    const val percentWidth = fullWidth
    const val fullPercentWidth = fullWidth
    const val defaultPercentWidth = fullWidth

    fun fullWidth() = fullWidth
    fun fullWidthPercent() = fullWidth
    fun fullPercent() = fullWidth
    fun percentWidth() = fullWidth
    fun fullPercentWidth() = fullWidth
    fun defaultPercentWidth() = fullWidth
    fun percentFull() = fullWidth
    fun getFullWidth() = fullWidth
    fun getPercentWidth() = fullWidth

    /** Height of the system navigation bar in layout units, 0 where the system has none (CardStackSection). */
    val navigationBarHeight: Float
        get() = android.content.res.Resources.getSystem().run { getIdentifier("navigation_bar_height", "dimen", "android").let { if (it > 0) getDimensionPixelSize(it) / ComponentView.scale2 else 0f } }
}

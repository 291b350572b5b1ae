package com.calbeza.gen6.ui

class ViewportMetrics {
    var width: Float = 0f
    /**
     * Height starts at 1 while the other fields start at 0 until setScalingMetrics runs.
     */
    var height: Float = 1f
    var insetLeft: Float = 0f
    var insetTop: Float = 0f
    var insetRight: Float = 0f
    var insetBottom: Float = 0f

    /** The height above the bottom inset; callers take the top inset off through PopupManager's top offset. */
    fun availableHeight() = height - insetBottom
}

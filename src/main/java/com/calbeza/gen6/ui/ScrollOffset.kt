package com.calbeza.gen6.ui

/**
 * A scroll position in dp. Scroll views override x and y to read and write their live scroll
 * position; the constructor values are only the starting ones.
 */
open class ScrollOffset(x: Float, y: Float) {
    open var x: Float = x
    open var y: Float = y
}

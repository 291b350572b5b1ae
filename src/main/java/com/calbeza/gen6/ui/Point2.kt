package com.calbeza.gen6.ui

/**
 * Equality and hash use the mutable x and y, so changing them breaks lookups in hashed
 * collections.
 */
data class Point2(var x: Float, var y: Float) {

    // Provide a label-friendly toString
    override fun toString(): String {
        return "Point(x=${x}, y=${y})"
    }

}

/*
 * As a data class with array fields, equality compares the arrays by reference.
 */
package com.calbeza.gen6.ui

data class LinearGradient2(
    var colors:IntArray,
    var stops:FloatArray,
    var x1: Float? = null,
    var x2: Float? = null,
    var y1: Float? = null,
    var y2: Float? = null
)

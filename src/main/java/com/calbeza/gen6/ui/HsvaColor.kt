package com.calbeza.gen6.ui

/**
 * This holds the four components exactly as given and does no clamping or conversion.
 */
data class HsvaColor(
    val hue: Float,
    val saturation: Float,
    val value: Float,
    val alpha: Float
)

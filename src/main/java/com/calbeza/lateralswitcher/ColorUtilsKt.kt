/*
 * Colour helpers that read a Color2's HSV components and build a new Color2 from the hue, a
 * saturation, a value and the alpha. adjustColor multiplies the existing saturation and value by
 * the given factors; withSaturationValue replaces them with the given numbers.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.Color2

fun adjustColor(color: Color2, saturation: Float, brightness: Float): Color2 {
    return scaleColorChannels(color, saturation, brightness)
}

private fun scaleColorChannels(color: Color2, saturation: Float, brightness: Float): Color2 {
    val hsv = color.toHsv()
    val saturationB = hsv.saturation
    val brightnessB = hsv.value
    
    // Factors are multipliers: saturation 0.4 with factor 0.5 gives 0.2; this function does not
    // clamp the products.
    val newSaturation = saturationB * saturation
    val newBrightness = brightnessB * brightness
    return Color2(hsv.hue, newSaturation, newBrightness, hsv.alpha)
}

fun withSaturationValue(color: Color2, saturation: Float, value: Float): Color2 {
    val hsva = color.toHsv()
    return Color2(hsva.hue, saturation, value, hsva.alpha)
}

/*
 * Holds a color as 0–255 red, green and blue channels, an integer alpha from 0 to 255, and the
 * packed ARGB int that Android drawing calls take. Each constructor turns its input into both
 * forms: a hex RGB int, HSV fractions or raw channels. withSaturationValue and adjustColor convert
 * to HSV with toHsv, then build a new color through the HSV constructor.
 */
package com.calbeza.gen6.ui

import android.graphics.Color
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class Color2 {
    var red = 0
    var green = 0
    var blue = 0
    var alpha = 0
        private set
    var argb = 0
    var hex = 0

    constructor(
        hex: Int,
        alpha: Float = 1f
    ) {
        this.hex = hex
        red = (hex and 0xff0000) shr 16
        green = (hex and 0x00ff00) shr 8
        blue = hex and 0x0000ff
        // A fractional alpha becomes floor(alpha × 256) capped at 255, so 0.5 gives 128 and
        // anything from 255/256 up gives 255.
        this.alpha = when (alpha) {
            1f -> 255
            0f -> 0
            else -> max(0.0, min(255.0, floor(alpha * 256.0))).toInt()
        }
        argb = Color.argb(this.alpha, red, green, blue)
    }

    constructor(
        hue: Float,
        saturation: Float,
        value: Float,
        alpha: Float = 1f
    ) {
        this.alpha = when (alpha) {
            1f -> 255
            0f -> 0
            else -> max(0.0, min(255.0, floor(alpha * 256.0))).toInt()
        }
        // Hue arrives as a fraction of a turn, but Color.HSVToColor takes degrees, so 0.25 becomes
        // 90; the result is clamped to 0–360.
        val h = when (hue) {
            1f -> 360f
            0f -> 0f
            else -> max(0f, min(360f, hue * 360f))
        }
        argb = Color.HSVToColor(this.alpha, floatArrayOf(h, saturation, value))
        // The channels are read back from the packed value so that they match what HSVToColor
        // produced.
        red = (argb shr 16) and 0xff
        green = (argb shr 8) and 0xff
        blue = argb and 0xff
    }

    constructor(
        red: Int,
        green: Int,
        blue: Int,
        alpha: Float
    ) {
        this.red = red
        this.green = green
        this.blue = blue
        this.alpha = when (alpha) {
            1f -> 255
            0f -> 0
            else -> max(0.0, min(255.0, floor(alpha * 256.0))).toInt()
        }
        argb = Color.argb(this.alpha, red, green, blue)
    }

    fun withAlpha(value: Float): Color2 {
        return Color2(red, green, blue, value)
    }

    /** The same hue and alpha with the given HSV saturation and value. */
    fun withSaturationValue(saturation: Float, value: Float): Color2 =
        toHsv().let { Color2(it.hue, saturation, value, it.alpha) }

    /** Saturation and value multiplied by the factors, each kept at most 1. */
    fun adjustColor(saturationFactor: Float, valueFactor: Float): Color2 =
        toHsv().let { Color2(it.hue, min(1f, it.saturation * saturationFactor), min(1f, it.value * valueFactor), it.alpha) }

    fun toHsv(): HsvaColor {
        val hsv = FloatArray(3)
        Color.colorToHSV(argb, hsv)
        // This reverses the constructors' alpha mapping and truncates to hundredths, so 128 gives
        // floor(50.0) / 100 = 0.5.
        val alphaRatio: Float = when (alpha) {
            0 -> 0f
            255 -> 1f
            else -> max(0f, min(1f, floor(alpha / 256f * 100f) / 100f))
        }
        // Degrees go back to a fraction of a turn, the form the HSV constructor takes, so 90°
        // gives 0.25.
        val hue = when (hsv[0]) {
            360f -> 1f
            0f -> 0f
            else -> {
                max(0f, min(1f, hsv[0] / 360f))
            }
        }
        return HsvaColor(hue, hsv[1], hsv[2], alphaRatio)
    }

    override fun equals(other: Any?): Boolean {
        val other = (other as? Color2) ?: return false
        // Equality compares only the four channels, not hex or argb.
        return other.red == red && other.green == green && other.blue == blue && other.alpha == alpha
    }

    companion object {
        /**
         * The ratio weights from: 1 gives from and 0 gives to. With ratio 0.25, from.red 200 and
         * to.red 100 give floor(50 + 75) = 125. Alpha is blended in 0–255 units, then divided by
         * 255 for the float constructor.
         */
        internal fun interpolate(from: Color2, to: Color2, ratio: Float): Color2 {
            return Color2(
                red = floor(from.red * ratio + (to.red * (1 - ratio))).toInt(),
                green = floor(from.green * ratio + (to.green * (1 - ratio))).toInt(),
                blue = floor(from.blue * ratio + (to.blue * (1 - ratio))).toInt(),
                alpha = (to.alpha * (1 - ratio) + floor(from.alpha * ratio).toInt()) / 255f
            )
        }
    }
}

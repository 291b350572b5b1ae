/*
 * Sine easing curves mapping progress t from 0 to 1 onto 0 to 1, exposed as function values
 * through three getters. sineIn is 1 - cos(tπ/2) and sineOut is sin(tπ/2). sineInOut is half of 1
 * - cos(πt), so t = 0.5 gives 0.5.
 */
package com.calbeza.gen6.ui

import kotlin.math.PI
import kotlin.math.cos

internal class SineEasing {
    companion object {
        private fun sineIn(t: Float): Float = (1 - kotlin.math.cos(t * (PI / 2))).toFloat()

        private fun sineOut(t: Float): Float = kotlin.math.sin(t * (PI / 2)).toFloat()

        private fun sineInOut(t: Float): Float = (-0.5 * (cos(PI * t) - 1)).toFloat()

        private val sineInFunction: (Float) -> Float = { sineIn(it) }
        private val sineOutFunction: (Float) -> Float = { sineOut(it) }
        private val sineInOutFunction: (Float) -> Float = { sineInOut(it) }

        val inFunction: (Float) -> Float
            get() = sineInFunction
        val outFunction: (Float) -> Float
            get() = sineOutFunction
        val inOutFunction: (Float) -> Float
            get() = sineInOutFunction
    }
}

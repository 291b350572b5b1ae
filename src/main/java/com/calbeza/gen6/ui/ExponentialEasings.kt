/*
 * Exponential easing curves for progress t, handed out as function values through the easeIn,
 * easeOut and easeInOut getters. The in and out curves return exact values at the end that
 * 2^(±10…) never reaches.
 */
package com.calbeza.gen6.ui

import kotlin.math.pow

class ExponentialEasings {
    companion object {
        private val easeOutFn: (Float) -> Float = ::easeOutExpo
        private val easeInFn: (Float) -> Float = ::easeInExpo
        private val easeInOutFn: (Float) -> Float = ::easeInOutQuad


        private fun easeInExpo(t: Float): Float {
           return if (t == 0f) 0f else 2.0.pow(10.0 * (t - 1)).toFloat()
        }

        private fun easeOutExpo(t: Float): Float {
            return if (t == 1f) 1f else (1.0 - 2.0.pow(-10.0 * t)).toFloat()
        }

        private fun easeInOutQuad(t: Float): Float {
            // The curve is quadratic. The second half is -2t²+4t-1, so t=0.75 gives 0.875, and
            // both halves give 0.5 at t=0.5.
            return if (t < 0.5f) 2f * t * t else (t - 2) * (-2 * t) - 1
        }

        val easeInOut : (Float) -> Float
            get() = easeInOutFn

        val easeOut: (Float) -> Float
            get() = easeOutFn

        val easeIn: (Float) -> Float
            get() = easeInFn
    }
}

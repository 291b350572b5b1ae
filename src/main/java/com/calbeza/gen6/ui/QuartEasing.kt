/*
 * Quartic easing curves for progress 0..1, offered both as function references and as direct in,
 * out and in-out calls.
 */
package com.calbeza.gen6.ui

class QuartEasing {
    companion object {
        val easeInFunction: (Float) -> Float = ::quartIn
        private fun quartIn(t: Float): Float = t * t * t * t

        val easeOutFunction: (Float) -> Float = ::quartOut
        private fun quartOut(t: Float): Float = 1f - (t - 1f) * (t - 1f) * (t - 1f) * (t - 1f)

        val easeInOutFunction: (Float) -> Float = ::quartInOut
        private fun quartInOut(t: Float): Float =
            if (t < 0.5f) 8f * t * t * t * t
            else 1f + (-8f) * (t - 1f) * (t - 1f) * (t - 1f) * (t - 1f)

        fun easeInOut(t: Float): Float = quartInOut(t)
        fun easeIn(t: Float): Float = quartIn(t)
        fun easeOut(t: Float): Float = quartOut(t)
    }
}

package com.calbeza.gen6.ui

internal class BackEasing {
    companion object {
        /**
         * Overshoot parameter of the canonical back easing curves.
         * With `backIn` easing the curve starts in the opposite direction,
         * beginning with a negative overshoot.
         */
        private const val OVERSHOOT = 1.70158

        /**
         * Runs from 0 to 1 but dips below 0 early on.
         */
        private fun backIn(t: Float): Float = (((OVERSHOOT + 1) * t - OVERSHOOT) * (t * t)).toFloat()

        /**
         * Overshoots above 1 before settling at 1.
         */
        private fun backOut(t: Float): Float = (((OVERSHOOT + 1) * (t - 1) + OVERSHOOT) * ((t - 1) * (t - 1)) + 1).toFloat()

        /**
         * Back easing in over the first half of the curve and back easing out over the second half,
         * with the overshoot scaled by 1.525.
         */
        private fun backInOut(t: Float): Float {
            // The halves meet at t = 0.5, where both give 0.5. s is about 2.595.
            val t2 = t * 2
            val s = OVERSHOOT * 1.525

            return ((if (t2 < 1) ((t2) * (t2) * ((s + 1) * t2 - s)) else ((t2 - 2) * (t2 - 2) * ((s + 1) * (t2 - 2) + s) + 2)) / 2).toFloat()
        }

        private val backInFunction: (Float) -> Float = { backIn(it) }
        private val backOutFunction: (Float) -> Float = { backOut(it) }
        private val backInOutFunction: (Float) -> Float = { backInOut(it) }

        val inFunction: (Float) -> Float
            get() = backInFunction
        val outFunction: (Float) -> Float
            get() = backOutFunction
        val inOutFunction: (Float) -> Float
            get() = backInOutFunction
    }
}

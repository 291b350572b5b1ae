package com.calbeza.gen6.ui

/**
 * Easing mapping for animations
 *
 * Defines three easing curves:
 * - easeOut: fast start, slow end
 * - easeIn: slow start, fast end
 * - easeInOut: slow start, fast middle, slow end
 *
 * All functions take normalized time [0f..1f] and return eased progress [0f..1f].
 */
class Easing {

    /**
     * These shared function values let callers pass an easing without allocating a new lambda each
     * time.
     */
    companion object {
        /**
         * A predefined easing that moves quickly at the beginning and slows towards the end.
         */
        val easeOutFunction: (Float) -> Float = { t: Float -> easeOut(t) }

        /**
         * A predefined easing that accelerates towards the end.
         */
        val easeInFunction: (Float) -> Float = { t: Float -> easeIn(t) }

        /**
         * A predefined easing that has slow in/out and faster middle.
         */
        val easeInOutFunction: (Float) -> Float = { t: Float -> easeInOut(t) }

        fun easeOut(t: Float): Float {
            // e.g. t=0.5 gives 0.875, so most movement happens early.
            return easeOutCubic(t
            )
        }

        fun easeIn(t: Float): Float {
            // e.g. t=0.5 gives 0.125, so most movement happens late.
            return easeInCubic(t
            )
        }

        fun easeInOut(t: Float): Float {
            // Both halves give 0.5 at t=0.5; t=0.25 gives 0.0625 and t=0.75 gives 0.9375.
            return easeInOutCubic(t
            )
        }

        // Private implementation functions, called by the functions above

        private fun easeInCubic(t: Float): Float {
            // Inputs outside 0..1 are not clamped and give values outside 0..1.
            return t * t * t
        }

        private fun easeInOutCubic(t: Float): Float {
            return if (t < 0.5f) 4 * t * t * t else 1f + 4 * (t - 1f) * (t - 1f) * (t - 1f)
        }

        /**
         * Cubic ease-out mapping.
         * 1 - (1 - t)^3 gives a soft deceleration towards the end.
         *
         * @param t normalized progress [0f..1f]
         * @return eased progress [0f..1f]
         */
        private fun easeOutCubic(t: Float): Float = 1f + (t - 1f) * (t - 1f) * (t - 1f)
    }
}

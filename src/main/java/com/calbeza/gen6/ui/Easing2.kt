/*
 * Quadratic easing curves that map progress in 0..1 to eased progress. They are offered both as
 * function references and as direct calls, and only ease-in has no direct-call method.
 */
package com.calbeza.gen6.ui

class Easing2 {
    companion object {
        private fun quadIn(progress: Float): Float {
            return progress * progress
        }

        private fun quadOut(progress: Float): Float {
            // Equals 1 - (1 - p)^2; for example, progress 0.5 gives 0.75.
            return -progress * (progress-2)
        }

        private fun quadInOut(progress: Float): Float {
            // Both halves give 0.5 at progress 0.5 (2 * 0.25, and 1.5 - 1), and the second half
            // reaches 1 at progress 1, so the curve has no jump.
            return if(progress<0.5f) {
                2 * progress * progress
            } else {
                (-2 * progress * (progress - 2)) - 1
            }
        }

        val easeInFunction: (Float) -> Float = ::quadIn
        val easeOutFunction: (Float) -> Float = ::quadOut
        val easeInOutFunction: (Float) -> Float = ::quadInOut

        fun easeOut(progress: Float) : Float {
            return quadOut(progress)
        }

        fun easeInOut(progress: Float) : Float {
            return quadInOut(progress)
        }
    }
}

/*
 * Supplies quintic ease-in, ease-out and ease-in-out curves as lambdas that map progress f, from 0
 * to 1, to eased progress.
 */
package com.calbeza.gen6.ui

class Easings {

    companion object {
        val easeInFunction: ((Float) -> Float) = { f: Float -> quinticIn(f) }
        val easeOutFunction: ((Float) -> Float) = { f: Float -> quinticOut(f) }
        val easeInOutFunction: ((Float) -> Float) = { f: Float -> quinticInOut(f) }

        private fun quinticIn(f: Float) = f * f * f * f * f
        /**
         * At f = 0.5 both branches give 0.5 (16 × 0.5^5 and 1 + 16 × (−0.5)^5), so the two halves
         * meet without a jump.
         */
        private fun quinticInOut(f: Float) = when {
            f < 0.5f -> 16f * f * f * f * f * f
            else -> 1f + 16f * (f - 1f) * (f - 1f) * (f - 1f) * (f - 1f) * (f - 1f)
        }
        private fun quinticOut(f: Float) = 1f + ((f - 1f) * (f - 1f) * (f - 1f) * (f - 1f) * (f - 1f))

    }

}

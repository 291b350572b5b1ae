/*
 * Bounce easing curves that map progress t from 0 to 1 onto eased progress, handed out as function
 * values through three getters. bounceIn mirrors bounceOut as 1 - bounceOut(1 - t), and
 * bounceInOut runs each curve over one half of t and halves its output.
 */
package com.calbeza.gen6.ui

internal class BounceEasing {
    companion object {
        private fun bounceIn(t: Float): Float = 1.0f - bounceOut(1.0f - t)

        private fun bounceInOut(t: Float): Float = when {
            t * 2 < 1 -> bounceIn(t * 2) * 0.5f
            else -> (bounceOut(t * 2 - 1) * 0.5f) + 0.5f
        }

        /**
         * Four parabola segments; the last ends at 7.5625 × (1/22)² + 0.984375 = 1, so t = 1 maps
         * exactly to 1.
         */
        private fun bounceOut(t: Float): Float = when {
            t < 1 / 2.75 -> 7.5625f * t * t
            t < 2 / 2.75 -> (7.5625f * (t - (1.5f / 2.75f)) * (t - (1.5f / 2.75f))) + 0.75f
            t < 2.5 / 2.75 -> (7.5625f * (t - (2.25f / 2.75f)) * (t - (2.25f / 2.75f))) + 0.9375f
            else -> (7.5625f * (t - (2.625f / 2.75f)) * (t - (2.625f / 2.75f))) + 0.984375f
        }

        private val bounceInFunction: (Float) -> Float = { bounceIn(it) }
        private val bounceOutFunction: (Float) -> Float = { bounceOut(it) }
        private val bounceInOutFunction: (Float) -> Float = { bounceInOut(it) }

        /**
         * mapEntryFunction gives bounce-in, floatCubeFunction in-out, staticDispatchFunction out.
         */
        val mapEntryFunction: (Float) -> Float
            get() = bounceInFunction
        val floatCubeFunction: (Float) -> Float
            get() = bounceInOutFunction
        val staticDispatchFunction: (Float) -> Float
            get() = bounceOutFunction
    }
}

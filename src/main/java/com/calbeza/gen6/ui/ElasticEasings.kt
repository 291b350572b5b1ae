/*
 * Elastic easing curves that map progress t to an eased value. Each curve returns 0 and 1 exactly
 * at the ends and, in between, runs a sine with period 0.3 scaled by a power-of-two envelope. The
 * curves are exposed as function values.
 */
package com.calbeza.gen6.ui

import kotlin.math.pow
import kotlin.math.sin

class ElasticEasings {
    companion object {
        private const val amplitude = 1.0f
        private const val period = 0.3f
        /**
         * A quarter of the period (0.075). In elasticOut at t=0.5 the envelope is 2^-5 = 0.03125
         * and the sine is sin(150°) = 0.5, which gives about 1.0156.
         */
        private const val phaseShift = period / 4f

        val easeIn: (Float) -> Float = ::elasticIn
        val easeOut: (Float) -> Float = ::elasticOut
        val easeInOut: (Float) -> Float = ::elasticInOut

        private fun elasticIn(t: Float): Float {
            // The formula gives about 2^-10 times a sine at t=0 rather than 0, so both ends are
            // returned directly.
            if (t == 0f || t == 1f) return t
            val s = phaseShift
            val decay = amplitude * 2.0.pow(10.0 * (t.toDouble() - 1))
            return -(decay * sin((t - 1 - s) * (2 * Math.PI) / period)).toFloat()
        }

        private fun elasticOut(t: Float): Float {
            if (t == 0f || t == 1f) return t
            val s = phaseShift
            val decay = amplitude * 2.0.pow(-10.0 * t.toDouble())
            return (decay * sin((t - s) * (2 * Math.PI) / period) + 1).toFloat()
        }

        private fun elasticInOut(t: Float): Float {
            if (t == 0f || t == 1f) return t

            // Maps 0..1 onto -1..1. Both halves meet at 0.5: at scaled = 0 the envelope is 1 and
            // the sine is sin(-π/2) = -1.
            val scaled = t * 2 - 1
            // s = 0.1125 is a quarter of the widened period 0.45, which puts that sine at -1 at
            // the midpoint.
            val s = phaseShift * 1.5f // adjusted phase shift for midpoint elasticity

            return if (scaled < 0) {
                val decay = amplitude * 2.0.pow(10.0 * scaled)
                (-0.5 * decay * sin((scaled.toDouble() - s) * (2 * Math.PI) / (period * 1.5f)))
            } else {
                val decay = amplitude * 2.0.pow(-10.0 * scaled)
                (0.5 * decay * sin((scaled.toDouble() - s) * (2 * Math.PI) / (period * 1.5f)) + 1)
            }.toFloat()
        }
    }
}

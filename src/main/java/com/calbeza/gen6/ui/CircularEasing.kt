/*
 * Circular easing curves that map progress t in 0..1 to eased progress; in-out joins the in and
 * out halves, so t=0.5 gives 0.5.
 */
package com.calbeza.gen6.ui

import kotlin.math.sqrt

class CircularEasing {
    companion object {
        val calculateInOut = { t: Float ->
            val t2 = t * 2
            if (t2 < 1) {
                -0.5f * (sqrt(1 - t2 * t2) - 1)
            } else {
                // Shifts the second half into -1..0, e.g. t=0.75 gives t3=-0.5 and about 0.933.
                val t3 = t2 - 2
                0.5f * (sqrt(1 - t3 * t3) + 1)
            }
        }

        val calculateOut = { t: Float ->
            val t2 = t - 1
            sqrt(1 - t2 * t2)
        }

        val calculateIn = { t: Float ->
            -(sqrt(1 - t * t) - 1)
        }
    }
}

/*
 * Pairs a touch point with the MotionEvent it came from.
 */
package com.calbeza.gen6.ui

import android.view.MotionEvent

data class Tap(
    val touch: Point2,
    var event: MotionEvent
)

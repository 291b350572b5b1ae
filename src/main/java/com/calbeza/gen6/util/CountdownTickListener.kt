/*
 * Receives the timer each time one of its periods ends.
 */
package com.calbeza.gen6.util

interface CountdownTickListener {
    fun onTimerTick(timer: CountdownTimer)
}

/*
 * Receives the raw time string when it is set, and a call on each tick.
 */
package com.calbeza.gen6.util

interface ServerClockListener {
    fun onTimeSet(time: String)
    fun onTick()
}

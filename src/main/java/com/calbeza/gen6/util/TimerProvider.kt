/*
 * Holds an optional global TimerFactory. createTimer uses it, and falls back to a CountdownTimer
 * when none is set or its result is null.
 */
package com.calbeza.gen6.util

import timing.ResultData
import services.TimerFactory

object TimerProvider {
    private var timerFactory: TimerFactory? = null

    fun getTimerFactory(): TimerFactory? = timerFactory

    fun setTimerFactory(factory: TimerFactory?) {
        this.timerFactory = factory
    }

    fun createTimer(time: Float, repeats: Boolean = false): ResultData {
        return timerFactory?.createTimer(time, repeats) ?: CountdownTimer(time, repeats)
    }
}

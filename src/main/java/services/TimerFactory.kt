package services

import timing.ResultData

/**
 * Makes the timers that TimerProvider hands out; the app injects one (TimerFactoryImpl).
 */
interface TimerFactory {
    fun createTimer(time: Float, repeats: Boolean): ResultData
}

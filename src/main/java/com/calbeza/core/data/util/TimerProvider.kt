/*
 * Abstract hook that turns a TimerFactoryImpl into the TimerFactory that callers use.
 */
package com.calbeza.core.data.util

abstract class TimerProvider {
    abstract fun createTimerFactory(impl: TimerFactoryImpl): services.TimerFactory
}

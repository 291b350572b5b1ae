/*
 * Chooses the timer type on each call from remote config: CoroutineTimer only when
 * COROUTINE_TIMER_ENABLED is exactly true, otherwise CountdownTimer. That includes the case where
 * the value is null or missing.
 */
package com.calbeza.core.data.util

import com.calbeza.gen6.util.CountdownTimer
import config2.ConfigKey
import config2.RemoteConfig
import timing.ResultData

class TimerFactoryImpl(
    private val remoteConfig: RemoteConfig
) : services.TimerFactory {

    override fun createTimer(time: Float, repeats: Boolean): ResultData {
        val useCoroutineTimer =
            remoteConfig.getConfigValue(ConfigKey.COROUTINE_TIMER_ENABLED, Boolean::class) == true

        return if (useCoroutineTimer) {
            CoroutineTimer(time, repeats)
        } else {
            CountdownTimer(time, repeats)
        }
    }
}

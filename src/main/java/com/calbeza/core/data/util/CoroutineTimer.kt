/*
 * Counts down to a deadline taken from elapsedRealtime, using a coroutine loop. Each tick
 * recomputes remainingMillis and then calls onTick on Main. At the deadline, reschedule runs on
 * Main: a one-shot timer ends there, while a repeating one increments repeatCount and sets a new
 * deadline. In both cases onFinished is posted through notifyListeners. stop cancels the loop, and
 * reset also restores the full interval.
 */
package com.calbeza.core.data.util

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timing.ResultData
import services.TimerOverrides
import kotlin.math.max

class CoroutineTimer(
    time: Float,
    private val repeats: Boolean = false,
    private val scope: CoroutineScope = defaultScope
) : ResultData {

    companion object {
        /**
         * All instances share this scope, and SupervisorJob keeps one failing timer from
         * cancelling the others.
         */
        private val defaultScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    }

    override var repeatCount = 0
        private set
    /**
     * time is in seconds and the fraction is truncated, so 1.5 gives 1500.
     */
    private val intervalMs = (1000f * time).toInt()

    override var remainingMillis = intervalMs

    private var deadline = 0L
    override var active = false
        private set

    override var onFinished: ((ResultData) -> Unit)? = null
    override var onTick: ((ResultData) -> Unit)? = null

    private var job: Job? = null

    /**
     * Tick length is 1 s for times above one second, otherwise the whole interval with a floor of
     * 1 ms. For example, 0.25 gives 250 and 0 gives 1.
     */
    private var delayMs: Long = if (time > 1f) {
        1000
    } else { max(1L, (1000f * time).toLong()) }

    override fun reset() {
        stop()
        remainingMillis = intervalMs
    }

    override fun start(activityLimitTimeout: String?) {
        active = true

        val now = SystemClock.elapsedRealtime()

        // The override is a count of seconds as text, so "30" gives 30000. Null or non-numeric
        // text falls back to remainingMillis, which lets a start after stop resume where it left
        // off.
        val ms = if (activityLimitTimeout != null) {
            (activityLimitTimeout.toIntOrNull()?.times(1000)) ?: remainingMillis
        } else {
            remainingMillis
        }

        deadline = now + ms

        // Cancelling the previous job prevents two loops from updating the same timer.
        job?.cancel()
        job = scope.launch {
            while (isActive && active) {

                // While simulated, the loop idles without updating remainingMillis or invoking
                // callbacks.
                if (TimerOverrides.isSimulated()) {
                    delay(delayMs)
                    continue
                }

                val current = SystemClock.elapsedRealtime()
                // This can go negative when a delay overshoots the deadline, and the check below
                // treats that as finished.
                val left = (deadline - current).toInt()
                remainingMillis = left

                // onTick runs on Main on every tick, after remainingMillis has been updated.
                withContext(Dispatchers.Main) {
                    onTick?.invoke(this@CoroutineTimer)
                }

                if (left <= 0) {
                    withContext(Dispatchers.Main) {
                        reschedule()
                    }
                    // For one-shot timers, reschedule has already cleared active and the job, so
                    // the loop exits here. Repeating timers continue against the new deadline.
                    if (!repeats) break
                    continue
                }

                // Sleep exactly until the deadline once it is closer than one tick
                delay(
                    if (delayMs >= 1000L && left in 1..999) {
                        left.toLong()
                    } else {
                        // For sub-second timers this caps the sleep at the time left. For example,
                        // delayMs 250 with left 120 sleeps 120.
                        minOf(delayMs, left.toLong())
                    }
                )
            }
        }
    }

    override fun notifyListeners() {
        // This launches in the scope rather than in the loop's job, so onFinished still fires
        // after reschedule has cancelled that job. Main.immediate runs it without re-dispatch when
        // the caller is already on Main.
        scope.launch(Dispatchers.Main.immediate) {
            onFinished?.invoke(this@CoroutineTimer)
        }
    }

    override fun stop() {
        job?.cancel()
        job = null
        active = false
    }

    /**
     * Runs on Main from the loop. Non-repeating timers end here, while repeating ones count the
     * cycle and restart; notifyListeners runs in both cases.
     */
    private fun reschedule() {
        if (!repeats) {
            job?.cancel()
            job = null
            active = false
        } else {
            repeatCount++
            remainingMillis = intervalMs

            val now = SystemClock.elapsedRealtime()
            deadline = now + intervalMs
            // Intervals over one second tick at 1000 ms; shorter ones keep their existing delayMs,
            // with a floor of 1.
            delayMs = if (intervalMs > 1000) 1000L else max(1L, delayMs)
        }

        notifyListeners()
    }
}

/*
 * Counts down a duration given in seconds against a wall-clock target, checking it from a
 * java.util.Timer thread instead of counting ticks. start() fixes targetTime as now plus
 * remainingMillis (or a timeout in seconds) and schedules tick() every periodMillis. Each tick
 * recomputes remainingMillis from the target, calls onTick, shortens the period for the last
 * sub-second stretch, and at zero calls finishPeriod(). That step either starts a fresh period and
 * counts it in repeatCount, or cancels the schedule, then notifies delegates and onFinished, all
 * on the timer thread.
 */
package com.calbeza.gen6.util

import delegation.Delegable
import delegation.DelegateList
import timing.ResultData
import timing.TimerState
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class CountdownTimer(time: Float, private val repeats: Boolean = false) : Delegable<CountdownTickListener>, ResultData {
    private val delegates = DelegateList<CountdownTickListener>()
    override fun addDelegate(delegate: CountdownTickListener) = delegates.addDelegate(delegate)
    override fun removeDelegate(delegate: CountdownTickListener) = delegates.removeDelegate(delegate)
    override fun getDelegates(): ArrayList<CountdownTickListener> = delegates.getDelegates()
    override var repeatCount = 0
        private set
    override var onFinished: ((ResultData) -> Unit)? = null

    override var active: Boolean = false
        private set

    override var onTick: ((ResultData) -> Unit)? = null

    private val initialMillis: Int = (time * 1000f).toInt()

    override fun reset() {
        stop()
        remainingMillis = initialMillis
    }

    override fun stop() {
        timerTask?.cancel()
        timer?.cancel()
        active = false
    }

    private var targetTime: Calendar? = null

    override fun start(activityLimitTimeout : String?) {
        active = true

       var targetCal = Calendar.getInstance()

        // A non-null timeout replaces remainingMillis with whole seconds and must parse as an Int,
        // or toInt() throws.
        if(activityLimitTimeout != null) {
            targetCal.add(Calendar.SECOND, activityLimitTimeout.toInt())
        } else {
            targetCal.add(Calendar.MILLISECOND, remainingMillis)
        }

        targetTime = targetCal


        // Any earlier schedule is cancelled first so only one task ticks, and the 1 ms floor stops
        // Timer rejecting a non-positive period.
        timerTask?.cancel()
        timer?.cancel()
        val delay = if (periodMillis <= 0) 1L else periodMillis
        val newTask: TimerTask =
            object : TimerTask() {
                override fun run() {
                    // Paused runs are skipped, but targetTime stays put, so time spent paused
                    // still counts down.
                    if (TimerState.isPaused()) return
                    tick()
                }
            }
        val newTimer = Timer()
        newTimer.scheduleAtFixedRate(newTask, delay, delay)
        timer = newTimer
        timerTask = newTask
    }

    override var remainingMillis: Int = initialMillis
    /**
     * One second for durations over a second, else the whole duration, so 0.25 s gives one tick at
     * 250 ms.
     */
    private var periodMillis: Long = if (time > 1) 1000L else (time * 1000).toLong()

    private var timerTask: TimerTask? = null
    private var timer: Timer? = null
    /**
     * onFinished runs after the delegates at the end of every period, whether the timer repeats or
     * not.
     */
    override fun notifyListeners() {
        for (delegate in delegates.getDelegates()) delegate.onTimerTick(this)
        onFinished?.invoke(this)
    }

    private fun tick()
    {
        val target = targetTime ?: return
        val remaining = target.timeInMillis - Calendar.getInstance().timeInMillis
        // Kept in Int's range, so a target long past (over 24.8 days) stays negative, not wrapped.
        remainingMillis = remaining.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

        onTick?.invoke(this)
        // A timer that its own onTick stopped stays stopped: it neither reschedules nor ends its period.
        if (!active) return

        // Near the end the period shrinks to what is left, so with 400 ms left the next tick comes
        // 400 ms later, close to zero, not up to 600 ms late.
        if (remainingMillis in 1..999 && periodMillis >= 1000L)
        {
            periodMillis = remainingMillis.toLong()
            timerTask?.cancel()
            this.timer?.cancel()
            val delay = if (periodMillis <= 0) 1L else periodMillis
            val newTask: TimerTask = object : TimerTask() {
                override fun run() {
                    if (TimerState.isPaused()) return
                    tick()
                }
            }
            val timer = Timer()
            timer.scheduleAtFixedRate(newTask, delay, delay)
            this.timer = timer
            timerTask = newTask
        }

        if (remainingMillis <= 0) {
            finishPeriod()
        }
    }

    private fun finishPeriod() {
        if (repeats) {
            repeatCount++
            remainingMillis = initialMillis
            // Durations over a second go back to one-second ticks, while shorter ones keep the
            // current period, before start() sets a new target from now.
            periodMillis = if (remainingMillis > 1000) 1000 else periodMillis.toLong()
            start()
        } else {
            timerTask?.cancel()
            timer?.cancel()
        }
        notifyListeners()
    }


}

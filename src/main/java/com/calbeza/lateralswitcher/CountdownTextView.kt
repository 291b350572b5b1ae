/*
 * Shows an mm:ss clock for a TopicStem. Assigning a stem registers this view as its delegate and
 * reads the delay and start fields; each stem update reads them again. While the stem's active and
 * running flags are both "1", a CountdownTimer sends ticks that are posted to the main thread, and
 * each tick recomputes the value from the global clock. detachStem releases both the stem and the
 * timer.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.CountdownTickListener
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.TextFormatter
import kotlin.math.absoluteValue

class CountdownTextView(context: Context) : BaseLateralMenu(context), CountdownTickListener {

    constructor(context: Context, mode: Int) : this(context)

    override var stem: TopicStem? = null
        set(value) {
            // Reassigning the same stem returns early, so the view is not registered twice and the
            // countdown is not recomputed.
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            value?.let {
                it.addDelegate(this)
                refreshCountdown()
                requestChildUpdate()
            }
        }

    private var timer: CountdownTimer? = null
    private var delayMinutes = DEFAULT_VALUE
    private var delaySeconds = DEFAULT_VALUE
    private var startUnixTime = 0L

    /**
     * This is the clock's effective end time in whole seconds, or 0 when there is none.
     */
    private val serverUnixTime: Long get() = (GlobalState.clock.getEffectiveEndTime()?.time ?: 0L) / 1000

    private fun refreshCountdown() {
        val stem = stem ?: return
        val data = stem.stemData

        delayMinutes = data.getString(ComponentRegistry.delayMinutesKey)?.toIntOrNull() ?: DEFAULT_VALUE
        delaySeconds = data.getString(ComponentRegistry.delaySecondsKey)?.toIntOrNull() ?: DEFAULT_VALUE

        // When the start time is missing or cannot be parsed, the current server time is used, so
        // a running clock starts from the delay alone.
        startUnixTime = TextFormatter.parseDate(
            data.getString(ComponentRegistry.startTimeKey) ?: "",
            TextFormatter.DateFormat.Data2Char
        )?.time?.div(1000) ?: serverUnixTime

        // The clock only ticks while both flags are "1"
        val isRunning = data.getString(ComponentRegistry.activeKey) == "1" &&
            data.getString(ComponentRegistry.runningKey) == "1"
        val displayedTime = if (isRunning) {
            // The value is elapsed seconds plus the delay. For example, a start 90 s ago with a 2
            // min 5 s delay gives 90 + 125 = 215, shown as 03:35.
            serverUnixTime - startUnixTime + (delayMinutes * 60L + delaySeconds)
        } else {
            delaySeconds + delayMinutes * 60L
        }

        showRemaining(displayedTime)

        // The timer is stopped on every refresh and created only once. It is restarted only while
        // running, so a stopped stem leaves it idle.
        timer?.stop()
        if (isRunning) {
            timer = (timer ?: CountdownTimer(1f, true).apply {
                addDelegate(this@CountdownTextView)
            }).also { it.start() }
        }
    }

    override fun onTimerTick(timer: CountdownTimer) {
        // Posting to the main looper makes the text and layout changes happen on the main thread.
        Handler(Looper.getMainLooper()).post {
            val currentUnix = serverUnixTime
            val delay = delayMinutes * 60 + delaySeconds
            val remaining = currentUnix - startUnixTime + delay
            showRemaining(remaining)
        }
    }

    private fun showRemaining(time: Long) {
        val minutes = (time / 60).toInt()
        val seconds = (time % 60).toInt()

        val minSpacing = textFormat?.lineSpacing ?: 0f
        // This keeps the view at least one line tall for the current text format.
        if (height < minSpacing) height = minSpacing

        // Kotlin division truncates toward zero, so -75 gives minutes -1 and seconds -15.
        // TIME_NEGATIVE prints the sign once, as -01:15.
        val result = if (seconds < 0 || minutes < 0) {
            String.format(TIME_NEGATIVE, minutes.absoluteValue, seconds.absoluteValue)
        } else {
            String.format(TIME_FORMAT, minutes.absoluteValue, seconds.absoluteValue)
        }
        text = result
        requestChildUpdate()
        markGraphicsInvalidated()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        refreshCountdown()
    }

    /**
     * Stopping the timer and removing this view as its delegate ends further ticks before
     * onStemDetached runs.
     */
    override fun detachStem() {
        stem?.removeDelegate(this)
        stem = null
        timer?.let {
            it.stop()
            it.removeDelegate(this)
            timer = null
        }
        onStemDetached()
    }

    companion object { private const val TIME_FORMAT = "%02d:%02d"
        private  const val TIME_NEGATIVE = "-%02d:%02d"
        private const val DEFAULT_VALUE = 0
    }
}

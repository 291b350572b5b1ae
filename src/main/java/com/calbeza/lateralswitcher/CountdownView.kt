/*
 * Shows a mm:ss countdown label driven by the timer attributes of a TopicStem. Assigning a stem
 * registers this view as its delegate, and both the assignment and each later onStemUpdated
 * rebuild the CountdownTimer through restartCountdown. That method first writes the configured
 * time, then subtracts the seconds elapsed since the stem's timestamp. It starts the new timer
 * only when the stem's enabled and ticking flags are both "1". Timer ticks and finishes are posted
 * to the main looper, where the remaining milliseconds are turned back into minutes and seconds
 * for setTimeText.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.TextFormatter
import kotlin.math.floor

class CountdownView(context: Context): BaseLateralMenu(context) {

    private var countdownTimer: CountdownTimer? = null

    override var stem: TopicStem? = null
        set(value) {
            // Detach from the previous stem first, so it stops calling onStemUpdated on this view.
            field?.removeDelegate(this)
            field = value
            field?.let {
                it.addDelegate(this)
                // Passing false lets the timer run if the new stem's flags allow it.
                restartCountdown(false)
                requestChildUpdate()
            }
        }

    private fun onTimerFinished() {
        // Posting to the main looper makes the text update run on the main thread, whichever
        // thread the timer callback fires on.
        Handler(Looper.getMainLooper()).post {
            showZeroTime()
        }
    }

    private fun showZeroTime() {
        this.text = "00:00"
    }

    private fun onTimerTick() {
        Handler(Looper.getMainLooper()).post {
            refreshRemaining()
        }
    }

    /**
     * Update the text based on a minute and second integer
     * @param min The minutes to write
     * @param sec The seconds to write
     */
    private fun setTimeText(min: Int, sec: Int) {
        // The height is raised to at least one line of text; with no text format the minimum is 0.
        val minTextHeight = (textFormat?.lineSpacing ?: 0f)

        if (height < minTextHeight) {
            height = minTextHeight
        }

        var flooredSecs = sec
        var formatString = "%02d:%02d"
        // Negative seconds are printed without a sign, and the minus prefix is added only when
        // minutes are zero: (0, -5) gives "-00:05", while (1, -5) gives "01:05".
        if (sec < 0) {
            flooredSecs = (sec * -1)
            if (min == 0) {
                formatString = "-%02d:%02d"
            }
        }

        val formatted = String.format(formatString, min, flooredSecs)
        this.text = formatted
        requestChildUpdate()
        onInvalidated()
    }

    private fun restartCountdown(forceKill: Boolean) {
        // With no stem, the previous timer and text are left as they are.
        val currentStem = stem ?: return
        val stemData = currentStem.stemData

        // Missing or non-numeric minute and second values count as 0.
        val eventMinutes =
            stemData.getString(ComponentRegistry.timerMinutes)?.toIntOrNull() ?: 0
        val eventSeconds =
            stemData.getString(ComponentRegistry.timerSeconds)?.toIntOrNull() ?: 0
        // The configured time is shown at once, before the elapsed time is subtracted; later timer
        // ticks overwrite it.
        setTimeText(eventMinutes, eventSeconds)

        val startTimeString = stemData.getString(ComponentRegistry.timerTimestamp)
        val startTime =
            TextFormatter.parseDate(startTimeString ?: "", TextFormatter.DateFormat.Data2Char)
        val startTimeMillis = startTime?.time ?: 0
        // The reference time is the global clock's effective end time, or 0 if it has none.
        val currentTimeMillis = GlobalState.clock.getEffectiveEndTime()?.time ?: 0

        // The timer runs only when not forced off, the timestamp parses, and both flags are
        // exactly "1".
        val timerRunning =
            !forceKill &&
            startTime != null &&
            stemData.getString(ComponentRegistry.timerEnabled) == "1" &&
            stemData.getString(ComponentRegistry.timerTicking) == "1"

        val configuredTotalSeconds = eventMinutes * 60 + eventSeconds
        // Elapsed time counts only when both times are positive, and integer division truncates:
        // 2500 ms gives 2 s.
        val missedSeconds =
            if (startTimeMillis > 0 && currentTimeMillis > 0) {
                (currentTimeMillis - startTimeMillis) / 1000
            } else {
                0L
            }
        // For example, a configured 2:30 is 150 s; with 40 s missed, the timer gets 110 s. The
        // result goes negative if more than the configured time has passed.
        val totalSeconds =
            if (missedSeconds > 0) {
                (configuredTotalSeconds - missedSeconds).toInt()
            } else {
                configuredTotalSeconds
            }

        val newTimer = CountdownTimer(totalSeconds.toFloat())
        newTimer.onFinished = { onTimerFinished() }
        newTimer.onTick = { onTimerTick() }
        countdownTimer?.stop()
        countdownTimer = newTimer

        if (timerRunning) {
            newTimer.start()
        } else {
            // A stopped timer still holds the computed total, and the text keeps what setTimeText
            // wrote above.
            newTimer.stop()
        }
    }

    override fun detachStem() {
        stem?.removeDelegate(this)
        // Assigning null through the setter skips its restart-and-refresh branch.
        stem = null
        countdownTimer?.stop()
        restartCountdown(true)
        onLayoutPass()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        restartCountdown(false)
    }

    private fun refreshRemaining() {
        val remainingMillis = (countdownTimer?.remainingMillis ?: 0).toDouble()
        val totalSeconds = remainingMillis / 1000
        // For example, 125500 ms is 125.5 s, which gives 2 minutes and 5.5 seconds, truncated to
        // "02:05". With no timer it shows "00:00".
        val minutes = floor(totalSeconds / 60).toInt()
        val seconds = totalSeconds - (minutes * 60)
        setTimeText(minutes, seconds.toInt())
    }

    companion object {
        const val MAX_COUNT_DIGITS = 8
    }
}

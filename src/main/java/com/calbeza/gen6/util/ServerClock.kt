/*
 * Keeps a running server time that setTime() anchors and that advances about once a second on the
 * main looper. setTime() parses the server string into startTime and into offsetTime, which is
 * shifted by the user's timeOffsetMinutes. The first call also starts the tick() loop. Each tick
 * adds the real milliseconds elapsed since the last one to both dates, posts the next tick and
 * notifies delegates. Because of this, late handler runs do not build up error in the times.
 */
package com.calbeza.gen6.util

import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import delegation.Delegable
import delegation.DelegateList
import logging.LogLevel
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ServerClock : Delegable<ServerClockListener> {

    private val delegates = DelegateList<ServerClockListener>()

    override fun addDelegate(delegate: ServerClockListener) = delegates.addDelegate(delegate)
    override fun removeDelegate(delegate: ServerClockListener) = delegates.removeDelegate(delegate)
    override fun getDelegates() = delegates.getDelegates()


    var startTime: Date? = null
        private set

    /**
     * The same instant as startTime, not a separate value.
     */
    val endTime: Date?
        get() = startTime

    // Server time shifted by the offset in minutes from the settings
    private var offsetTime: Date? = null

    /**
     * Prefers the shifted time and falls back to startTime only while offsetTime is null.
     */
    fun getEffectiveEndTime(): Date? = offsetTime ?: startTime

    private val handler = Handler(Looper.getMainLooper())

    private var lastTickMillis: Long = 0L

    private var formattedDate: String? = null
    var timeString: String? = null
        private set


    private fun tick() {

        // No ticking happens until setTime() has recorded a real-time anchor.
        if (lastTickMillis == 0L) return

        val now = System.currentTimeMillis()
        // The gap is measured, not assumed: a tick that runs 1030 ms after the last moves both
        // dates by 1030 ms.
        val delta = (now - lastTickMillis).toInt()
        lastTickMillis = now

        val cal = Calendar.getInstance()

        // A null date is taken as now before the gap is added.
        cal.time = startTime ?: Date(System.currentTimeMillis())
        cal.add(Calendar.MILLISECOND, delta)
        startTime = cal.time

        cal.time =  offsetTime ?: Date(System.currentTimeMillis())
        cal.add(Calendar.MILLISECOND, delta)
        offsetTime = cal.time

        // Each run posts the next, so one start keeps the loop going.
        handler.postDelayed({ tick() }, 1000L)

        for (delegate in delegates.getDelegates()) {
            delegate.onTick()
        }
        startTime?.let {
            formattedDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.UK).format(it)
        }

    }

    fun setTime(time: String) {
        // Only the first call starts the loop, since later calls find timeString already set and
        // just re-anchor the dates.
        if (timeString == null) {
            handler.post { tick() }
        }

        timeString = time
        this.startTime = parseDate(time).time
        lastTickMillis = System.currentTimeMillis()

        var cal = parseDate(time)
        var c = Calendar.getInstance()
        c.time = cal.time
        // Rebuilt from the user's current offset on every call, so an offset of 60 puts offsetTime
        // one hour after startTime.
        c.add(Calendar.MINUTE, GlobalState.user.timeOffsetMinutes)
        offsetTime = c.time

        for (delegate in delegates.getDelegates()) delegate.onTimeSet(time)
    }

    companion object {

        fun parseDate(input: String): Calendar {
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.UK).apply {
                timeZone = TimeZone.getTimeZone("Europe/London")
            }
             // Only the first 14 characters, the length of yyyyMMddHHmmss, are parsed, and any
             // suffix is dropped.
             val timeString = if(input.length > 14) input.subSequence(0,14).toString() else input
            // Unparseable input is logged and replaced by the current time, so the caller always
            // gets a Calendar.
            var date: Date = try {
                sdf.parse(timeString) ?: run {
                    GlobalState.logger.log("No date parsed for input - Defaulting to current time", LogLevel.ERROR, mapOf("Input" to input))
                    Date(System.currentTimeMillis())
                }
            } catch (e: ParseException) {
                GlobalState.logger.log("Error parsing input - Defaulting to current time", LogLevel.ERROR, mapOf("Input" to input))
                Date(System.currentTimeMillis())
            }
            var cal = Calendar.getInstance().apply {
                time = date
            }

            return cal
        }

        /**
         * Applies to a parsed string the same minute shift that setTime() gives offsetTime.
         */
        fun parseWithOffset(input: String): Calendar {
            var cal = parseDate(input)
            cal.add(Calendar.MINUTE, GlobalState.user.timeOffsetMinutes)
            return cal
        }
    }
}

/*
 * Receives a JSON message, decodes it into a LogCountersStatsClass and forwards its event name and
 * integer value to AppEventLogger under the key counter_logger_stat. An empty message, a missing
 * name, a missing value or a decode exception each log an error through GlobalState.logger, and
 * nothing is forwarded.
 */
package com.calbeza.gen6.util

import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.MessageHandler
import logging.LogLevel
import logfields.LogFieldFactory

class CounterLogger : MessageHandler {
    override fun postMessage(message: String) {

        // verify the payload isn't empty first
        if (message.isEmpty()) {
            GlobalState.logger.log(
                "CounterLogger - Call to LogCounterStats is empty",
                LogLevel.ERROR
            )
            return
        }

        // try and get the data
        try {
            val logCountersStatsClass =
                JsonUtil.fromString<LogCountersStatsClass>(
                    message,
                    LogCountersStatsClass::class.java
                )

            // verify an event name is present
            val eventName: String = logCountersStatsClass.eventName ?: run {
                // The return inside run exits postMessage, so nothing is forwarded without an
                // event name.
                GlobalState.logger.log(
                    "CounterLogger - Event Name is Empty in LogCountersStatsClass",
                    LogLevel.ERROR,
                    mapOf("Payload" to logCountersStatsClass.toString())
                )
                return
            }

            // verify we have the counter value
            val value: Int = logCountersStatsClass.value ?: run {
                GlobalState.logger.log(
                    "CounterLogger - Failed to decode value for LogCounterFullJSONClass",
                    LogLevel.ERROR,
                    mapOf("Payload" to logCountersStatsClass.toString())
                )
                return
            }

            // bundle up the data and log it
            Bundle().also {
                // A value of 3 produces a bundle with counter_logger_stat = 3, logged under the
                // decoded event name.
                it.putInt("counter_logger_stat", value)
                AppEventLogger.instance
                    .logEvent(eventName, it)
            }
        } catch (ex: Exception) {
            // The catch also covers exceptions thrown by logEvent, because that call sits inside
            // the try.
            GlobalState.logger.log(
                "CounterLogger - Failed to decode LogCounterFullJSONClass",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", ex.message.orEmpty())
            )
        }
    }
}

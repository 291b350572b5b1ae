/*
 * Decodes a JSON message into LogCounterJSONClass and records its event name and value through
 * ActionEvents.recordCounterValue. Both fields must be non-null; if either is missing, an error
 * carrying the payload is logged and nothing is recorded. Any exception from decoding is caught
 * and logged.
 */
package com.calbeza.gen6.util

import logfields.LogFieldFactory
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler
import logging.LogLevel

class CounterLogJsonHandler2:MessageHandler {
    override fun postMessage(message: String) {
        // An empty string returns at once with no log entry.
        if(message == ""){
            return;
        }
        try {
            val logCounterClass = JsonUtil.fromString(message, LogCounterJSONClass::class.java)

            val eventName = logCounterClass.eventName ?: run {
                GlobalState.logger.log("CounterLogger - Event Name is Empty in LogCounterJSONClass", LogLevel.ERROR,  mapOf(Pair("Payload", logCounterClass.toString())))
                return
            }

            val value = logCounterClass.value ?: run {
                GlobalState.logger.log("CounterLogger - Failed to decode value for LogCounterJSONClass", LogLevel.ERROR,   mapOf(Pair("Payload", logCounterClass.toString())))
                return
            }

            // The decoded value is passed on in its toString form.
            ActionEvents.recordCounterValue(eventName, value.toString(), true)

        } catch (e: Exception) {
            GlobalState.logger.log("CounterLogger - Failed to decode LogCounterJSONClass", LogLevel.ERROR,  LogFieldFactory.of("Error", e.message ?: ""))
        }
    }
}

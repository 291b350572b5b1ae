/*
 * Decodes a JSON message into LogCountersClass and records a counter for its event name through
 * ActionEvents.recordCounter. Decode failures and missing names are logged as errors and never
 * thrown.
 */
package com.calbeza.gen6.util

import logfields.LogFieldFactory
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler
import logging.LogLevel

class CounterLogJsonHandler:MessageHandler {
    override fun postMessage(message: String) {
        // Unlike the sibling handlers, an empty message is logged as an error before returning.
        if(message.count() == 0){
            GlobalState.logger.log("CounterLogger - Call to LogCounters is empty", LogLevel.ERROR)
            return;
        }
        try {
            val logCountersClass = JsonUtil.fromString(message, LogCountersClass::class.java)

            val eventName = logCountersClass.eventName ?: run {
                GlobalState.logger.log("CounterLogger - Event Name is Empty in LogCountersClass", LogLevel.ERROR,   mapOf(Pair("Payload", logCountersClass.toString())))
                // The labelled return exits postMessage itself, so no counter is recorded.
                return@postMessage
            }

            ActionEvents.recordCounter(eventName, true)

        } catch (e: Exception) {
            GlobalState.logger.log("CounterLogger - Failed to decode LogCountersClass", LogLevel.ERROR,   LogFieldFactory.of("Error", e.message ?: ""))
        }
    }
}

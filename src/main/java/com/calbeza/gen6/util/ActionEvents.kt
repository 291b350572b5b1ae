package com.calbeza.gen6.util

import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.MessageHandler

/**
 * Usage and diagnostic events of the app. Events, diagnostics and shares go to the analytics log
 * (GlobalState.analyticsLogger, posted to /analyticsapi/log) under their short code, with the JSON
 * detail, if any, as the "detail" parameter. Counters sent by the pages go to AppEventLogger as
 * events named by the page. The functions of each group are one call under the names the callers
 * use.
 */
object ActionEvents {

    val instance: ActionEvents
        get() = this

    // Handlers of the pages' counter messages (CounterLoggerLog, ...LogStats, ...LogJSON, ...LogFullJSON)
    val logHandler: MessageHandler = CounterLogJsonHandler()
    val logStatsHandler: MessageHandler = CounterLogger()
    val logJsonHandler: MessageHandler = CounterLogJsonHandler2()
    val logFullJsonHandler: MessageHandler = CounterLogFullJsonHandler()

    private fun send(code: String, detail: String?) {
        val parameters = detail?.let { Bundle().apply { putString("detail", it) } }
        GlobalState.analyticsLogger.log(code, parameters)
    }

    // ---- user actions ----
    fun record(event: UserEvent) = send(event.code, null)
    fun track(event: UserEvent) = record(event)
    fun trackAction(event: UserEvent) = record(event)
    fun trackEvent(event: UserEvent) = record(event)
    fun report(event: UserEvent) = record(event)
    fun log(event: UserEvent) = record(event)
    fun userEvent(event: UserEvent) = record(event)
    fun logUserEvent(event: UserEvent) = record(event)
    fun onUserEvent(event: UserEvent) = record(event)

    // ---- diagnostic events ----
    fun record(event: DiagnosticEvent) = send(event.code, null)
    fun recordEvent(event: DiagnosticEvent) = record(event)
    fun logEvent(event: DiagnosticEvent) = record(event)
    fun dispatch(event: DiagnosticEvent) = record(event)

    // ---- diagnostics with a JSON detail ----
    fun log(key: DiagnosticKey, json: String) = send(key.code, json)
    fun send(key: DiagnosticKey, json: String) = log(key, json)
    fun sendEvent(key: DiagnosticKey, json: String) = log(key, json)
    fun report(key: DiagnosticKey, json: String) = log(key, json)
    fun recordDetail(key: DiagnosticKey, json: String) = log(key, json)
    fun logEventWithData(key: DiagnosticKey, json: String) = log(key, json)
    fun logDiagnostic(key: DiagnosticKey, json: String) = log(key, json)
    fun track(key: DiagnosticKey, json: String) = log(key, json)

    // ---- shares with a JSON detail ----
    fun track(type: ShareType, json: String) = send(type.code, json)
    fun log(type: ShareType, json: String) = track(type, json)
    fun logEvent(type: ShareType, json: String) = track(type, json)
    fun sendEvent(type: ShareType, json: String) = track(type, json)
    fun logAction(type: ShareType, json: String) = track(type, json)

    // ---- page counters: to AppEventLogger when toEventLogger, else to the analytics log ----
    private fun counter(eventName: String, parameters: Bundle, toEventLogger: Boolean) {
        if (toEventLogger) AppEventLogger.instance.logEvent(eventName, parameters)
        else GlobalState.analyticsLogger.log(eventName, parameters)
    }

    fun recordCounter(eventName: String, toEventLogger: Boolean) =
        counter(eventName, Bundle().apply { putInt("counter_logger", 1) }, toEventLogger)

    fun recordCounterValue(eventName: String, value: String, toEventLogger: Boolean) =
        counter(eventName, Bundle().apply { putString("counter_logger_json", value) }, toEventLogger)

    fun recordCounterFull(eventName: String, value: String, toEventLogger: Boolean) =
        counter(eventName, Bundle().apply { putString("counter_logger_full_json", value) }, toEventLogger)
}

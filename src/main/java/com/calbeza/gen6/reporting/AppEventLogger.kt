/*
 * Routes app analytics events to Firebase Analytics, to the GlobalState analytics sink, or to
 * both, according to the target code. Until target holds one of the AnalyticsTarget values,
 * logEvent queues events in pendingEvents, and every assignment to target replays that queue
 * through logEvent. A single shared instance, reachable as instance or sharedInstance, requests a
 * Firebase installation token when it is created. It also hands web pages an AnalyticsWebInterface
 * that feeds back into logEvent.
 */
package com.calbeza.gen6.reporting

import android.os.Bundle
import android.util.Log
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScrollableWebView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import logging.LogLevel

class AppEventLogger {
    private val firstCharPattern = "[a-zA-Z]"
    private val paramNamePattern = "[a-zA-Z_]"

    /**
     * Holds the events logged while target matches no AnalyticsTarget code, in the order they
     * arrived.
     */
    private val pendingEvents = ArrayList<AppLoggerMessage>()
    var target: String = ""
        set(value) {
            field = value
            // Any assignment empties the queue, then replays the queued events in their original
            // order through logEvent.
            val queued = ArrayList(pendingEvents)
            // Copying first is needed because logEvent may append to pendingEvents during the
            // loop, which would otherwise change the list being iterated.
            pendingEvents.clear()
            // If the new value is still not a known code, such as an empty string, each replayed
            // event is queued again.
            for (i in queued) {
                logEvent(i.event, i.parameters)
            }
        }

    var analytics: FirebaseAnalytics? = null
        set(value) {
            if (value != null) {
                val parameters = Bundle()
                parameters.putString("bet365_product", "sports_android_app")
                value.setDefaultEventParameters(parameters)
            }
            field = value
        }

    /**
     * Filled asynchronously by the token request in init; it stays null if the request fails or
     * returns no token.
     */
    var firebaseToken: String? = null

    /** Analytics logging level from the remote config (AnalyticsLogging); set by MainModule. */
    var loggingLevel: String? = null

    companion object {
        private val defaultInstance = AppEventLogger()
        val instance: AppEventLogger
            get() = defaultInstance
        val sharedInstance: AppEventLogger
            get() = defaultInstance
    }

    init {
        // Runs once, when the companion object creates the shared instance.
        FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("Firebase", "Unable to get firebase token")
                return@addOnCompleteListener
            }

            task.result?.token?.let {
                Log.d("Firebase", "Firebase token received")
                firebaseToken = it
            }
        }
    }

    private fun logToFirebase(event: String, parameters: Bundle?) {
        // Events are dropped, not queued, while analytics is null.
        val firebaseAnalytics = analytics ?: return

        firebaseAnalytics.logEvent(event, parameters)
    }

    private fun logToSink(event: String, parameters: Bundle?) {
        GlobalState.analyticsLogger.log(event, parameters)
    }

    /**
     * Only reports problems to the app logger; the name is neither changed nor rejected.
     */
    private fun validateEventName(eventName: String) {
        if (eventName.isEmpty() || eventName.length > 40) {
            GlobalState.AppLogger.logger.log(
                "AppEventLogger - Invalid app event name length",
                LogLevel.ERROR,
                mapOf("Event name" to eventName)
            )
        }

        // An empty name yields null here, so only the length error is logged for it.
        val firstChar = eventName.firstOrNull()?.toString()
        if (firstChar != null && !firstChar.matches(Regex(firstCharPattern))) {
            GlobalState.AppLogger.logger.log(
                "AppEventLogger - Invalid first character in event name",
                LogLevel.ERROR,
                mapOf("Event name" to eventName)
            )
        }

        if (!eventName.matches(Regex(paramNamePattern))) {
            GlobalState.AppLogger.logger.log(
                "AppEventLogger - Invalid characters in event name",
                LogLevel.ERROR,
                mapOf("Event name" to eventName)
            )
        }
    }

    private fun validateParameters(eventName: String, parameters: Bundle?) {
        parameters ?: return

        for (key in parameters.keySet()) {
            if (key.isEmpty() || key.length > 40) {
                GlobalState.AppLogger.logger.log(
                    "AppEventLogger - Invalid app parameter name length",
                    LogLevel.ERROR,
                    mapOf(
                        "Event name" to eventName,
                        "Event key" to key
                    )
                )
            }

            val firstChar = key.firstOrNull()?.toString()
            if (firstChar != null && !firstChar.matches(Regex(firstCharPattern))) {
                GlobalState.AppLogger.logger.log(
                    "AppEventLogger - Invalid first character in app parameter name",
                    LogLevel.ERROR,
                    mapOf(
                        "Event name" to eventName,
                        "Event key" to key
                    )
                )
            }

            if (!key.matches(Regex(paramNamePattern))) {
                GlobalState.AppLogger.logger.log(
                    "AppEventLogger - Invalid first character in app parameter name",
                    LogLevel.ERROR,
                    mapOf(
                        "Event name" to eventName,
                        "Event key" to key
                    )
                )
            }

            val eventValue = parameters.getString(key)
            // getString returns null for non-string values, and null.toString() is "null", so only
            // string values longer than 100 characters are reported.
            if (eventValue.toString().length > 100) {
                GlobalState.AppLogger.logger.log(
                    "AppEventLogger - String value too long",
                    LogLevel.ERROR,
                    mapOf(
                        "Event name" to eventName,
                        "Parameter key" to key,
                        "Event value" to (eventValue ?: "")
                    )
                )
            }
        }
    }

    fun addWebInterface(webView: ScrollableWebView) {
        // Each call attaches a new AnalyticsWebInterface under the same JavaScript name.
        webView.addJavascriptInterface(AnalyticsWebInterface(), AnalyticsWebInterface.INTERFACE_NAME)
    }

    fun logEvent(event: String, parameters: Bundle?) {
        // For example, target "3" sends the event to Firebase first and then to the sink, while
        // the initial empty target queues it.
        if (target == AnalyticsTarget.AAT_GOOGLE.value) {
            logToFirebase(event, parameters)
        } else if (target == AnalyticsTarget.AAT_ANALYTIC.value) {
            logToSink(event, parameters)
        } else if (target == AnalyticsTarget.AAT_BOTH.value) {
            logToFirebase(event, parameters)
            logToSink(event, parameters)
        } else {
            pendingEvents.add(AppLoggerMessage(event, parameters))
        }
    }

    fun logPreferenceUpdate(type: String, previous: String, current: String, site: String) {
        val parameters = Bundle()
        parameters.putString("preference_type", type)
        parameters.putString("preference_was", previous)
        parameters.putString("preference_is", current)
        parameters.putString("site_section", site)

        // Goes through logEvent, so it is queued like any other event until target is set.
        logEvent("preference_update", parameters)
    }

    fun logScreenView(screenName: String) {
        // Bypasses target and the queue: the screen view goes only to Firebase and is lost if
        // analytics is still null.
        val firebaseAnalytics = analytics ?: return
        val parameters = Bundle()
        parameters.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, parameters)
    }
}

/*
 * Exposes static entry points for starting AppsFlyer and logging events to it. start stores the
 * completion callback in the companion and hands the lazy singleton, as an AffiliateCallback, to a
 * new AppsFlyerInitializer. The attribution result then flows from the listener to the
 * initializer, then to the singleton, then to the stored callback. Each event method tags its
 * request with a TrackingRequestListener that logs success or failure, and each skips the request
 * when App.appContext is null.
 */
package com.calbeza.appsflyermodule

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.sportsbook.App
import com.google.gson.JsonSyntaxException
import logging.LogLevel

class AppsFlyerTracker private constructor() : AffiliateCallback {

    private var tracker: AppsFlyerInitializer? = null

    override fun onResult(success: Boolean, affiliateCode: String?) {
        // Does nothing if start has not set onComplete yet.
        onComplete?.invoke(success, affiliateCode)
    }

    companion object {

        private val instance: AppsFlyerTracker by lazy { AppsFlyerTracker() }
        private var onComplete: ((Boolean, String?) -> Unit)? = null

        /**
         * Calling start again replaces onComplete and creates a new initializer with its own
         * once-only flag and 15-second timer.
         */
        fun start(app: Application, onComplete: (Boolean, String?) -> Unit) {
            this.onComplete = onComplete
            val initializer = AppsFlyerInitializer(instance, app)
            instance.tracker = initializer
            initializer.start()
        }

        fun trackRegistration(customerId: Int) {
            // Example: customerId 42 logs af_complete_registration with {custom_user_id=42}.
            val listener = TrackingRequestListener().apply { eventType = AppsFlyerEventType.RegistrationEventType }
            App.appContext?.let { context ->
                AppsFlyerLib.getInstance().logEvent(
                    context,
                    AppsFlyerEventType.RegistrationEventType.name,
                    mapOf("custom_user_id" to customerId),
                    listener
                )
            }
        }

        /**
         * A decoding failure does not stop the call, because an unparseable payload is still
         * logged to AppsFlyer as af_unknown_event with no values.
         */
        fun trackEvent(payload: String) {
            GlobalState.logger.log("AppsFlyer event tracking with payload", LogLevel.INFO, mapOf("Payload" to payload))
            val event = decodePayload(payload)
            val eventName = event.event
            val eventValues = event.values

            GlobalState.logger.log("AppsFlyer event successfully decoded", LogLevel.INFO, mapOf("Event" to eventName))
            GlobalState.logger.log("AppsFlyer values successfully decoded", LogLevel.INFO, mapOf("Values" to eventValues.toString()))

            App.appContext?.let { context ->
                AppsFlyerLib.getInstance().logEvent(
                    context, eventName, eventValues,
                    TrackingRequestListener().apply {
                        // Maps known names back to their singletons, so the listener's log shows
                        // the same name that was sent.
                        eventType = AppsFlyerEventType.fromName(eventName)
                    }
                )
                GlobalState.logger.log("AppsFlyer event Logging.", LogLevel.INFO)
            }
        }

        /**
         * Rebuilds an AppsFlyerEventData from the payload's data field and drops message and
         * callback.
         */
        private fun decodePayload(payloadJson: String): AppsFlyerEventData {
            return try {
                GlobalState.logger.log(
                    "Attempting to decode AppsFlyer event payload",
                    LogLevel.INFO,
                    mapOf("Payload" to payloadJson)
                )
                val decodedPayload = JsonUtil.fromString(payloadJson, AppsFlyerEventPayload::class.java)
                AppsFlyerEventData(
                    event = decodedPayload.data.event,
                    values = decodedPayload.data.values
                )
            } catch (error: JsonSyntaxException) {
                // Only JsonSyntaxException is caught here; any other exception from parsing
                // propagates out of trackEvent.
                GlobalState.logger.log(
                    "Failed to decode AppsFlyer event payload",
                    LogLevel.ERROR,
                    mapOf(
                        "Error" to (error.localizedMessage ?: ""),
                        "Payload" to payloadJson
                    )
                )

                AppsFlyerEventData(
                    event = "af_unknown_event",
                    values = emptyMap()
                )
            }
        }

        /**
         * withExtraInformation goes straight to the SDK's logEvent, including when it is null.
         */
        fun logEvent(eventType: AppsFlyerEventType, withExtraInformation: Map<String, Any>? = null) {
            val listener = TrackingRequestListener()
            listener.eventType = eventType
            App.appContext?.let { context ->
                AppsFlyerLib.getInstance().logEvent(context, eventType.name, withExtraInformation, listener)
            }
        }
    }

    /**
     * Logs the outcome of one logEvent request. eventType is set after construction and only
     * labels the log entry; when it is unset, the label is logged as an empty string.
     */
    class TrackingRequestListener : AppsFlyerRequestListener {
        var eventType: AppsFlyerEventType? = null

        override fun onSuccess() {
            GlobalState.logger.log(
                "AppsFlyer event logged successfully",
                LogLevel.INFO,
                mapOf("Event" to (eventType?.name ?: ""))
            )
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            // Code 40 is logged at INFO, and every other code at ERROR.
            val loggingStrategy = if (errorCode == 40) LogLevel.INFO else LogLevel.ERROR
            GlobalState.logger.log(
                "Apps Flyer Track Event Failed",
                loggingStrategy,
                mapOf(
                    "Error" to errorMessage,
                    "Error code" to errorCode.toString(),
                    "Event type" to (eventType?.name ?: "")
                )
            )
        }
    }
}

/*
 * Connects a web page's match-alert screen with the native push-notification preferences.
 * MatchAlertsWebHandler receives typed messages from a BridgedWebView. It merges decoded
 * subscriptions into the stored PushPreferences, answers permission requests, and sends results
 * back by evaluating named JavaScript callbacks. MatchAlertsDelegates is one lazily created shared
 * registry. An alerts update fans out through it to every registered MatchAlertsDelegate, so each
 * listener is handed the same subscription list.
 */
package com.calbeza.pushnotificationslib

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.NotificationChannel2
import com.calbeza.sportsbook.PermissionType
import delegation.Delegable
import delegation.DelegateList
import logging.LogLevel

internal class MatchAlertsBridge {
    /**
     * The private constructor plus the lazy companion instance means every caller shares one
     * delegate list; register and dispatchAlerts are shortcuts onto that instance.
     */
    class MatchAlertsDelegates private constructor(): Delegable<MatchAlertsDelegate>
    {
        private val delegates = DelegateList<MatchAlertsDelegate>()
        override fun addDelegate(delegate: MatchAlertsDelegate) = delegates.addDelegate(delegate)
        override fun removeDelegate(delegate: MatchAlertsDelegate) = delegates.removeDelegate(delegate)
        override fun getDelegates() = delegates.getDelegates()

        fun dispatchAlertsUpdated(data: List<ClassificationSubscription>) = delegates.getDelegates().forEach { it.onAlertsUpdated(data) }
        fun dispatchDeviceId(deviceId: String) = delegates.getDelegates().forEach { it.onDeviceIdChanged(deviceId) }

        companion object {
            val instance: MatchAlertsDelegates by lazy { MatchAlertsDelegates() }

            fun register(delegate: MatchAlertsDelegate) {
                instance.apply {
                    addDelegate(delegate)
                }
            }

            fun dispatchAlerts(data: List<ClassificationSubscription>) {
                instance.dispatchAlertsUpdated(data)
            }
        }
    }

    /**
     * Works in both directions: as a WebBridgeListener it receives page messages, and as a
     * MatchAlertsDelegate it forwards native updates into the page.
     */
    internal class MatchAlertsWebHandler(private val context: Context, private val webView: BridgedWebView) : MatchAlertsDelegate, WebBridgeListener {

        init {
            webView.addDelegate(this)
            // The stored device id is sent once at construction, so the page has it before any
            // onDeviceIdChanged call arrives.
            val prefs = UserPreferences.getAdditionalPref<PushPreferences>()
            webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.PushNotificationsSetDeviceId) + "(\"" + prefs.deviceId + "\")")
        }

        override fun onAlertsUpdated(data: List<ClassificationSubscription>) {
            try {
                // The JSON goes inside a double-quoted JavaScript string literal, so each double
                // quote is escaped; for example [{"a":1}] is passed as "[{\"a\":1}]" and the page
                // receives the JSON text as one string argument.
                val classwebString = JsonUtil.toJson(data).replace("\"", "\\\"")
                val function = NativeCallbacks.nameOf(NativeAppCallback.PushNotificationsAlertsUpdated) + "(\"$classwebString\")"
                webView.evaluateJavaScript(function)
            } catch (e: Exception) {
                // A failure is only logged, and the page keeps whatever list it last received.
                GlobalState.logger.log("Error encoding classification subscriptions", LogLevel.ERROR)
            }
        }

        override fun onDeviceIdChanged(deviceId: String) {
            webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.PushNotificationsSetDeviceId) + "(\"$deviceId\")")
        }

        /**
         * Message types not listed here are ignored.
         */
        override fun onData(type: JsMessageType, data: ByteArray) {
            when (type) {
                JsMessageType.MatchAlertsUpdated -> handleAlertsUpdated(data)
                JsMessageType.MatchAlertsRetrieveSubscriptions -> handleSubscriptionsRetrieved(data)
                JsMessageType.MatchAlertsAskForPermission -> requestNotificationPermission()
                JsMessageType.MatchAlertsDisplayNotificationsDisabled -> showNotificationsDisabled(
                    context
                )
                else -> Unit
            }
        }

        private fun showNotificationsDisabled(context: Context) {
            PushNotificationsManager.showPermissionDialog((context))
        }



        private fun handleAlertsUpdated(data: ByteArray) {
            // A decode failure is logged and ends the method before prefs are read, so a malformed
            // message changes nothing.
            val result : ClassificationSubscription? = try {
                val string = String(data, Charsets.UTF_8)
                JsonUtil.fromString(string, ClassificationSubscription::class.java)
            } catch (ex: Exception) {
                GlobalState.logger.log("Failed to decode PUNO Data", LogLevel.ERROR, mapOf("Error" to (ex.message ?: "")))
                return
            }

            val prefs = UserPreferences.getAdditionalPref<PushPreferences>()

            // mergeSubscription edits prefs in place; its return value is not used here.
            mergeSubscription(result, prefs)

            // Listeners get the list as it stands before the cleanup below, so it can still hold
            // subscriptions whose alertTypes is 0.
            MatchAlertsDelegates.instance.dispatchAlertsUpdated(prefs.classificationSubscriptions)

            //clean up empty entries - but leave if any events subscribed to
            for (i in prefs.classificationSubscriptions.size-1 downTo 0) {
                val subscriptions = prefs.classificationSubscriptions[i].subscriptions
                for (j in subscriptions.size-1 downTo 0) {
                    if(subscriptions[j].alertTypes == 0)
                        subscriptions.removeAt(j)
                }
                if(subscriptions.isEmpty()) {
                    prefs.classificationSubscriptions.removeAt(i)
                }
                else if(subscriptions.size == 1 &&
                        subscriptions[0].alertTypes == 0 &&
                        (subscriptions[0].inPlayFixtureId == 0 || subscriptions[0].preMatchFixtureId == 0))
                    prefs.classificationSubscriptions.removeAt(i)
            }
        }

        /**
         * Scans stored classifications from the end for the incoming classificationId, then either
         * replaces the first stored subscription or appends the incoming one to that
         * classification; when no branch returns early, the incoming classification is stored
         * whole.
         */
        private fun mergeSubscription(result: ClassificationSubscription?, prefs: PushPreferences): PushPreferences {
            result?.let { sub ->
                for (i in prefs.classificationSubscriptions.size-1 downTo 0) {
                    if(prefs.classificationSubscriptions[i].classificationId == sub.classificationId) {
                        //#TODO Note this only supports 1 subscription per classification
                        val subscriptions = prefs.classificationSubscriptions[i].subscriptions
                        // An incoming entry without subscriptions has nothing to merge: prefs stay as they are.
                        val newSubscription = sub.subscriptions.firstOrNull() ?: return prefs
                        // only the first stored subscription is compared; both branches return
                        subscriptions.forEach{ s ->
                            val b2014Found = s.preMatchFixtureId == newSubscription.preMatchFixtureId
                            val inPlayFound = s.inPlayFixtureId  == newSubscription.inPlayFixtureId
                            // Because && binds tighter than ||, this is true when a nonzero
                            // pre-match id or a nonzero in-play id matches; for example stored
                            // (preMatch 5, inPlay 0) against incoming (5, 7) is replaced, while
                            // stored (0, 0) against incoming (0, 0) depends on the alertKey check
                            // below.
                            val toBeDeletedClassification = b2014Found && (s.preMatchFixtureId != 0) || inPlayFound && (s.inPlayFixtureId != 0)
                            val toBeDeletedB2014 = b2014Found && inPlayFound && (s.alertKey == newSubscription.alertKey)
                            if(toBeDeletedClassification || toBeDeletedB2014) {
                                // indexOf resolves to the first stored subscription, the only one
                                // this loop body reaches.
                                val index = subscriptions.indexOf(s)
                                prefs.classificationSubscriptions[i].subscriptions[index] =  newSubscription
                                return prefs
                            }
                            // No id or key matched, so the incoming subscription is added beside
                            // the stored one rather than replacing it.
                            prefs.classificationSubscriptions[i].subscriptions.add(newSubscription)
                            return prefs
                        }
                    }
                }
                // Reached only when no match above returned early.
                prefs.classificationSubscriptions.add(sub)
            }
            return prefs
        }

        private fun handleSubscriptionsRetrieved(data: ByteArray) {
            try {
                val string = String(data, Charsets.UTF_8)
                // The page sends a JSON array of strings, which is copied into an ArrayList for
                // subscribeClassifications; on any failure the raw message text is logged instead.
                val ids = JsonUtil.fromString(string, Array<String>::class.java)
                val idsToSubscribe = ArrayList<String>().apply { addAll(ids) }
                AlertsAPI.instance.subscribeClassifications(idsToSubscribe)
            } catch (e: Exception) {
                GlobalState.logger.log("Error parsing message", LogLevel.ERROR,
                        mapOf("Error" to (e.message ?: ""),
                        "Message" to String(data, Charsets.UTF_8)))
            }
        }

        /**
         * The page gets a reply only when notifications are already enabled or permission is just
         * granted, and the reply carries the stored device id.
         */
        private fun requestNotificationPermission() {
            if (PushNotificationsManager.areNotificationsEnabled) {
                val prefs = UserPreferences.getAdditionalPref<PushPreferences>()
                webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.PushNotificationsPermission) + "(\"${prefs.deviceId}\")")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                App.currentActivity?.let { activity ->
                    MainActivity.requestPermission(activity, PermissionType.POST_NOTIFICATIONS) { results ->
                        if(results.isNotEmpty()) {
                            when(results[0]) {
                                PackageManager.PERMISSION_DENIED -> PushNotificationsManager.showPermissionDialog(activity)
                                PackageManager.PERMISSION_GRANTED -> {
                                    val prefs = UserPreferences.getAdditionalPref<PushPreferences>()
                                    webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.PushNotificationsPermission) + "(\"${prefs.deviceId}\")")
                                }
                            }
                        }
                    }
                }
            } else {
                MainActivity.openSettings(NotificationChannel2.NOTIFICATIONS)
            }
        }

        /**
         * These lifecycle events are ignored by this handler.
         */
        override fun onPageReload() {}
        override fun onSuspendChanged(isSuspended: Boolean) {}
        override fun onFinishLoad() {}
        override fun onWebViewClose() {}
        /**
         * Calls the interface's default first, then returns false, so this handler never claims a
         * URL.
         */
        override fun shouldHandleUrl(url: String): Boolean {
            super.shouldHandleUrl(url)
            return false
        }
        override fun onWebViewPause() {}
        override fun onWebPageReady() {}
    }
}

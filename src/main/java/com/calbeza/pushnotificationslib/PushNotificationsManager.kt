/*
 * Handles push notifications for the app through a lazily created singleton that is reached only
 * via companion functions. `initialize` runs one-time setup: it creates the notification channel,
 * builds the notification factory and manager, and starts an asynchronous Firebase token fetch.
 * When the fetch succeeds, the token goes to Braze and then to `registerToken`, which persists it
 * in `PushPreferences` and reports it. `PushPreferences` is read from a shared in-memory cache
 * first, then from stored JSON. Incoming message data is turned into a notification off the main
 * thread and posted on the main thread.
 */
package com.calbeza.pushnotificationslib

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import android.app.NotificationChannel
import app.modal.MLKey
import app.modal.ModalActionButton
import app.modal.ModalDialog
import com.calbeza.brazemodule.BrazeModule
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.NotificationChannel2
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import logfields.LogFieldFactory.create as logField
import logging.EntryType
import logging.LogLevel

class PushNotificationsManager private constructor() {

    /**
     * Set before any setup work, so every later `initialize` call skips channel creation and token
     * fetching. This includes the call made by each `handleNotification`.
     */
    private var initialized = false
    private val preferencesLazy = lazy { loadPreferences() }
    /**
     * Stays null until `setUpChannelsAndToken` runs. `displayNotification` silently does nothing
     * while it is null.
     */
    private var notificationFactory: DropdownNotification? = null
    private var notificationManager: NotificationManagerCompat? = null


    companion object {
        private val instanceLazy = lazy { PushNotificationsManager() }
        private val instance: PushNotificationsManager
            get() = instanceLazy.value

        private val preferences: PushPreferences
            get() = loadPreferences()

        /**
         * Reports false before `initialize` has run, because the manager is still null at that
         * point.
         */
        val areNotificationsEnabled: Boolean
            get() = instance.notificationManager?.areNotificationsEnabled() ?: false

        fun initialize(context: Context) {
            instance.setUpChannelsAndToken(context)
        }

        /**
         * Initializes first, so a message that arrives before app startup code has run still finds
         * a factory and a manager.
         */
        fun handleNotification(map: Map<String, String>, context: Context) {
            initialize(context)
            instance.displayNotification(map)
        }

        fun sendToken(token: String) {
            instance.registerFcmToken(token)
        }

        fun getPushToken(callback: (token: String) -> Unit) {
            // Reads the token through `loadPreferences` on each call, then invokes the callback
            // synchronously on the caller's thread.
            val pushToken = preferences.token
            callback(pushToken)
        }

        fun openNotificationSettings() {
            instance.navigateToNotifications()
        }

        fun checkNotificationsEnabled(callback: (enabled: Boolean) -> Unit) {
            callback(areNotificationsEnabled)
        }

        fun formatEventLink(rawString: String): String {
            return instance.buildEventLink(rawString)
        }

        fun formatLink(rawString: String): String {
            return instance.buildLink(rawString)
        }

        fun showPermissionDialog(context: Context) {
            val dialog =
                ModalDialog(
                    context,
                    MLKey("popupmessage", ModuleId.PushNotificationsModule)
                )

            dialog.addButton(MLKey("gotosettings", ModuleId.PushNotificationsModule)) {
                openNotificationSettings()
            }

            dialog.addButton(MLKey("cancel", ModuleId.PushNotificationsModule), ModalActionButton.ButtonStyle.CANCEL)

            dialog.show()
        }

        /**
         * Looks up the preferences in four steps: the class-name key, then the in-memory cache
         * under that key, then stored JSON, then a fresh instance. A JSON parse error also yields
         * a fresh instance. Whatever is loaded is cached, so later calls and `preferencesLazy`
         * share the same object.
         */
        private fun loadPreferences(): PushPreferences {
            fun createWithFirstConstructor(): PushPreferences {
                // `call()` passes no arguments, so the first declared constructor must take none.
                return PushPreferences::class.constructors.first().call()
            }

            val key = PushPreferences::class.qualifiedName

            if (key == null) {
                return createWithFirstConstructor()
            }

            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                return cached as PushPreferences
            }

            val jsonValue = UserPreferences.userPreferences?.getString(key, null)

            val loaded = if (jsonValue != null) {
                try {
                    JsonUtil.fromStringWithType<PushPreferences>(
                        jsonValue,
                        object : TypeToken<PushPreferences>() {}.type
                    )
                } catch (e: Exception) {
                    createWithFirstConstructor()
                }
            } else {
                createWithFirstConstructor()
            }

            UserPreferences.additionalPrefs[key] = loaded
            return loaded
        }
    }

    private fun setUpChannelsAndToken(context: Context) {
        if (initialized) return

        initialized = true

        // Notification channels exist only on API 26 and above, so older versions skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

            if (notificationManager != null) {
                // The default channel; DropdownNotification adds the two sound channels.
                val channelId = DropdownNotification.ChannelId.BET_365.channelId
                notificationManager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH))
            }
        }

        notificationFactory = DropdownNotification(context)
        notificationManager = NotificationManagerCompat.from(context)

        // Both listeners are attached. A failed fetch with an exception is therefore logged twice:
        // once by `onTokenComplete` and once by `logTokenFailure`.
        val token = FirebaseMessaging.getInstance().token
        token.addOnCompleteListener { task ->
            onTokenComplete(task)
        }
        token.addOnFailureListener {
            logTokenFailure(it)
        }
    }

    private fun registerFcmToken(token: String) {
        // Appends a fixed suffix before registering; for example, "abc" becomes "abc@ANDFCM".
        registerToken("$token@ANDFCM")
    }

    private fun registerToken(token: String) {
        val storedPushToken = preferencesLazy.value.token

        // Subscriptions are cleared, the server is updated and the token is stored only when the
        // token differs from the saved one.
        if (storedPushToken != token) {
            preferencesLazy.value.classificationSubscriptions.clear()

            // With no saved token, the key is derived from the new token by dropping "@GEN6APL"
            // and appending "@APN"; for example, "abc@ANDFCM" becomes "abc@ANDFCM@APN". Otherwise
            // the old saved token serves as the key.
            val key = if (storedPushToken.isEmpty()) "${token.replace("@GEN6APL", "")}@APN" else storedPushToken

            DeviceTokenUpdater.updateApnsToken(key, token) {}

            preferencesLazy.value.token = token
        }

        // These steps run on every registration, even when the token is unchanged. The flush
        // persists any preference change made above.
        ReportBuilder.setPushDeviceToken(token)
        MatchAlertsBridge.MatchAlertsDelegates.instance.dispatchDeviceId(token)
        UserPreferences.flushAdditionalPrefs()
    }


    //region Push

    private fun displayNotification(data: Map<String, String>) {
        // The notification is built on an IO coroutine, and only the `notify` call switches to the
        // main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val factory = notificationFactory ?: return@launch

            val notification = factory.getNotification(data)

            notification?.apply {
                // The id is the current time in milliseconds truncated to `Int`. Two notifications
                // posted within the same millisecond share an id, so the later one replaces the
                // earlier.
                val id = System.currentTimeMillis().toInt()

                withContext(Dispatchers.Main) {
                    notificationManager?.notify(id, this@apply)
                }
            }
        }
    }

    //endregion


    //region Helpers

    private fun navigateToNotifications() {
        MainActivity.openSettings(NotificationChannel2.NOTIFICATIONS)
    }

    /**
     * Needs a dash and at least five dash-separated parts; for example, "a-b-c-d-e" becomes
     * "#/IP/EVbcdeCa". Any other input is returned as is.
     */
    private fun buildEventLink(rawString: String): String {
        return if (rawString.contains('-') && extractPayloadLink(rawString) != null) {
            String.format(
                Locale.UK,
                "#/IP/EV%s",
                extractPayloadLink(rawString)
            )
        } else {
            String.format(
                Locale.UK,
                "%s",
                rawString
            )
        }
    }

    private fun buildLink(rawString: String): String {
        // Empty strings and http or https URLs pass through unchanged. Any other string containing
        // '#' becomes the fixed "#/MB/". Otherwise the extracted payload is used if there is one,
        // so "1-2-3-4-5" becomes "2345C1", and "home" stays "home".
        return if (rawString.isNotEmpty() && !rawString.startsWith("https://") && !rawString.startsWith("http://")) {
            if (rawString.contains('#')) {
                String.format(
                    Locale.UK,
                    "#/MB/"
                )
            } else {
                String.format(Locale.UK, "%s", extractPayloadLink(rawString) ?: rawString)
            }
        } else {
            rawString
        }
    }

    private fun extractPayloadLink(payLoadLink: String): String? {
        // With fewer than five parts the result is null, for example for "x-y". Parts after the
        // fifth are ignored.
        val parts = payLoadLink.split("-").toTypedArray()
        return if (parts.size < 5) null else StringBuilder().apply {
            append(parts[1])
            append(parts[2])
            append(parts[3])
            append(parts[4])
            append('C')
            append(parts[0])
        }.toString()
    }

    //endregion


    //region FCM

    private fun onTokenComplete(task: Task<String>) {
        // On success, the token goes to Braze as is and to `registerFcmToken` with the suffix
        // added. A failure without an exception is ignored here.
        if (task.isSuccessful && task.isComplete) {
            val token = task.result.toString()

            BrazeModule.registerPushToken(token)

            registerFcmToken(token)
        } else if (task.exception != null) {
            GlobalState.logger.log(
                "PUNO Error getting FCM token",
                LogLevel.ERROR,
                logField("Error", task.exception?.message.orEmpty()),
                entryType = EntryType.MATCH_ALERTS_ENTRY
            )
        }
    }

    /**
     * Logs the exception message under the match alerts entry type.
     */
    private fun logTokenFailure(it: Exception) {
        GlobalState.logger.log(
            "addOnFailureListener invoked when getting FCM token",
            LogLevel.ERROR,
            logField("Error", it.message.toString()),
            entryType = EntryType.MATCH_ALERTS_ENTRY
        )
    }

    //endregion
}

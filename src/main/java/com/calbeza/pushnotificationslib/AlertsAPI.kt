/*
 * Wraps the push-notification alert endpoints of the configured domain behind one shared instance.
 * Each network call is made inside a PushNotificationsManager.getPushToken callback, sends the
 * token as the device id, and goes through a new HttpLoader whose callbacks handle the reply.
 * Classification subscriptions are kept in a PushPreferences object that is looked up in
 * UserPreferences.additionalPrefs, and removeEvents and removeAllEventAlerts edit that list when a
 * response arrives. removeEvents ends by calling subscribeClassifications, which fetches the
 * removed ids again and uses the inProgress flag so that only one fetch runs at a time. Results
 * reach listeners through MatchAlertsBridge dispatchAlertsUpdated or through the callbacks passed
 * to the getters.
 */
package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * The constructor is private, so the companion's instance is the only one, and every caller shares
 * its inProgress flag.
 */
class AlertsAPI private constructor() {

    /**
     * Guards subscribeClassifications against overlapping runs. A call made while this is set
     * returns at once and does nothing. It is cleared only when nothing needs fetching, when the
     * subscriptions response arrives or when the subscriptions request fails.
     */
    private var inProgress: Boolean = false

    /**
     * Each key of removalLookup is a classification id, and its value is the list of subscriber
     * ids sent with that id. ids collects the keys so the response handler can drop those
     * classifications locally and fetch them again.
     */
    fun removeEvents(removalLookup: Map<String, List<Long>>) {
        val httpLoader = HttpLoader()
        val options = HttpLoader.RequestOptions()
        options.method = HttpLoader.HttpMethod.POST

        PushNotificationsManager.getPushToken { token ->
            val classifications: MutableList<ClassificationPayload> = mutableListOf()
            val ids = mutableListOf<String>()

            for (entry in removalLookup) {
                classifications.add(ClassificationPayload(entry.key, entry.value))
                ids.add(entry.key)
            }

            // For a lookup of "12" to [3, 4], the payload holds the token and one
            // ClassificationPayload with id "12" and subscriberIds [3, 4].
            val data = RemoveEventsRequestPayload(token, classifications)

            try {
                options.data = JsonUtil.toJson(data).toString()
            } catch (e: Exception) {
                GlobalState.logger.log("The following error occured whilst attempting to encode the payload data for alerts", logging.LogLevel.ERROR, mapOf("Error" to (e.message ?: "")))
                // When encoding fails, the request is never sent and no local subscription
                // changes.
                return@getPushToken
            }

            // Runs when the loader delivers response bytes, whose content is not read. It drops
            // the matching stored classifications and then calls subscribeClassifications with
            // ids. Because those entries were just removed, none of the ids is skipped there as
            // still fresh.
            httpLoader.bytesCallback = { _ ->
                // Cached instance first, then the stored JSON, else a fresh instance
                val prefsKey = PushPreferences::class.qualifiedName
                val preferences: PushPreferences
                if (prefsKey == null) {
                    // qualifiedName is null only for local or anonymous classes. In that case a
                    // new instance is built by calling the first constructor with no arguments,
                    // and nothing is cached.
                    preferences = PushPreferences::class.constructors.first().call()
                } else {
                    val cached = UserPreferences.additionalPrefs[prefsKey]
                    if (cached != null) {
                        preferences = cached as PushPreferences
                    } else {
                        val stored = UserPreferences.userPreferences?.getString(prefsKey, null)
                        val loaded = if (stored != null) {
                            try {
                                JsonUtil.fromStringWithType<PushPreferences>(stored, object : TypeToken<PushPreferences>() {}.type) as PushPreferences
                            } catch (e: Exception) {
                                // Stored JSON that fails to parse falls back to a fresh instance,
                                // and that instance then takes its place in the cache.
                                PushPreferences::class.constructors.first().call()
                            }
                        } else {
                            PushPreferences::class.constructors.first().call()
                        }
                        // Caching the loaded object means later lookups in this class get the same
                        // instance, so they see its edited subscription list.
                        UserPreferences.additionalPrefs[prefsKey] = loaded
                        preferences = loaded
                    }
                }

                val currentSubscriptions = preferences.classificationSubscriptions.toMutableList()
                val subscriptionList = currentSubscriptions.listIterator()

                while (subscriptionList.hasNext()) {
                    val item = subscriptionList.next()
                    // Ids are compared as strings, so a stored classificationId of 12 matches the
                    // key "12".
                    val index = ids.indexOf(item.classificationId.toString())

                    if (index > -1) {
                        // Removing through the iterator keeps the loop valid. Removing from the
                        // list directly would make the next call to next() fail.
                        subscriptionList.remove()
                    }
                }

                // currentSubscriptions is a copy of preferences.classificationSubscriptions, so
                // the stored list is refilled with the remaining entries.
                preferences.classificationSubscriptions.clear()
                preferences.classificationSubscriptions.addAll(currentSubscriptions)

                subscribeClassifications(ids)
            }
            httpLoader.executeRequest(GlobalState.config.domain.hostWithScheme() + "/pushnotificationsapi/removeeventalerts", options)

        }
    }

    /**
     * Posts the flag and the current language id for this device. The body is JSON text built by
     * hand, and no response or error callback is set here.
     */
    fun setGlobalAlerts(flag: Int) {
        val httpLoader = HttpLoader()
        val options = HttpLoader.RequestOptions()
        options.method = HttpLoader.HttpMethod.POST

        PushNotificationsManager.getPushToken { token ->
            options.data = "{\"DeviceId\":\"" + token + "\",\"Flag\":" + flag + ",\"LanguageId\":\"" + GlobalState.lazyHandlerTwo.languageId + "\"}"
            val url = GlobalState.config.domain.hostWithScheme()
            httpLoader.executeRequest(url + "/pushnotificationsapi/setglobalalerts", options)
        }
    }

    /**
     * Requests the subscriptions for the given classification ids but skips ids whose stored entry
     * has not timed out. inputList is shortened here and read again later in the response handler.
     */
    fun subscribeClassifications(inputList: MutableList<String>) {
        if (inProgress)
            return

        // The flag is set before any work, so a second call made during the token wait or the
        // request is dropped rather than queued, and its ids are not fetched.
        inProgress = true

        // Cached instance first, then the stored JSON, else a fresh instance
        val prefsKey = PushPreferences::class.qualifiedName
        val preferences: PushPreferences
        if (prefsKey == null) {
            preferences = PushPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[prefsKey]
            if (cached != null) {
                preferences = cached as PushPreferences
            } else {
                val stored = UserPreferences.userPreferences?.getString(prefsKey, null)
                val loaded = if (stored != null) {
                    try {
                        JsonUtil.fromStringWithType<PushPreferences>(stored, object : TypeToken<PushPreferences>() {}.type) as PushPreferences
                    } catch (e: Exception) {
                        PushPreferences::class.constructors.first().call()
                    }
                } else {
                    PushPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[prefsKey] = loaded
                preferences = loaded
            }
        }

        // This is the stored list itself, not a copy. The loop below only reads it and shrinks
        // inputList.
        val currentSubscriptions = preferences.classificationSubscriptions
        val subscriptionList = currentSubscriptions.listIterator()

        while (subscriptionList.hasNext()) {
            val item = subscriptionList.next()
            val index = inputList.indexOf(item.classificationId.toString())

            if (index > -1) {
                // An entry counts as fresh while its timeout is later than now. With inputList
                // ["5","7"], a stored 5 that has not expired drops "5", so only "7" is requested.
                // indexOf finds the first match, so only the first occurrence of an id is removed.
                if (item.timeout > System.currentTimeMillis()) {
                    inputList.removeAt(index)
                }
            }
        }

        // When every id is still fresh, listeners get the whole stored list and no request is
        // made.
        if (inputList.size <= 0) {
            MatchAlertsBridge.MatchAlertsDelegates.instance.dispatchAlertsUpdated(currentSubscriptions)
            inProgress= false
            return
        }
        PushNotificationsManager.getPushToken { token ->
            val httpLoader = HttpLoader()
            val options = HttpLoader.RequestOptions()
            options.method = HttpLoader.HttpMethod.POST
            options.data = JsonUtil.toJson(ClassificationSubscriptionsPayload(token, inputList.toTypedArray()))

            // The flag is cleared before parsing, so a malformed response does not leave later
            // calls blocked.
            httpLoader.bytesCallback = { data ->
                inProgress = false

                try {
                    val response = JsonUtil.fromString(String(data, Charsets.UTF_8), Array<ClassificationSubscription>::class.java)
                    val updatedList = mutableListOf<ClassificationSubscription>()
                    updatedList.addAll(response)

                    // remove old, replace with new, set updated time
                    val iterator = preferences.classificationSubscriptions.iterator()
                    while (iterator.hasNext()) {
                        val value = iterator.next()
                        // Stored entries for every requested id are dropped, including ids the
                        // response leaves out. Those ids end up with no stored entry.
                        if (inputList.indexOf(value.classificationId.toString()) > -1) {
                            iterator.remove()
                        }
                    }

                    for (a in response.indices) {
                        val entry = response[a]
                        preferences.classificationSubscriptions.add(entry)
                        // The timeout becomes now plus 1000*60*60*24 = 86,400,000 ms, so the entry
                        // counts as fresh for 24 hours. The object was added just above, so the
                        // stored list holds it with this value.
                        entry.timeout = (System.currentTimeMillis() + (1000 * 60 * 60 * 24))
                    }

                    // Listeners get only the entries returned by this request. The early return
                    // above sends the whole stored list instead.
                    MatchAlertsBridge.MatchAlertsDelegates.instance.dispatchAlertsUpdated(updatedList)

                } catch (e: JsonSyntaxException) {
                    GlobalState.logger.log("Malformed JSON trying to parse getClassificationSubscriptions() response", logging.LogLevel.ERROR, mapOf("Error" to (e.message ?: ""), "Response" to String(data, Charsets.UTF_8)))
                } catch (e: Exception) {
                    GlobalState.logger.log("Error trying to parse getClassificationSubscriptions() response", logging.LogLevel.ERROR, mapOf("Error" to (e.message ?: ""), "Response" to String(data, Charsets.UTF_8)))
                }
            }

            // Without this handler the flag would stay set after a failed request, and every later
            // call would return at once.
            httpLoader.errorMessageCallback = { _ ->
                inProgress = false
            }

            httpLoader.executeRequest(GlobalState.config.domain.hostWithScheme() + "/pushnotificationsapi/getclassificationsubscriptions", options)
        }
    }
    
    /**
     * Sends a GET with the device, language, zone and country ids in the query. then is called
     * only when the body parses to a non-null response. Decode errors are only logged, and no
     * error callback is set.
     */
    fun getEventAlerts(then: (EventAlertsResponse) -> Unit) {
        val httpLoader = HttpLoader()
        PushNotificationsManager.getPushToken { token ->
            httpLoader.bytesCallback = { data ->
                try {
                    JsonUtil.fromString(String(data, Charsets.UTF_8), EventAlertsResponse::class.java)?.let(then)
                } catch (e: Exception) {
                    GlobalState.logger.log("Error occured when decoding response from geteventalerts", logging.LogLevel.ERROR, mapOf("Error" to (e.message ?: ""), "Data" to String(data, Charsets.UTF_8)))
                }
            }

            httpLoader.executeRequest(GlobalState.config.domain.hostWithScheme() + "/pushnotificationsapi/geteventalerts?deviceid=" + token + "&languageid=" + GlobalState.lazyHandlerTwo.languageId + "&zoneid=" + GlobalState.lazyHandlerTwo.zoneId + "&countryid=" + GlobalState.lazyHandlerTwo.countryId, HttpLoader.RequestOptions())
        }
    }

    /**
     * With notifications disabled, the callback gets GlobalAlertsResponse(0, false) at once and no
     * request is sent. An HTTP error gives the same value. A body that fails to decode is only
     * logged, and the callback is not called.
     */
    fun getGlobalAlerts(callback: (GlobalAlertsResponse) -> Unit) {
        val httpLoader = HttpLoader()

        if (!PushNotificationsManager.areNotificationsEnabled) {
            callback(GlobalAlertsResponse(0, false))
            return
        }

        PushNotificationsManager.getPushToken { token ->
            httpLoader.bytesCallback = { data ->
                try {
                    callback(JsonUtil.fromString(String(data, Charsets.UTF_8), GlobalAlertsResponse::class.java))
                } catch (e: Exception) {
                    GlobalState.logger.log("Could not decode GlobalAlertsResponse", logging.LogLevel.ERROR, mapOf("Error" to (e.message ?: ""), "Data" to String(data, Charsets.UTF_8)))
                }
            }

            httpLoader.errorMessageCallback = { error ->
                callback(GlobalAlertsResponse(0, false))
            }

            httpLoader.executeRequest(GlobalState.config.domain.hostWithScheme() + "/pushnotificationsapi/getglobalalerts?deviceid=" + token, HttpLoader.RequestOptions())
        }
    }

    /**
     * Asks the server to drop every event alert for this device, then resets the local
     * subscription list when response bytes arrive, without reading them.
     */
    fun removeAllEventAlerts() {
        val httpLoader = HttpLoader()

        PushNotificationsManager.getPushToken { token ->
            httpLoader.bytesCallback = { _ ->
                // Cached instance first, then the stored JSON, else a fresh instance
                val prefsKey = PushPreferences::class.qualifiedName
                val preferences: PushPreferences
                if (prefsKey == null) {
                    preferences = PushPreferences::class.constructors.first().call()
                } else {
                    val cached = UserPreferences.additionalPrefs[prefsKey]
                    if (cached != null) {
                        preferences = cached as PushPreferences
                    } else {
                        val stored = UserPreferences.userPreferences?.getString(prefsKey, null)
                        val loaded = if (stored != null) {
                            try {
                                JsonUtil.fromStringWithType<PushPreferences>(stored, object : TypeToken<PushPreferences>() {}.type) as PushPreferences
                            } catch (e: Exception) {
                                PushPreferences::class.constructors.first().call()
                            }
                        } else {
                            PushPreferences::class.constructors.first().call()
                        }
                        UserPreferences.additionalPrefs[prefsKey] = loaded
                        preferences = loaded
                    }
                }

                for (i in 0 until preferences.classificationSubscriptions.size) {
                    // alertTypes is zeroed on every subscription before dispatch, so listeners
                    // receive each classification with no alert types set. The list is cleared
                    // right after, which also empties it for any listener that kept this same list
                    // object.
                    for (a in 0 until preferences.classificationSubscriptions[i].subscriptions.size) {
                        preferences.classificationSubscriptions[i].subscriptions[a].alertTypes = 0
                    }
                }

                MatchAlertsBridge.MatchAlertsDelegates.instance.dispatchAlertsUpdated(preferences.classificationSubscriptions)
                preferences.classificationSubscriptions.clear()
            }
            httpLoader.executeRequest(GlobalState.config.domain.hostWithScheme() + "/pushnotificationsapi/removealleventalerts?deviceid=" + token, HttpLoader.RequestOptions())
        }
    }

    /**
     * Body entry for removeEvents: a classification id and the subscriber ids sent under it.
     */
    @DataModel
    data class ClassificationPayload(var id: String, var subscriberIds: List<Long>)

    /**
     * Request body for removeEvents, pairing the push token with one entry per key of the lookup.
     */
    @DataModel
    data class RemoveEventsRequestPayload(var deviceId: String, var classifications: List<ClassificationPayload>)

    companion object {
        /**
         * Created with the companion. The private constructor makes this the only instance.
         */
        val instance = AlertsAPI()
    }

}

/*
 * Keeps two SharedPreferences stores, which initPreferences or assignUserPreferences must set
 * before anything else runs; until then reads return null or defaults and writes are skipped.
 * Typed setters and getters write to the user store under each key's settingKey, and saveString,
 * setListPref and setMapPref also pass the new value to UserPreferenceSync. importSettingsFromUri
 * copies chosen query parameters into the app store instead. Additional preferences are
 * Serializable2 objects cached in memory by class name. They are restored from stored JSON on
 * first access and written back by flushAdditionalPrefs, which a flag and a timer hold to one
 * write per 15 seconds.
 */
package com.calbeza.gen6.util

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.calbeza.gen6.data.GlobalState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Timer
import java.util.TimerTask
import logging.EntryType
import logging.LogLevel

class UserPreferences {

    companion object {

        /**
         * Can only be replaced through initPreferences or assignUserPreferences; setting it to
         * null makes later writes skip or log.
         */
        var userPreferences: SharedPreferences? = null
            private set

        private var appPreferences: SharedPreferences? = null

        /**
         * Filled by getAdditionalPref and written out by flushAdditionalPrefs, both keyed by the
         * fully qualified class name of the stored type.
         */
        val additionalPrefs: MutableMap<String, Serializable2> by lazy {
            mutableMapOf<String, Serializable2>()
        }
        private var cleared = false
        /**
         * Set after a flush and cleared 15 seconds later by FlushResetTask on the Timer thread.
         */
        private var flushed = false

        /**
         * Maps URI query parameter names to the app store keys that importSettingsFromUri writes.
         */
        private val settingKeys = mapOf(
            "domain" to "settings_domain",
            "upfeature" to "settings_upui_feature",
            "feature" to "settings_sportsui_feature",
            "versionModifier" to "settings_sportsui_version",
            "apiVersionModifier" to "settings_api_version",
            "upuiVersionModifier" to "settings_upui_version",
            "geolocation" to "settings_geolocate",
            "developerMode" to "settings_devtools_enabled",
            "casinoSite" to "settings_enable_casino_site"
        )

        var pendingValue: String? = null
            private set
        fun getDefaultString() = ""
        fun getBlankString() = ""
        val getDefaultValue: String?
            get() = null
        val getDefaultList: List<String>
            get() = emptyList()
        val getLocaleOverride: String?
            get() = null
        val isSupported: Boolean
            get() = true
        val isDefault: Boolean
            get() = true
        val isLegacy: Boolean
            get() = false
        val isPending: Boolean
            get() = false
        /**
         * Elvis binds tighter than ||, so this reads the stored settings_clear flag (false when
         * unset or before init) and then ORs in the in-memory cleared flag.
         */
        val isSettingsCleared: Boolean
            get() = appPreferences?.getBoolean("settings_clear", false) ?: false || cleared
        val isGeolocated: Boolean
            get() = false
        val isUpdateRequired: Boolean
            get() = false
        val isRestricted: Boolean
            get() = false

        val isExpired: Boolean
            get() = false

        val isOverrideActive: Boolean
            get() = false
        val isDebugEnabled: Boolean
            get() = false
        val isSupportedFeature: Boolean
            get() = true
        val isOffline: Boolean
            get() = false
        val isTestMode: Boolean
            get() = false

        /**
         * Empty string when nothing is stored or the app store is not set yet.
         */
        val geolocationStateOverride: String
            get() = appPreferences?.getString("settings_stateoverride", "") ?: ""

        val stringOverride: String?
            get() = null

        val booleanOverride: Boolean?
            get() = null

        val sessionOverride: String?
            get() = null

        val upuiVersion: String?
            get() = null

        val apiVersion: String?
            get() = null

        fun isClearedFlag(): Boolean = cleared

        // Returns the cached additional preference of type T, restoring it from its stored JSON when not cached yet
        inline fun <reified T : Serializable2> getAdditionalPref(): T {
            val key = T::class.java.name
            return additionalPrefs.getOrPut(key) {
                // Reading a missing key yields null, and Gson returns null for null input, so a
                // type with nothing stored is built through its no-arg constructor. That instance
                // is cached, so later changes to it are what a flush writes.
                Gson().fromJson<T>(userPreferences?.getString(key, null), object : TypeToken<T>() {}.type) ?: T::class.java.getDeclaredConstructor().newInstance()
            } as T
        }

        fun initPreferences(context: Context) {
            userPreferences = context.getSharedPreferences("com.calbeza.gen6.util.UserPreferences", Context.MODE_PRIVATE)
            // The packageName_preferences name is the file Android's default shared preferences
            // use, so settings stored through that default store are read here.
            appPreferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        }

        fun importSettingsFromUri(uri: Uri) {
            appPreferences?.edit()?.let { editor ->
                for ((key, value) in settingKeys) {
                    // Only exact lowercase "true" and "false" become booleans. For example,
                    // ?developerMode=true&domain=x stores settings_devtools_enabled=true as a
                    // Boolean and settings_domain="x" as a String. "TRUE" is stored as a string.
                    // Absent parameters leave existing values unchanged, and parameters not in
                    // settingKeys are ignored.
                    uri.getQueryParameter(key)?.let { uriValue ->
                        when(uriValue) {
                            "false" -> editor.putBoolean(value, false)
                            "true" -> editor.putBoolean(value, true)
                            else -> editor.putString(value, uriValue)
                        }
                    }
                }
                // One apply commits every imported value together. When the app store is null,
                // nothing is imported.
                editor.apply()
            }
        }

        fun setBooleanPref(key: FeatureFlagKey, value: Boolean) {
            // edit() always returns an editor, so the warning branch runs only when
            // userPreferences is null.
            userPreferences?.edit()?.apply {
                putBoolean(key.settingKey, value)
                apply()
            } ?: run {
                GlobalState.logger.log(
                    "No shared prefs available when setting value",
                    LogLevel.WARN,
                    mapOf(
                        "Value" to value.toString(),
                        "Key" to key.settingKey
                    ),
                    entryType = EntryType.USER_PREFERENCES_ENTRY
                )
            }
        }

        /**
         * Null only before the store is set; an absent key reads as false.
         */
        fun getBooleanPref(key: FeatureFlagKey): Boolean? = userPreferences?.getBoolean(key.settingKey, false)

        fun setStringPref(key: PreferenceKey, value: String) {
            userPreferences?.edit()?.apply {
                putString(key.settingKey, value)
                apply()
            } ?: run {
                GlobalState.logger.log(
                    "No shared prefs available when setting value",
                    LogLevel.WARN,
                    mapOf(
                        "Value" to value,
                        "Key" to key.settingKey
                    ),
                    entryType = EntryType.USER_PREFERENCES_ENTRY
                )
            }
        }

        fun getStringPref(key: PreferenceKey): String? = userPreferences?.getString(key.settingKey, null)

        fun saveString(forKey: PreferenceKey, value: String) {
            // Unlike setStringPref, a missing store is skipped without a log, and
            // UserPreferenceSync is told only after the local write.
            userPreferences?.edit()?.let { editor ->
                editor.putString(forKey.settingKey, value)
                editor.apply()
                UserPreferenceSync.updateValue(forKey, value)
            }
        }

        fun setListPref(forKey: PreferenceKey, value: List<String>) {
            // Stored via List.toString, so listOf("a", "b") is saved as "[a, b]".
            userPreferences?.edit()?.let { editor ->
                editor.putString(forKey.settingKey, value.toString())
                editor.apply()
                UserPreferenceSync.updateList(forKey, value)
            }
        }

        fun setMapPref(forKey: PreferenceKey, value: Map<String, Int>) {
            userPreferences?.edit()?.let { editor ->
                editor.putString(forKey.settingKey, JsonUtil.toJson(value))
                editor.apply()
                UserPreferenceSync.updateMap(forKey, value)
            }
        }

        fun resetState() {
        }

        fun clearPendingValue(value: String?) {
            pendingValue = null
        }

        fun resetCleared(value: Boolean) {
            // Always sets false, whatever value is passed.
            cleared = false
        }

        fun flushAdditionalPrefs() {
            if (userPreferences == null) {
                GlobalState.logger.log("No shared prefs available for additional prefs flush", LogLevel.WARN, entryType = EntryType.USER_PREFERENCES_ENTRY)
                return
            }

            // An empty cache writes nothing and leaves the flag untouched. A call within 15
            // seconds of a flush is skipped even if cached objects changed since.
            if (!flushed && additionalPrefs.isNotEmpty()) {
                userPreferences?.let { prefs ->
                    for ((key, value) in additionalPrefs) {
                        // Each entry is stored as its serialize() output under its class-name key,
                        // with a separate editor and apply per entry.
                        prefs.edit().let { edit ->
                            edit.putString(key, value.serialize())
                            edit.apply()
                        }
                    }
                }

                GlobalState.logger.log("AdditionalPreferences flushed", LogLevel.INFO, entryType = EntryType.USER_PREFERENCES_ENTRY)
                // The Timer below resets this flag after 15000 ms, which reopens flushing.
                flushed = true

                // Reset flushed once done
                Timer().schedule(FlushResetTask(), 15000)
            }
        }

        fun onStateCodeChanged(stateCode: String) {
        }

        fun assignUserPreferences(preferences: SharedPreferences?) { userPreferences = preferences }

        fun hasKey(key: String) = false

        internal class FlushResetTask : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread once the 15-second delay ends.
                flushed = false
            }
        }
    }
}

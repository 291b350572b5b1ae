/*
 * Bridges analytics calls from web content to AppEventLogger. Pages reach it either through the
 * two JavascriptInterface methods or through postMessage, which decodes a JSON command and
 * dispatches to those same methods. Event parameters arrive as a JSON string. bundleFromJson
 * decodes that string into a map, and bundleFromMap, putValue and toBundleList turn the map into a
 * nested Bundle, recursing through maps and lists of maps.
 */
package com.calbeza.gen6.reporting

import android.os.Bundle
import android.webkit.JavascriptInterface
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import com.google.gson.reflect.TypeToken
import logging.LogLevel

class AnalyticsWebInterface : MessageHandler {
    companion object {
        const val INTERFACE_NAME = "AnalyticsWebInterface"
    }

    private fun logMessage(message: String) {
    }

    /**
     * Only String, Int, Double, list and map values are stored; a value of any other type, or
     * null, leaves the key out of the bundle.
     */
    private fun putValue(bundle: Bundle, key: String, value: Any?) {
        when (value) {
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Double -> bundle.putDouble(key, value)
            is ArrayList<*> -> bundle.putParcelableArrayList(key, toBundleList(value))
            is Map<*, *> -> bundle.putBundle(key, bundleFromMap(value))
            else -> logMessage("AppEventLogger - Invalid value type for param $key")
        }
    }

    /**
     * Elements that are not maps are skipped, so a list holding one map and one string yields a
     * single Bundle.
     */
    private fun toBundleList(array: ArrayList<*>): ArrayList<Bundle> {
        val result = ArrayList<Bundle>()

        for (current in array) {
            if (current is Map<*, *>) {
                result.add(bundleFromMap(current))
            }
        }

        return result
    }

    /**
     * Returns null when decoding throws, after logging the error; logEvent then drops the event.
     */
    private fun bundleFromJson(json: String): Bundle? {
        return try {
            val type = object : TypeToken<Map<String, Any>>() {}.type
            val params: Map<String, Any> = JsonUtil.fromStringWithType(json, type)
            bundleFromMap(params)
        } catch (e: Exception) {
            GlobalState.AppLogger.logger.log(
                "AppEventLogger - Failed to decode bundleFromJson",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: "")))
            null
        }
    }

    private fun bundleFromMap(map: Map<*, *>): Bundle {
        val result = Bundle()

        for (entry in map) {
            val name = entry.key
            // Entries whose key is not a String are skipped.
            if (name is String) {
                putValue(result, name, entry.value)
            }
        }

        return result
    }

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String) {
        val params = bundleFromJson(jsonParams)
        if (params != null) {
            AppEventLogger.instance.logEvent(name, params)
        }
    }

    override fun postMessage(message: String) {
        try {
            val type = object : TypeToken<Map<String, Any>>() {}.type
            val parsedMessage: Map<String, Any> = JsonUtil.fromStringWithType(message, type)

            // A message that lacks command or name, or holds either as a non-string, is ignored
            // without logging.
            val command = parsedMessage["command"] as? String ?: return
            val name = parsedMessage["name"] as? String ?: return

            if (command == "setUserProperty") {
                val value = parsedMessage["value"] as? String ?: return
                setUserProperty(name, value)
            } else if (command == "logEvent") {
                // The parameters value must itself be a JSON string, which logEvent decodes a
                // second time; any other value makes this cast throw into the catch below.
                val params = parsedMessage["parameters"] as String
                logEvent(name, params)
            }
        } catch (e: Exception) {
            GlobalState.AppLogger.logger.log(
                "AppEventLogger - Failed to decode postMessage",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: "")))
        }
    }

    @JavascriptInterface
    fun setUserProperty(name: String, value: String?) {
        // Does nothing until AppEventLogger has an analytics instance.
        AppEventLogger.instance.analytics?.setUserProperty(name, value)
    }
}

/*
 * Adds a logEvent overload to AppEventLogger that takes parameters as a JSON object string,
 * decodes it into a map, copies supported values into a Bundle and hands that to the Bundle-based
 * logEvent.
 */
package com.calbeza.gen6.reporting

import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.google.gson.reflect.TypeToken
import logging.LogLevel

fun AppEventLogger.logEvent(event: String, paramsJson: String) {
  try {
    // The anonymous TypeToken subclass keeps the generic Map type at runtime so Gson can decode
    // into it.
    val mapType = object : TypeToken<Map<String, Any>>() {}.type
    val params: Map<String, Any> = JsonUtil.fromStringWithType(paramsJson, mapType)

    val bundle = Bundle()

    for ((k, v) in params) {
      // Values of any other type, such as booleans, nested objects or lists, are reported and left
      // out, while the remaining keys still go into the bundle.
      when (v) {
        is String -> bundle.putString(k, v)
        is Int -> bundle.putInt(k, v)
        is Double -> bundle.putDouble(k, v)
        else -> GlobalState.logger.log("AppEventLogger - Invalid value type", LogLevel.ERROR,
          mapOf("Parameter key" to k, "Parameters" to paramsJson))
      }
    }

    logEvent(event, bundle)
  } catch (e: Exception) {
    // Any exception from decoding or from the inner logEvent is caught and reported, so the event
    // is dropped instead of reaching the caller.
    GlobalState.logger.log("AppEventLogger - Failed to decode paramsJson in log", LogLevel.ERROR,
      mapOf("Error" to (e.message ?: "")))
  }
}

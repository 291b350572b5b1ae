/*
 * Sends user preference changes to the server as form-encoded POST requests to
 * /userpreferencesapi/update on GlobalState's base URL. Each of the three methods builds a
 * one-field body of the form settingKey=payload, and they differ only in how the payload is
 * written. Each does nothing unless GlobalState.lazyHandlerTwo.isEnabled is true.
 */
package com.calbeza.gen6.util

import network.ErrorReporter
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import java.net.URLEncoder

class UserPreferenceSync {
    companion object {
        fun updateValue(forKey: PreferenceKey, values: String){
            with(GlobalState){
                if(lazyHandlerTwo.isEnabled){
                    val loader = HttpLoader()
                    val requestOptions = HttpLoader.RequestOptions().apply {
                        contentType = HttpLoader.ContentType.FORM_ENCODED
                        method = HttpLoader.HttpMethod.POST
                        // The single string is placed after the equals sign unchanged.
                        data = "${forKey.settingKey}=${values}"
                    }
                    ErrorReporter.post(GlobalState.getBaseUrl(), "/userpreferencesapi/update", loader, requestOptions)
                }
            }

        }

        fun updateList(forKey: PreferenceKey, values: List<String>) {
            with(GlobalState){
                if(lazyHandlerTwo.isEnabled){
                    val loader = HttpLoader()
                    val requestOptions = HttpLoader.RequestOptions().apply {
                        contentType = HttpLoader.ContentType.FORM_ENCODED
                        method = HttpLoader.HttpMethod.POST
                        // Entries are comma-joined: key LAST_STATE with ["a","b"] gives
                        // LastState=a,b, and an empty list gives LastState= with nothing after it.
                        data = "${forKey.settingKey}=${values.joinToString(",")}"
                    }
                    ErrorReporter.post(GlobalState.getBaseUrl(), "/userpreferencesapi/update", loader, requestOptions)
                }
            }

        }

        fun updateMap(forKey: PreferenceKey, values: Map<String, Int>) {
            with(GlobalState){
                if(lazyHandlerTwo.isEnabled){
                    val loader = HttpLoader()
                    // Build a JSON object from the map, then form-encode it
                    var dataString = "{"
                    // Values are written as bare JSON numbers and keys are quoted as given; an
                    // empty map yields {} because removeSuffix finds no comma.
                    values.forEach { (key, value)->
                        dataString += "\"${key}\":${value},"
                    }
                    // removeSuffix removes the final comma before closing: {"a":1,"b":2} comes from
                    // two entries.
                    dataString = dataString.removeSuffix(",") + "}"
                    // The whole JSON text is URL-encoded so it fits in the form body, for example
                    // {"x":1} becomes %7B%22x%22%3A1%7D.
                    dataString = URLEncoder.encode(dataString, "utf-8")
                    val requestOptions = HttpLoader.RequestOptions().apply {
                        contentType = HttpLoader.ContentType.FORM_ENCODED
                        method = HttpLoader.HttpMethod.POST
                        data = "${forKey.settingKey}=${dataString}"
                    }
                    ErrorReporter.post(GlobalState.getBaseUrl(), "/userpreferencesapi/update", loader, requestOptions)
                }
            }

        }
    }
}

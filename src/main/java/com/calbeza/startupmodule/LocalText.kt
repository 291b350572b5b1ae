/*
 * Wraps a Context to read string resources and holds a table from the app's language ids, as
 * string keys, to resource locale tags, which PromptView uses to pick the locale before it builds
 * its text.
 */
package com.calbeza.startupmodule

import android.content.Context

class LocalText(val context: Context) {
    /**
     * Resolves against the context's current resource configuration, so the text comes in
     * whichever locale was last set on those resources.
     */
    fun getStringResource(resId: Int): String = context.resources.getString(resId)

    // Maps the app's language id to the locale tag used for resources
    val languageMap = mapOf(
        "1" to "en",
        "2" to "zh-rCN",
        "3" to "es",
        "4" to "fr",
        "5" to "de",
        "6" to "it",
        "7" to "da",
        "8" to "sv",
        "9" to "nb",
        "10" to "zh-rTW",
        "19" to "bg",
        "20" to "el",
        "21" to "pl",
        "22" to "pt",
        "23" to "ro",
        "24" to "cs",
        "25" to "hu",
        "26" to "sv",
        "28" to "nl",
        "29" to "et",
        "31" to "ru")

}

/*
 * Stores query parameters in one flat list. It is filled by URL-decoding a query string and turned
 * back into a string by re-encoding each entry. Because put overwrites an existing key's value in
 * place and appends only new keys, keys stay unique and keep their first-insertion order.
 */
package com.calbeza.gen6.net

import com.calbeza.gen6.data.GlobalState
import java.net.URLDecoder
import java.net.URLEncoder
import logging.LogLevel

class QueryString (urlData: String? = null, ignoreDeSerialise: Boolean = false)
{
    private val params: kotlin.collections.ArrayList<String> by lazy { kotlin.collections.ArrayList<String>() }

    // Keys and values alternate: even indices hold keys, odd indices hold values
    val pairs: kotlin.collections.ArrayList<String> get() = params

    init {
        // Null or empty input, or ignoreDeSerialise, leaves the list empty.
        if (urlData != null && urlData.isNotEmpty() && !ignoreDeSerialise) {
            parse(urlData)
        }
    }

    private fun parse(query: String) {
        for (item in query.split("&")) {
            val pair = item.split("=")
            // A piece without exactly one "=", such as "a" or "a=b=c", stops parsing, so the
            // earlier pairs are kept and the later ones are dropped.
            if (pair.size != 2)
            {
                GlobalState.logger.log("invalid key value pair", level = LogLevel.ERROR)
                break
            }

            val key = URLDecoder.decode(pair[0], "UTF-8")
            val value = URLDecoder.decode(pair[1], "UTF-8")

            put(key, value)
        }
    }

    fun put(key: String, value: String) {
        var pairIndex = 0
        var foundIndex = -1
        for (pair in pairs) {
            // Only even positions are compared, so a value that equals the key is never taken for
            // the key.
            if (pairIndex % 2 == 0 && pair == key) {
                foundIndex = pairIndex + 1
                break
            }
            pairIndex++
        }

        if (foundIndex >= 0) {
            pairs[foundIndex] = value
        } else {
            pairs.add(key)
            pairs.add(value)
        }
    }

    fun toEncodedString(): String
    {
        var index = 0
        var query = ""
        for (pair in pairs)
        {
            var escapedPair = URLEncoder.encode(pair, "UTF-8")

            if (index % 2 == 0) {
                escapedPair += "="
            } else {
                escapedPair += "&"
            }
            query += escapedPair
            index++
        }
        // Drops the "&" added after the last value, so pairs [a, 1, b, 2] give "a=1&b=2".
        return query.trimEnd('&')
    }
}

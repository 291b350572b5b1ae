/*
 * Converts java.net.HttpCookie to and from a flat Gson JSON object with all of its attributes,
 * including the private creation time. write emits every field under the constant key names. read
 * collects the known keys in any order into locals, builds the cookie, then restores whenCreated
 * by reflection. Keeping whenCreated lets hasExpired measure maxAge from the original creation
 * time rather than from the moment of restore.
 */
package com.calbeza.gen6.cookies

import android.annotation.SuppressLint
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.lang.reflect.Field
import java.net.HttpCookie

class HttpCookieAdapter : TypeAdapter<HttpCookie>() {

    /**
     * Keys shared by read and write; renaming one stops previously written JSON from reading back
     * that field.
     */
    companion object {
        private const val NAME = "name"
        private const val VALUE = "value"
        private const val DOMAIN = "domain"
        private const val HTTP_ONLY = "httpOnly"
        private const val MAX_AGE = "maxAge"
        private const val PATH = "path"
        private const val SECURE = "secure"
        private const val TO_DISCARD = "toDiscard"
        private const val VERSION = "version"
        private const val WHEN_CREATED = "whenCreated"
    }

    @SuppressLint("DiscouragedPrivateApi")
    private val whenCreatedField: Field = HttpCookie::class.java.getDeclaredField("whenCreated").apply {
        isAccessible = true
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): HttpCookie? {
        if (reader == null) return null

        reader.beginObject()

        // Defaults for keys absent from the JSON, so a cookie written without maxAge or
        // whenCreated reads back with 0 for each.
        var cookieName = ""
        var cookieValue = ""
        var cookieDomain = ""
        var cookieHttpOnly = false
        var cookieMaxAge = 0L
        var cookiePath = ""
        var cookieSecure = false
        var cookieToDiscard = false
        var cookieVersion = 0
        var cookieWhenCreated = 0L

        // Holds the last key read; each value is consumed by the branch for that key.
        var fieldName: String? = null
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NAME) {
                fieldName = reader.nextName()
                reader.peek()
            }

            if (fieldName != null) {
                when (fieldName) {
                    NAME -> {
                        cookieName = reader.nextString()
                    }
                    VALUE -> {
                        cookieValue = reader.nextString()
                    }
                    DOMAIN -> {
                        cookieDomain = reader.nextString()
                    }
                    HTTP_ONLY -> {
                        cookieHttpOnly = reader.nextBoolean()
                    }
                    MAX_AGE -> {
                        cookieMaxAge = reader.nextLong()
                    }
                    PATH -> {
                        cookiePath = reader.nextString()
                    }
                    SECURE -> {
                        cookieSecure = reader.nextBoolean()
                    }
                    TO_DISCARD -> {
                        cookieToDiscard = reader.nextBoolean()
                    }
                    VERSION -> {
                        cookieVersion = reader.nextInt()
                    }
                    WHEN_CREATED -> {
                        cookieWhenCreated = reader.nextLong()
                    }
                }
            }
        }

        reader.endObject()

        // HttpCookie's constructor rejects invalid names, so an empty or missing name throws here.
        val cookie = HttpCookie(cookieName, cookieValue).let {
            it.domain = cookieDomain
            it.isHttpOnly = cookieHttpOnly
            it.maxAge = cookieMaxAge
            it.path = cookiePath
            it.secure = cookieSecure
            it.discard = cookieToDiscard
            it.version = cookieVersion
            return@let it
        }

        // Set after construction because the constructor stamps the current time; this puts back
        // the saved value.
        whenCreatedField.setLong(cookie, cookieWhenCreated)

        return cookie
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: HttpCookie?) {
        // A null cookie or writer writes nothing, not even a JSON null.
        if (value == null) {
            return
        }

        if (out == null) {
            return
        }

        out.let {
            it.beginObject()

            it.name(DOMAIN).value(value.domain)
            it.name(HTTP_ONLY).value(value.isHttpOnly)
            it.name(MAX_AGE).value(value.maxAge)
            it.name(NAME).value(value.name)
            it.name(PATH).value(value.path)
            it.name(SECURE).value(value.secure)
            it.name(TO_DISCARD).value(value.discard)
            it.name(VALUE).value(value.value.toString())
            it.name(VERSION).value(value.version)
            // Saves the private creation time so read can restore it.
            it.name(WHEN_CREATED).value(whenCreatedField.getLong(value))

            it.endObject()
        }
    }
}

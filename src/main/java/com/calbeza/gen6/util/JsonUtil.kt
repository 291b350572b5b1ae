/*
 * Routes all JSON parsing and serialization through one lazily built Gson instance with default
 * settings.
 */
package com.calbeza.gen6.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.Reader
import java.lang.reflect.Type

object JsonUtil {

    /**
     * Built on first access; Kotlin's default synchronized lazy gives every thread the same
     * instance.
     */
    private val gsonLazy = lazy { createGson() }

    private fun createGson(): Gson = GsonBuilder().run {
        create()
    }

    fun <T> fromReader(json: Reader?, classOfT: Class<T>?): T =
        getCachedGson().fromJson(json, classOfT)

    fun <T> fromString(json: String?, classOfT: Class<T>): T =
        getCachedGson().fromJson(json, classOfT)

    fun <T> fromStringWithType(json: String?, typeOfT: Type?): T =
        getCachedGson().fromJson(json, typeOfT)

    /**
     * Passes the object's runtime class, so fields declared on subclasses are serialized too.
     */
    fun toJson(src: Any?): String =  getCachedGson().toJson(src, src?.javaClass)

    fun getCachedGson(): Gson {
        return gsonLazy.value
    }

}

/*
 * Fetches language resources as JSON with a GET request, parses them into a map of module to key
 * to text, and pushes that map into the local data store. After a successful response, the raw
 * bytes are saved in LanguageCachePreferences, but only if they parse. On a network error, the
 * failure is logged and the store is rebuilt from those saved bytes instead. execute is the
 * RefreshTask entry point, and both of its paths share storeResourcesFromJson for the
 * parse-and-store step.
 */
package com.calbeza.core.data.language

import app.config2.RefreshTask
import com.calbeza.core.network.DeserializationResult
import com.calbeza.core.network.HttpMethod
import com.calbeza.core.network.HttpRequest
import com.calbeza.core.network.JsonSerializer
import com.calbeza.core.network.NetworkResult
import com.calbeza.core.network.RequestExecutor
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.LanguageCachePreferences
import com.calbeza.gen6.util.UserPreferences
import logging.EntryType
import logging.LogLevel

class LanguageResourceLoaderImpl(
    private val languageResourceLocalDataStore: LanguageResourceLocalDataStore,
    private val jsonClient: JsonSerializer,
    private val httpClient: RequestExecutor
) : RefreshTask {

    /**
     * Reads the bytes that an earlier successful execute saved. If none exist, it only logs at
     * ERROR and leaves the store untouched, so readers keep whatever map the store already held.
     */
    private fun restoreFromPreferences() {
        val preferences = UserPreferences.getAdditionalPref<LanguageCachePreferences>()
        preferences.data?.let { json ->
            storeResourcesFromJson(json)
            GlobalState.logger.log(
                "Restored ML from previous session",
                LogLevel.INFO,
                mapOf("Cache data" to json.toString(Charsets.UTF_8)),
                entryType = EntryType.RESOURCE_ENTRY
            )
        } ?: GlobalState.logger.log(
            "No ML stored from previous session",
            LogLevel.ERROR,
            entryType = EntryType.RESOURCE_ENTRY
        )
    }

    /**
     * Decodes the bytes as UTF-8 and deserializes them. If deserialization fails, nothing is
     * stored, the previous map stays in place, and the raw text is logged with the error.
     */
    private fun storeResourcesFromJson(data: ByteArray) {
        val jsonString = data.toString(Charsets.UTF_8)
        when (val result = jsonClient.deserializeInferred<Map<String, Map<String, String>>>(jsonString)) {
            is DeserializationResult.Success<*> -> {
                // The Success branch matches a star-projected type, so the map type has to be
                // asserted again here before it can be passed to the store.
                @Suppress("UNCHECKED_CAST")
                val resources = result.deserializedResponse as Map<String, Map<String, String>>
                languageResourceLocalDataStore.storeResources(resources)
            }
            is DeserializationResult.Error -> {
                GlobalState.logger.log(
                    message = "Failed to deserialize language data",
                    level = LogLevel.ERROR,
                    metaData = mapOf("Error" to result.errorMessage, "Response" to jsonString)
                )
            }
        }
    }


    override suspend fun execute() {
        val request = HttpRequest(
            path = "/applanguageapi/getdata",
            params = listOf(
                "a" to "1",
                "cid" to GlobalState.lazyHandlerTwo.customerId,
                "lid" to GlobalState.lazyHandlerTwo.languageId
            ),
            method = HttpMethod.GET
        )

        when (val response = httpClient.execute(request)) {
            is NetworkResult.Success -> {
                storeResourcesFromJson(response.response)
                val preferences = UserPreferences.getAdditionalPref<LanguageCachePreferences>()
                // The response is parsed a second time to decide whether to persist it. Bytes that
                // failed to parse above are therefore never written to preferences, and
                // restoreFromPreferences cannot later reload them.
                val parsed = jsonClient.deserializeInferred<Map<String, Map<String, String>>>(
                    response.response.toString(Charsets.UTF_8)
                )
                if (parsed is DeserializationResult.Success<*>) {
                    preferences.data = response.response
                }
            }
            is NetworkResult.Error -> {
                GlobalState.logger.log(
                    message = "Failed to load resource files",
                    level = LogLevel.ERROR,
                    metaData = mapOf(
                        "Error" to response.errorMessage,
                        "Response code" to response.responseCode.toString(),
                        "Language" to GlobalState.lazyHandlerTwo.languageId
                    )
                )
                // Fall back to the resources cached by an earlier successful load
                restoreFromPreferences()
            }
        }
    }
}

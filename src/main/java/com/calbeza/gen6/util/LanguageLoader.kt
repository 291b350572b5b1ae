/*
 * Loads translation data over HTTP and parses a JSON object of module names to key-value maps into
 * the shared ModuleTranslations registry. Every registered module is then notified, and the raw
 * bytes are cached in preferences. restoreFromCache starts a network load and also applies any
 * cached bytes right away, so observers can get values before a response arrives. The loading flag
 * blocks overlapping requests, and loaded records that data has been applied.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.LogListener
import com.calbeza.gen6.net.QueryString
import logging.EntryType
import logging.LogLevel
import org.json.JSONObject

class LanguageLoader: LogListener {

    companion object {
        /**
         * Created eagerly with the companion, so every caller shares one loader and its loading
         * and loaded flags.
         */
        private val INSTANCE = LanguageLoader()

        val instance: LanguageLoader
            get() = INSTANCE

        private fun createClient(): HttpLoader = HttpLoader()

        /**
         * The load is started first; cached data, if present, is then fed straight through onData,
         * and a later network response is applied through onData again.
         */
        fun restoreFromCache() {
            instance.load()
            val languageCache = UserPreferences.getAdditionalPref<LanguageCachePreferences>()
            languageCache.data?.let {
                instance.onData(it)
                GlobalState.logger.log("Restored ML from previous session", LogLevel.INFO, entryType = EntryType.RESOURCE_ENTRY)
            }
        }
    }

    /**
     * Set by load and cleared by both onData and onError, so a failed request does not block later
     * loads.
     */
    private var loading: Boolean = false
    private var loaded = false

    private val client = lazy { createClient() }
    private fun getClient() = client.value

    override fun onData(data: ByteArray) {
        loading = false
        val json = String(data, Charsets.UTF_8)
        // Set before parsing, so isLoaded is already true even if the JSON below fails to parse.
        loaded = true

        val j = JSONObject(json)
        val iterator = j.keys()

        while (iterator.hasNext()) {
            iterator.next()?.let {
                // Reuses an existing module so observers registered earlier through getOrCreate
                // stay attached.
                val module = ModuleTranslations.modules[it] ?: ModuleTranslations().apply {
                    ModuleTranslations.modules[it] = this
                }
                module.moduleName = it
                // The map is replaced, not merged, so keys missing from the new data stop
                // resolving.
                module.translations = LinkedHashMap()
                // Throws if a top-level value is not a JSON object, which aborts the rest of the
                // update.
                val values = j.get(it) as JSONObject
                val iteratorString = values.keys()
                while (iteratorString.hasNext()) {
                    iteratorString.next()?.let { key ->
                        module.translations[key] = values.getString(key)
                    }
                }
                module.reportMissingTranslations()
            }
        }

        // Runs after all modules are filled, and also reaches modules that this response did not
        // mention.
        ModuleTranslations.modules.forEach {
            val module = it.value
            module.notifyObservers()
        }

        // Reached only when parsing succeeded, so malformed data is never cached.
        UserPreferences.getAdditionalPref<LanguageCachePreferences>().data = data
    }

    override fun onError(error: String) {
        loading = false
        GlobalState.logger.log("Failed to load resource files for language", LogLevel.ERROR, mapOf(
            "Error" to error,
            "Language ID" to GlobalState.lazyHandlerTwo.languageId,
        ))
    }

    fun isLoaded(): Boolean = loaded
    fun setLoaded(value: Boolean) {
        loaded = value
    }

    fun load() {
        if (loading) return
        loading = true
        val client = getClient()
        client.logListener = this
        val url = GlobalState.getBaseUrl()
        val n = "$url/applanguageapi/getdata".toString()
        // Country and language IDs come from GlobalState, so a language change needs a new load.
        client.executeRequest(n, HttpLoader.RequestOptions().apply {
            urlVariables = QueryString().apply {
                put("a","1")
                put("cid", GlobalState.lazyHandlerTwo.countryId)
                put("lid", GlobalState.lazyHandlerTwo.languageId)
            }
        })
    }
}

/*
 * Keeps a process-wide registry of per-module translation maps keyed by module name and lets
 * observers subscribe to single keys. Observers are held weakly with an optional transform.
 * addObserver delivers the current value at once, and notifyObservers pushes every value after
 * LanguageLoader refills the map. Keys requested before they exist are recorded in pendingModules,
 * which can trigger a reload and later a one-time error log. All collections are plain mutable
 * maps and lists without locking.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.GlobalState
import logging.LogLevel
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class ModuleTranslations {
    companion object {
        private val modulesByName by lazy {
            mutableMapOf<String, ModuleTranslations>()
        }

        val modules: MutableMap<String, ModuleTranslations>
            get() = modulesByName

        /**
         * The first call registers the instance under the label, so later lookups and
         * LanguageLoader's parsing share it.
         */
        fun getOrCreate(forModule: ModuleId): ModuleTranslations = modules[forModule.label] ?: ModuleTranslations().apply {
            moduleName = forModule.label
            modules[forModule.label] = this
        }
    }

    var moduleName: String? = null

    /**
     * Maps a translation key to its subscribers; weak references let collected observers be pruned
     * later.
     */
    private var observers: MutableMap<String, ArrayList<WeakObserver>> = mutableMapOf()

    var translations: MutableMap<String, String> = LinkedHashMap()
    private val pendingModules: MutableMap<String, ModuleTranslations> = mutableMapOf()
    private val errorReported = AtomicBoolean(false)

    /**
     * Scans every key's list and removes entries whose referent equals the observer.
     */
    fun removeObserver(observer: TranslationObserver) {
        observers.keys.forEach { key ->
            observers[key]?.let {
                val iter = it.iterator()
                while (iter.hasNext()) {
                    val observerEntry = iter.next()
                    if (observerEntry.observer?.get() == observer) {
                        iter.remove()
                    }
                }
            }
        }
    }

    /**
     * A missing key gives the text "null", not null or an empty string.
     */
    fun getTranslation(key: String): String {
        return translations[key].toString()
    }

    fun reportMissingTranslations() {
        if (errorReported.get()) return

        val missingTranslations = mutableMapOf<String, ModuleTranslations>()

        // A pending key-module pair counts as missing unless the registry holds that same pair.
        pendingModules.forEach {
            if (!modules.entries.contains(it)) {
                missingTranslations[it.key] = it.value
            }
        }

        if (missingTranslations.isEmpty()) return

        // getAndSet lets only one caller log, even if two calls pass the earlier check together.
        if (!errorReported.getAndSet(true)) {
            GlobalState.logger.log("Missing ML translations", LogLevel.ERROR, mapOf(
                "Module" to moduleName.orEmpty(),
                "Keys" to missingTranslations.keys.toString()
            ))
        }
    }

    fun notifyObservers() {
        translations.forEach { translation ->
            observers[translation.key]?.let { observers ->
                observers.forEach { observer ->
                    var value = translation.value
                    // Each observer's own transform is applied to the raw value before delivery.
                    observer.transform?.let {
                        value = it(value)
                    }
                    observer.observer?.get()?.onValueChanged(value)
                }
            }
        }
        // Dead weak references are removed in a callback posted to GlobalState.validator, not
        // during the delivery loop above.
        GlobalState.validator.postCallback {
            translations.forEach { translation ->
                observers[translation.key]?.let {
                    val iter = it.iterator()
                    while (iter.hasNext()) {
                        if (iter.next().observer?.get() == null) {
                            iter.remove()
                        }
                    }
                }
            }
        }
    }

    fun addObserver(key: String, observer: TranslationObserver, transform: ((String) -> String)? = null) {
        // Removing first means each observer follows one key per module; subscribing again moves
        // it to the new key.
        removeObserver(observer)
        val observerList = observers[key] ?: arrayListOf()
        observerList += WeakObserver(WeakReference(observer), transform)
        observers[key] = observerList
        val translation = translations[key]
        if (translation == null) {
            // Key still missing after the language data was loaded: request it again once per key
            if (pendingModules[key] != this) {
                // Before the first load, the pending load will deliver the value anyway, so
                // nothing is recorded or reloaded.
                if (LanguageLoader.instance.isLoaded()) {
                    pendingModules[key] = this
                    LanguageLoader.restoreFromCache()
                }
            }
            return
        }

        // Delivered at once, so a subscriber does not have to wait for the next notifyObservers
        // call.
        observer.onValueChanged(transform?.invoke(translation) ?: translation)
    }
}

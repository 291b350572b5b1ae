/*
 * Serves single translations by watching the data store's flow and picking out the entry for one
 * module and key. When the entry is missing, it logs the miss and runs the loader, and any map the
 * loader stores reaches this collector through the same flow.
 */
package com.calbeza.core.data.language

import app.config2.ConfigRepository
import app.config2.RefreshTask
import com.calbeza.gen6.data.GlobalState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.LogLevel

class LanguageResourceRepositoryImpl(
    private val languageResourceLocalDataStore: LanguageResourceLocalDataStore,
    private val languageResourceLoader: RefreshTask,
) : ConfigRepository {

    override fun fetchValue(moduleName: String, key: String): Flow<String> = flow {
        // The store's flow never completes, so this keeps collecting, emitting again on each
        // change to the map while the key is present.
        languageResourceLocalDataStore.getResourcesFlow().collect { resources ->
            val value = resources[moduleName]?.get(key)
            if (value != null) {
                emit(value)
            } else {
                GlobalState.logger.log(
                    message = "Missing ML translation",
                    level = LogLevel.ERROR,
                    metaData = mapOf("Module" to moduleName, "Key" to key)
                )
                languageResourceLoader.execute()
            }
        }
    }
}

/*
 * Contract for storing the module-to-key-to-text map and observing changes to it.
 */
package com.calbeza.core.data.language

import kotlinx.coroutines.flow.Flow

interface LanguageResourceLocalDataStore {
    fun storeResources(resources: Map<String, Map<String, String>>)
    fun getResourcesFlow(): Flow<Map<String, Map<String, String>>>
}

/*
 * Holds the latest resource map in a MutableStateFlow that starts empty. Each store replaces the
 * whole map, and every collector then receives the new value.
 */
package com.calbeza.core.data.language

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LanguageResourceLocalDataStoreImpl : LanguageResourceLocalDataStore {
    private val resourcesState = MutableStateFlow<Map<String, Map<String, String>>>(emptyMap())

    /**
     * Replaces the map rather than merging into it. Assigning a map equal to the current one emits
     * nothing, because StateFlow skips equal values.
     */
    override fun storeResources(resources: Map<String, Map<String, String>>) {
        resourcesState.value = resources
    }

    override fun getResourcesFlow(): Flow<Map<String, Map<String, String>>> {
        return resourcesState.asStateFlow()
    }

    // Read-only view of the resources state
    fun getResourcesState(): StateFlow<Map<String, Map<String, String>>> {
        return resourcesState.asStateFlow()
    }
}

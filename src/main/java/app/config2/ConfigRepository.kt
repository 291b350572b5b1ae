/*
 * Declares a per-module, per-key source of config values delivered as a Flow.
 */
package app.config2

import kotlinx.coroutines.flow.Flow

interface ConfigRepository {
    fun fetchValue(moduleName: String, key: String): Flow<String>
}

/*
 * Delegates every lookup unchanged to the repository, returning its Flow directly.
 */
package app.config2

import kotlinx.coroutines.flow.Flow

class ConfigStore(private val repository: ConfigRepository) {
    fun lookup(moduleName: String, key: String): Flow<String> =
            repository.fetchValue(moduleName, key)
}

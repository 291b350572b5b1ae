package app.config2

import J6.e_2

class ConfigStore(private val repository: ConfigRepository) {
    /**
     * Passes the request straight to the repository, with no caching or default values.
     */
    fun lookup(moduleName: String, key: String): e_2<String> =
            repository.fetchValue(moduleName, key)
}

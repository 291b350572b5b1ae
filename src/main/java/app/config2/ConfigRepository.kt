package app.config2

import J6.e_2

interface ConfigRepository {
    /**
     * A value is identified by its module name and key together.
     */
    fun fetchValue(moduleName: String, key: String): e_2<String>
}

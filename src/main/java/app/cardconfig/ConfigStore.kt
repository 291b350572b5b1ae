package app.cardconfig

import com.calbeza.gen6.data.ConfigKey
import java.util.concurrent.ConcurrentHashMap

/**
 * The site configuration that the server pushes (GlobalState.session): one text value per config
 * key, stored under the key's pushed name (ConfigKey.key, e.g. "P_CONFIG_PAG"). A key the server
 * has not sent reads as null. The read functions are one lookup under the names the callers use.
 */
class ConfigStore {

    private val values = ConcurrentHashMap<String, String>()

    /**
     * Stores the value pushed under that name; a null value removes it.
     */
    fun setValue(name: String, value: String?) {
        if (value == null) values.remove(name) else values[name] = value
    }

    /**
     * Every value pushed so far by name; null until the server has pushed one.
     */
    val config: Map<String, String>?
        get() = values.toMap().takeIf { it.isNotEmpty() }

    fun get(key: ConfigKey): String? = values[key.key]

    fun getValue(key: ConfigKey): String? = get(key)

    fun getConfigValue(key: ConfigKey): String? = get(key)

    fun configValue(key: ConfigKey): String? = get(key)

    fun getConfig(key: ConfigKey): String? = get(key)

    fun valueFor(key: ConfigKey): String? = get(key)
}

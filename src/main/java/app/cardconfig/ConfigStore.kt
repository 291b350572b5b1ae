package app.cardconfig

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import java.util.concurrent.ConcurrentHashMap

/**
 * The site configuration that the server pushes (GlobalState.session): one text value per config
 * key, stored under the key's pushed name (ConfigKey.key, e.g. "P_CONFIG_PAG"). A key the server
 * has not sent reads as null. The read functions are one lookup under the names the callers use.
 * The stream topic CONFIG carries one node per key, registered under that name, whose VALUE
 * attribute is the value; a key not set here is read from there. A listener of a key hears its
 * value when CONFIG has loaded and then each pushed change of that node.
 */
class ConfigStore {

    private val values = ConcurrentHashMap<String, String>()

    /**
     * Stores the value pushed under that name; a null value removes it.
     */
    fun setValue(name: String, value: String?) {
        if (value == null) values.remove(name) else values[name] = value
    }

    fun get(key: ConfigKey): String? = values[key.key] ?: stem(key)?.stemData?.getString(ComponentRegistry.VALUE)

    fun getValue(key: ConfigKey): String? = get(key)

    fun getConfigValue(key: ConfigKey): String? = get(key)

    fun configValue(key: ConfigKey): String? = get(key)

    fun getConfig(key: ConfigKey): String? = get(key)

    fun valueFor(key: ConfigKey): String? = get(key)

    /** Stem listener of a key's node on behalf of one LifecycleListener. */
    private class SettingDelegate(private val listener: LifecycleListener) : StemListener {
        override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {}
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) = listener.onConfigUpdated(stem, updateData)
        override fun onStemRemoved(stem: TopicStem) {}
    }

    private val delegates = ConcurrentHashMap<Pair<ConfigKey, LifecycleListener>, SettingDelegate>()

    private fun stem(key: ConfigKey): TopicStem? = GlobalState.store.findStem(key.key)

    /** The CONFIG topic's stem, or null until the topic has loaded. */
    val config: TopicStem? get() = GlobalState.store.findStem("CONFIG")

    /**
     * Subscribes CONFIG on the session stream (one subscriber per listener); once the topic is
     * there, the listener follows the key's node and is told its current value.
     */
    fun addListener(key: ConfigKey, listener: LifecycleListener) {
        val delegate = SettingDelegate(listener)
        if (delegates.putIfAbsent(key to listener, delegate) != null) return
        GlobalState.dataFactory.subscribe("CONFIG") {
            stem(key)?.let { setting ->
                setting.addDelegate(delegate)
                delegate.onStemUpdated(setting, setting.stemData)
            }
        }
    }

    fun removeListener(key: ConfigKey, listener: LifecycleListener) {
        val delegate = delegates.remove(key to listener) ?: return
        stem(key)?.removeDelegate(delegate)
        GlobalState.dataFactory.unsubscribe("CONFIG")
    }

    fun subscribe(key: ConfigKey, listener: LifecycleListener) = addListener(key, listener)

    fun observe(key: ConfigKey, listener: LifecycleListener) = addListener(key, listener)

    fun register(key: ConfigKey, listener: LifecycleListener) = addListener(key, listener)
}

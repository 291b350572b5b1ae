package app.cardconfig

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem

/**
 * The pushed configuration (GlobalState.session): the stream topic CONFIG carries one node per
 * setting, registered under the setting's topic (ConfigKey.key, e.g. "P_CONFIG_PAG"), whose VALUE
 * attribute is the setting. A listener of a setting hears its value when CONFIG has loaded and then
 * each pushed change of that node.
 */
class ConfigStore {

    /** Stem listener of a setting's node on behalf of one LifecycleListener. */
    private class SettingDelegate(private val listener: LifecycleListener) : StemListener {
        override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {}
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) = listener.onConfigUpdated(stem, updateData)
        override fun onStemRemoved(stem: TopicStem) {}
    }

    private val delegates = HashMap<Pair<ConfigKey, LifecycleListener>, SettingDelegate>()

    private fun stem(key: ConfigKey): TopicStem? = GlobalState.store.findStem(key.key)

    /** The CONFIG topic's stem, or null until the topic has loaded. */
    val config: TopicStem? get() = GlobalState.store.findStem("CONFIG")

    /** The setting's value, or null while CONFIG has not loaded or does not carry the setting. */
    fun getValue(key: ConfigKey): String? = stem(key)?.stemData?.getString(ComponentRegistry.VALUE)

    fun get(key: ConfigKey): String? = getValue(key)

    fun getConfigValue(key: ConfigKey): String? = getValue(key)

    fun configValue(key: ConfigKey): String? = getValue(key)

    fun getConfig(key: ConfigKey): String? = getValue(key)

    fun valueFor(key: ConfigKey): String? = getValue(key)

    /**
     * Subscribes CONFIG on the session stream (one subscriber per listener); once the topic is
     * there, the listener follows the setting's node and is told its current value.
     */
    fun addListener(key: ConfigKey, listener: LifecycleListener) {
        val delegate = delegates.getOrPut(key to listener) { SettingDelegate(listener) }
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

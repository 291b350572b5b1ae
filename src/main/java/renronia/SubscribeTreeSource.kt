package renronia

import J6.e_2
import result.ConfigurationResult

/**
 * Subscribes to a remote [Stem] tree at the given topic.
 */
interface SubscribeTreeSource {
    /**
     * @param topic           Server side topic to subscribe upon.
     * @param flags           Optional subscription flag.
     * @param url             Optional service URL.
     * @param treeLookupTopic Optional topic used to look up the tree.
     * @param receiveUpdates  Whether further updates are wanted.
     */
    fun subscribe(
        topic: String,
        flags: MessageFlag? = null,
        url: String? = null,
        treeLookupTopic: String? = null,
        receiveUpdates: Boolean = false
    ): e_2<ConfigurationResult<Stem>>
}

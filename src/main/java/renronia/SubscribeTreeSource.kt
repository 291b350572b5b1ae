package renronia

import kotlinx.coroutines.flow.Flow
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
    fun subscribeTree(
        topic: String,
        flags: MessageFlag? = null,
        url: String? = null,
        treeLookupTopic: String? = null,
        receiveUpdates: Boolean = false
    ): Flow<ConfigurationResult<Stem>>
}

package renronia

/**
 * Subscription service delivering String results.
 */
interface SubscriptionClient {

    /**
     * @param topic   Server side topic to subscribe upon.
     * @param flags   Optional subscription flag.
     * @param url     Optional service URL to use for the topic.
     * @param handler Receives the string results.
     */
    fun subscribe(
        topic: String,
        flags: MessageFlag? = null,
        url: String? = null,
        handler: (String) -> Unit
    )

    /**
     * @param topic Server side topic to unsubscribe from.
     * @param flags Optional subscription flag.
     */
    fun unsubscribe(topic: String, flags: MessageFlag? = null)
}

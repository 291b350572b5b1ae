package reloading

/**
 * Starts an application reload; topics in ignoredUnsubscribeTopics stay subscribed.
 */
interface ReloadRequester {
    fun requestReload(type: ReloadType, ignoredUnsubscribeTopics: List<String>)
}

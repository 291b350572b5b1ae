package com.calbeza.gen6.data

import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.net.CloseFlag
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.reporting.log
import delegation.Delegable
import delegation.DelegateList
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel
import renronia.MessageFlag

/**
 * Tracks topic handlers and delegates subscribe/unsubscribe to Stream and Pull data processors.
 *
 * topicHandlers: Map<topic, list of handler callbacks> - each topic gets its own callback list
 */
open class TopicSubscriptionManager(
    private val streamProcessor: StreamDataProcessor,
    private val pullProcessor: PullDataProcessor
) : Delegable<PushMessageDelegate> by DelegateList(), PullDataListener, PageTopicListener {

    var listener: RuleRegistry? = null

    /** Map of topic -> list of handlers to call when data arrives for that topic */
    val topicHandlers by lazy { mutableMapOf<String, ArrayList<(String) -> Unit>>() }

    /** Grace timers for deferred unsubscribes */
    private val graceHandlers by lazy { mutableMapOf<String, Handler>() }

    /**
     * Tracks the number of active subscribers per topic. A topic is only actually
     * unsubscribed when its count reaches zero, preventing premature removal when
     * multiple consumers share the same topic.
     */
    private val subscriptionCounts by lazy { mutableMapOf<String, Int>() }

    /**
     * Batched subscribe/unsubscribe: accumulates comma-separated topic changes
     * until they are flushed, sending both together when both exist.
     */
    private var pendingSubscribes = ""
    private var pendingUnsubscribes = ""

    /**
     * Flushes batched subscribe/unsubscribe changes.
     * Sends both together when both exist, otherwise only the subscribes or only the unsubscribes.
     */
    private fun flushPending() {
        // With both kinds pending, one swapSubscriptions call carries both lists instead of two
        // separate requests.
        if (pendingSubscribes.isNotEmpty() && pendingUnsubscribes.isNotEmpty()) {
            streamProcessor.swapSubscriptions(pendingSubscribes, pendingUnsubscribes)
        } else {
            if (pendingSubscribes.isNotEmpty()) {
                streamProcessor.subscribe(pendingSubscribes)
            }
            if (pendingUnsubscribes.isNotEmpty()) {
                streamProcessor.unsubscribe(pendingUnsubscribes)
            }
        }
        // Both batches are reset after sending, so the next queued topic schedules a new flush.
        pendingSubscribes = ""
        pendingUnsubscribes = ""
    }

    /**
     * Adds a topic to the pending subscribe batch. The first queued topic schedules
     * the flush, so following calls accumulate into a single request.
     */
    private fun queueBatchedSubscribe(topic: String) {
        // The flush is scheduled only when both batches are empty, and it runs later through the
        // validator. Topics queued before it runs join the same request, and a comma goes only
        // between entries of the same batch.
        if (pendingSubscribes.isEmpty() && pendingUnsubscribes.isEmpty()) {
            GlobalState.validator.postCallback { flushPending() }
        } else if (pendingSubscribes.isNotEmpty()) {
            pendingSubscribes += ","
        }
        pendingSubscribes += topic
    }

    /**
     * Adds a topic to the pending unsubscribe batch. The first queued topic schedules
     * the flush, so following calls accumulate into a single request.
     */
    private fun queueBatchedUnsubscribe(topic: String) {
        // Same rule as queueBatchedSubscribe: the first queued change of either kind schedules the
        // single flush.
        if (pendingSubscribes.isEmpty() && pendingUnsubscribes.isEmpty()) {
            GlobalState.validator.postCallback { flushPending() }
        } else if (pendingUnsubscribes.isNotEmpty()) {
            pendingUnsubscribes += ","
        }
        pendingUnsubscribes += topic
    }

    init {
        registerWithProcessors()
        streamProcessor.topicsProvider = this::getSubscribedPushTopics
    }

    private fun registerWithProcessors() {
        streamProcessor.listener = this
        pullProcessor.listener = this
    }

    /**
     * Returns a list of all active topic keys, separated by newlines.
     */
    fun describeTopics(): String = topicHandlers.keys.joinToString("\n")

    /**
     * Subscribes to the given push topics (non-hash topics only).
     *
     * @param topics map whose keys are the topics to subscribe to
     */
    fun batchSubscribeTopics(topics: Map<String, ArrayList<(String) -> Unit>>) {
        // Only the keys are used; the handler lists are ignored. '#' topics are page requests, not
        // stream subscriptions, so they are skipped.
        topics.forEach { (topic, _) ->
            if (topic.first() != '#') {
                queueBatchedSubscribe(topic)
            }
        }
    }

    /**
     * Sends a message on a topic through the stream processor.
     *
     * @param topic the topic to send data on
     * @param message the message data
     */
    fun publishMessage(topic: String, message: String) {
        streamProcessor.send(topic, message)
    }

    /**
     * Subscribes to a topic subscription string.
     *
     * If the topic begins with '#', the server is sent a paging request.
     * Websocket topics start with something else.
     *
     * @param topic the topic string to subscribe to
     * @param flags flags for the subscription
     * @param handler callback invoked when data updates for this topic are available
     */
    fun subscribe(topic: String, flags: MessageFlag? = MessageFlag.NONE, url: String? = null, additionalHeaders: Map<String, String>? = emptyMap(), handler: (String) -> Unit) {

        // Track how many active subscribers exist for this topic
        subscriptionCounts[topic] = (subscriptionCounts[topic] ?: 0) + 1

        // Check if the stem tree already has data for this topic
        val existing = GlobalState.store.findStem(topic)

        // Cancel any pending grace-period unsubscribe since the topic is being resubscribed
        graceHandlers[topic]?.let {
            // Resubscribing inside the grace period stops the pending delayed unsubscribe.
            it.removeCallbacksAndMessages(null)
            // With no stem left, the old handler list is dropped, so the code below creates a new
            // list and sends the request again.
            if (existing == null && topicHandlers[topic] != null) topicHandlers.remove(topic)
            graceHandlers.remove(topic)
        }

        // With a stem present, the handler runs through the validator. It is not added to
        // topicHandlers and nothing is sent to the server.
        if (existing != null) {
            // Stem already available, run the handler right away
            GlobalState.validator.postCallback { handler(topic) }
        } else {
            val handlerList = topicHandlers[topic]
            if (handlerList != null) {
                // Topic already being watched, add handler
                handlerList.add(handler)
                // A request for this topic is already outstanding, so only the handler is added
                // and no second request is sent.
                return
            }

            // create a new handler list
            topicHandlers[topic] = arrayListOf(handler)

            // A null flags argument behaves like NONE.
            val validatedFlags = flags ?: MessageFlag.NONE

            if (topic.first() == '#') {
                // Page topic, send paging request
                if (!validatedFlags.hasFlag(MessageFlag.SUPPRESS_SERVER_MESSAGE)) {
                    var injectedParams: Map<String, String> = emptyMap()
                    // When a rule matches, its injected params are used. The rule's route URL is
                    // used only when the caller gave no URL; otherwise the params go with the
                    // caller's URL.
                    listener?.findRule(topic)?.let { rule ->
                        injectedParams = rule.buildInjectedParams()
                        // Use the custom route endpoint, but only when no explicit
                        // URL was provided.
                        if (url == null) {
                            val routeUrl = listener?.buildEndpointUrl(rule) ?: rule.endpoint
                            pullProcessor.requestPage(topic, injectedParams, routeUrl, validatedFlags, additionalHeaders)
                            return
                        }
                    }
                    pullProcessor.requestPage(topic, injectedParams, url, validatedFlags, additionalHeaders)
                }
            } else {
                // Websocket subscription
                if (!validatedFlags.hasFlag(MessageFlag.SUPPRESS_SERVER_MESSAGE)) {
                    // DONT_BATCH skips the pending batch and sends the subscribe at once.
                    if (!validatedFlags.hasFlag(MessageFlag.DONT_BATCH)) {
                        // Add to the pending batch
                        queueBatchedSubscribe(topic)
                    } else {
                        // Send immediately
                        streamProcessor.subscribe(topic)
                    }
                }
            }
        }
    }

    /**
     * Unsubscribes from the specified topic.
     *
     * Decrements the subscription count for the topic. The topic is only actually
     * unsubscribed when no active subscribers remain.
     *
     * Non-# topics use a grace period delay (15 seconds) before removal.
     * If a new subscriber appears during the grace period, the unsubscribe is cancelled
     * and the topic stays alive.
     * Use NO_GRACE_PERIOD flag to unsubscribe immediately.
     *
     * @param topic the topic to unsubscribe from
     * @param flags flags for the subscription
     */
    fun unsubscribe(topic: String, flags: MessageFlag = MessageFlag.NONE) {
        // Decrement subscriber count; only unsubscribe when no subscribers remain
        val newCount = subscriptionCounts[topic]?.let { it - 1 } ?: 0
        // A missing entry counts as zero, so the topic is still torn down. Example: with two
        // subscribers the count goes 2 to 1 and returns, then 1 to 0 and proceeds.
        subscriptionCounts[topic] = newCount
        if (newCount >= 1) return

        // Release the stem subscription
        val lookupStem = GlobalState.store.findStem(topic)
        // The stem is released at once, even if a later resubscribe cancels the grace timer.
        lookupStem?.shed()

        // Unlike subscribe, an empty topic gives null here and is handled as a non-page topic.
        val isPageTopic = topic.firstOrNull() == '#'

        // Without NO_GRACE_PERIOD, a page topic is acted on only when no grace timer exists yet.
        // Otherwise the pending timer is left to run.
        if (isPageTopic) {
            // Act only when no grace timer is pending or no grace period is wanted
            if (graceHandlers[topic] == null || flags.hasFlag(MessageFlag.NO_GRACE_PERIOD)) {
                // With no stem to keep, there is nothing to wait for, so the request is cancelled
                // now.
                if (flags.hasFlag(MessageFlag.NO_GRACE_PERIOD) || lookupStem == null) {
                    // Cancel the page request now
                    unsubscribeDirect(topic, lookupStem)
                } else {
                    // Schedule grace period timer
                    val handler = Handler(Looper.getMainLooper())
                    // The timer runs on the main looper after GRACE_DELAY_MS. A subscribe before
                    // then cancels it through graceHandlers.
                    handler.postDelayed({
                        unsubscribeDirect(topic, lookupStem)
                    }, GRACE_DELAY_MS)
                    graceHandlers[topic] = handler
                }
            }
        } else {
            // Non-page topics
            if (flags.hasFlag(MessageFlag.SUPPRESS_SERVER_MESSAGE)) return
            // An existing timer is left to run, and no second one is created.
            if (graceHandlers[topic] != null && !flags.hasFlag(MessageFlag.NO_GRACE_PERIOD)) return

            if (flags.hasFlag(MessageFlag.NO_GRACE_PERIOD)) {
                // Immediate unsubscribe
                unsubscribeNow(flags, topic, lookupStem)
            } else {
                // Schedule grace period timer
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    unsubscribeNow(flags, topic, lookupStem)
                }, GRACE_DELAY_MS)
                graceHandlers[topic] = handler
            }
        }
    }

    private fun unsubscribeNow(flags: MessageFlag, topic: String, lookupStem: TopicStem?) {
        // Send at once or add to the pending batch
        if (flags.hasFlag(MessageFlag.DONT_BATCH)) {
            streamProcessor.unsubscribe(topic)
        } else {
            queueBatchedUnsubscribe(topic)
        }

        // Clean up local handlers and grace timers
        removeStem(topic, lookupStem)
    }

    /**
     * Page topics cancel the pull request instead of sending a stream unsubscribe.
     */
    private fun unsubscribeDirect(topic: String, lookupStem: TopicStem?) {
        pullProcessor.cancelRequest(topic)
        removeStem(topic, lookupStem)
    }

    /**
     * This also runs from the timer, where it removes its own graceHandlers entry.
     */
    private fun removeStem(topic: String, lookupStem: TopicStem?) {
        topicHandlers.remove(topic)
        lookupStem?.remove()
        // Clean up any remaining grace handler
        graceHandlers[topic]?.let {
            it.removeCallbacksAndMessages(null)
            graceHandlers.remove(topic)
        }
    }

    /**
     * Unsubscribes all topics except the specified ones.
     *
     * @param exceptTopics topics to keep subscribed
     */
    fun unsubscribeAll(exceptTopics: Array<String> = arrayOf(), flags: MessageFlag? = MessageFlag.NO_GRACE_PERIOD) {
        // The config value is read before the loop, and store cleanup happens only when it equals
        // "1".
        val isClearing = GlobalState.session?.getConfigValue(ConfigKey.CleanTreeLookup) == "1"

        // Clear batched topics so they don't get sent
        pendingSubscribes = ""
        // Changes queued earlier are dropped, so only the unsubscribes queued by the loop below
        // get flushed.
        pendingUnsubscribes = ""

        // Only values of existing keys are written during the loop, so the key set does not change
        // while it is being iterated.
        for ((topic, _) in subscriptionCounts) {
            if (exceptTopics.contains(topic)) continue
            // Reset count to 1 so unsubscribe goes through
            subscriptionCounts[topic] = 1
            // The default flags are NO_GRACE_PERIOD, and null becomes NONE.
            unsubscribe(topic, flags ?: MessageFlag.NONE)
        }


        if (isClearing) {
            // Clean up stems for topics not in exceptions
            GlobalState.store.removeExcept(exceptTopics)
        }

        // Handlers are cleared for excepted topics too; their counts and pending grace timers are kept.
        topicHandlers.clear()
        subscriptionCounts.keys.retainAll(exceptTopics.toSet())
    }

    final override fun onTopic(pageTopic: String) {
        // Call all handlers registered for this page topic
        topicHandlers[pageTopic]?.let { handlers ->
            while (handlers.isNotEmpty()) {
                // Each handler is removed before it is called, so each runs at most once, newest
                // first. The key stays with an empty list.
                handlers.removeAt(handlers.size - 1)(pageTopic)
            }
        }

        // Without a stem the key is dropped, so the next subscribe starts a fresh request.
        if (GlobalState.store.findStem(pageTopic) == null) {
            log("no Stem returned for subscription  -> $pageTopic")
            topicHandlers.remove(pageTopic)
        }
    }

    final override fun onPageLoadFailed(pageTopic: String) {
        // Call all handlers registered for this page topic
        topicHandlers[pageTopic]?.let { handlers ->
            while (handlers.isNotEmpty()) {
                // The key is dropped afterwards, so the next subscribe starts a fresh request.
                handlers.removeAt(handlers.size - 1)(pageTopic)
            }
        }
        topicHandlers.remove(pageTopic)
    }

    final override fun onPageLoaded(pageTopic: String) {
        // Call all handlers registered for this page topic
        topicHandlers[pageTopic]?.let { handlers ->
            while (handlers.isNotEmpty()) {
                handlers.removeAt(handlers.size - 1)(pageTopic)
            }
        }
    }

    final override fun onMessage(message: StreamMessage) {
        // Stream messages are passed unchanged to every registered delegate.
        for (delegate in getDelegates()) {
            delegate.onMessageReceived(message)
        }
    }

    override fun onClose() {}

    final override fun onData(info: AttributeBlock) {
        for (delegate in getDelegates()) {
            delegate.onInfoReceived(info)
        }
    }

    /** Disconnects from the push messages server. */
    fun disconnect() {
        streamProcessor.close(CloseFlag.SEND_CLOSE)
        GlobalState.logger.log(
            "Disconnected from Push Messages server",
            LogLevel.INFO,
            LogFieldFactory.create("Stream Data Processor", streamProcessor.toString()),
            entryType = EntryType.CONNECTION_ENTRY
        )
    }

    /** Reconnects to the push messages server. */
    open fun reconnect() {
        streamProcessor.connect()
    }

    /**
     * Returns the list of subscribed push topics (excludes page topics starting with '#').
     */
    internal open fun getSubscribedPushTopics(): ArrayList<String> {
        // The list is built from topicHandlers, so it covers only topics that currently have a
        // handler list. It feeds the stream processor's topics provider.
        val pushTopics = arrayListOf<String>()
        topicHandlers.keys.forEach { topic ->
            if (topic.first() != '#') {
                pushTopics.add(topic)
            }
        }
        return pushTopics
    }

    companion object {
        /**
         * 15000 ms is a 15-second grace period.
         */
        private const val GRACE_DELAY_MS = 15000L
    }
}

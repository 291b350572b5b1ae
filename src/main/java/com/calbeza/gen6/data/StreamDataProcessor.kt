package com.calbeza.gen6.data

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.calbeza.gen6.net.TcpSocketTransport
import com.calbeza.gen6.net.ConnectionTransport
import com.calbeza.gen6.net.CloseFlag
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.net.TransportListener
import com.calbeza.gen6.net.ConnectionDetails
import com.calbeza.gen6.net.MessageType
import com.calbeza.gen6.net.TransportMethod
import logging.EntryType
import logging.LogLevel

/**
 * Manages the push connection for streamed data.
 *
 * Responsibilities:
 * - Opens, subscribes to, and closes the underlying [ConnectionTransport]
 * - Passes incoming [StreamMessage]s to the [messageCodec] and the
 *   registered [listener]
 * - Queues subscriptions and outbound messages while not connected
 * - Reconnects after a random back-off of 5 to 10 seconds, after 80 seconds
 *   without incoming messages, and when a subscription gets no initial
 *   load within 10 seconds
 *
 * All work runs on a single-threaded dispatcher ([scope]); listener
 * callbacks run on the main dispatcher.
 */
open class StreamDataProcessor : TransportListener {

    // ── Topic listener ──────────────────────────────────────────────────
    /** Receives the results of incoming messages. */
    var listener: PageTopicListener? = null

    /** Provides topics that are appended to every configured connection
     *  when connecting. */
    var topicsProvider: (() -> ArrayList<String>)? = null

    // ── Connection state ────────────────────────────────────────────────
    /** Connection id of the current connection, or "Not connected". */
    private var statusMessage = ""

    /** Set after the first successful connection; later connections
     *  notify the [listener] instead. */
    private var clientConnected = false

    /** Idle timer that forces a reconnect if no messages arrive within
     *  80 seconds.  Reset on every incoming message. */
    private var idleTimer: Timer? = null

    /** Back-off timer for automatic reconnection after a drop/disconnect. */
    private var reconnectTimer: Timer? = null

    /** Guards against concurrent [connect] calls. */
    private var connecting = false

    /** Set by [closeConnection] and cleared by [connect]; while set,
     *  [subscribe] does not force a pending reconnect. */
    var isReady = false

    /** The active transport connection.  Null when disconnected. */
    var connection: ConnectionTransport? = null

    /** Topics queued before the connection was ready.  Flushed after
     *  [pushClientConnected] succeeds. */
    private val pendingSubscriptions by lazy { ArrayList<String>() }

    /** Pending outbound messages (sent when connection is not ready). */
    private val pendingMessages by lazy { ArrayList<SendQueue>() }

    /** Per-topic subscription timeout timers.  When an INITIAL_TOPIC_LOAD
     *  arrives for a topic, its timer is invalidated. */
    val subscriptionTimers: MutableMap<String, Timer> by lazy { mutableMapOf<String, Timer>() }

    /**
     * Transport method handlers keyed by transport method id.  Connection
     * details without a registered handler get a [TcpSocketTransport].
     */
    val messageHandlers: Map<Int, TransportMethod> by lazy {
        // Transport method id 4 maps to a shared TCP transport.
        mutableMapOf<Int, TransportMethod>(4 to TcpSocketTransport())
    }

    /** Parser for incoming message payloads. */
    open val messageCodec: MessageParser by lazy { MessageParser("StreamDataProcessor") }

    // ── Coroutine scope ─────────────────────────────────────────────────
    /**
     * Single-threaded dispatcher on which all transport operations are
     * launched, so that they run serialised.
     */
    private val scope: ExecutorCoroutineDispatcher by lazy {
        // One thread, so coroutines launched here run one at a time in submission order.
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }

    /**
     * Tears down the given transport connection (if any) and marks
     * the processor as closed.
     */
    private fun closeConnection(conn: ConnectionTransport?, flags: CloseFlag) {
        // Launched rather than run inline, so when called from work on [scope] it runs after the
        // current coroutine finishes.
        CoroutineScope(scope).launch {
            connecting = false
            isReady = true
            try {
                conn?.closeConnection(flags)
            } catch (e: Exception) { /* swallow */ }
        }
    }

    /**
     * Idle-timeout handler.  Closes the connection and connects again.
     */
    private fun idleTimeoutHandler() {
        GlobalState.logger.log(
            message = "idleTimeoutHandler",
            level = LogLevel.INFO,
            metaData = mapOf("Stream Data Processor" to "$this"),
            entryType = EntryType.CONNECTION_ENTRY
        )
        CoroutineScope(scope).launch {
            connection?.let {
                close(CloseFlag.NONE)
                connect()
            }
        }
    }

    /**
     * Invalidates and removes the subscription timeout timer for the
     * given topic.  Without an exact match, every entry whose part before
     * the first "/" matches is removed.
     */
    private fun invalidateSubscriptionTimer(topic: String) {
        CoroutineScope(scope).launch {
            val timer = subscriptionTimers[topic]
            if (timer == null) {
                // Partial match: remove all entries whose topic portion matches
                // (everything before the first "/")
                val keysToRemove = mutableListOf<String>()
                for ((key, t) in subscriptionTimers) {
                    val firstPart = key.substringBefore("/")
                    if (firstPart == topic || firstPart == topic.substringBefore("/")) {
                        t.cancel()
                        keysToRemove.add(key)
                    }
                }
                for (key in keysToRemove) {
                    subscriptionTimers.remove(key)
                }
            } else {
                timer.cancel()
                subscriptionTimers.remove(topic)
            }
        }
    }

    /**
     * Flushes any subscriptions and messages that were queued before the
     * connection was ready.
     */
    private fun flushSubscriptionQueue() {
        // Queued topics go out as one comma-joined subscribe and are cleared only if it does not
        // throw, so a failed attempt leaves them queued for the next flush.
        if (pendingSubscriptions.size > 0) {
            try {
                connection?.subscribe(pendingSubscriptions.joinToString(","))
                pendingSubscriptions.clear()
            } catch (e: Exception) {
                GlobalState.logger.log(
                    message = "Error processing the subscription queue",
                    level = LogLevel.ERROR,
                    metaData = mapOf(
                        "Error" to e.message.orEmpty(),
                        "Topics" to pendingSubscriptions.joinToString(",")
                    )
                )
            }
        }
        // send only launches a coroutine, so a message queued again because the connection dropped
        // is not picked up by this loop.
        while (pendingMessages.size > 0) {
            val item = pendingMessages.removeAt(0)
            send(item.topic, item.message)
        }
    }

    /** Fires after the back-off delay to re-establish the connection. */
    private fun reconnectHandler() {
        GlobalState.logger.log(
            "reconnectHandler",
            level = LogLevel.INFO,
            entryType = EntryType.CONNECTION_ENTRY
        )
        // Cleared first so a failure after this connect can schedule a fresh back-off.
        reconnectTimer = null
        CoroutineScope(scope).launch {
            // Cleared so [connect] does not return early.
            connecting = false
            connect()
        }
    }

    /**
     * Triggered when a subscription timer fires without the matching
     * INITIAL_TOPIC_LOAD arriving.  Closes the connection and runs the
     * connected handling again.
     */
    private fun subscriptionTimeoutHandler() {
        CoroutineScope(scope).launch {
            connection?.let {
                closeConnection(it, CloseFlag.NONE)
                // Both calls queue work on the single-threaded [scope] in FIFO order, so the
                // disconnect runs before the connected check, which then sees the closed transport
                // and schedules a back-off reconnect.
                pushClientConnected()
            }
        }
    }

    /**
     * Registers (or resets) a 10-second timeout for a freshly
     * subscribed topic.
     */
    private fun addSubscriptionTimeout(topic: String, callback: (Timer) -> Unit) {
        CoroutineScope(scope).launch {
            subscriptionTimers[topic.substringBefore("/")]?.cancel()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                // TimerTask runs on the Timer's own thread, and this hops back to [scope] so state
                // is touched on one thread only.
                override fun run() {
                    CoroutineScope(scope).launch {
                        timer.cancel()
                        subscriptionTimers.values.remove(timer)
                        callback(timer)
                    }
                }
            }, 10000)
            val slashIndex = topic.indexOf("/")
            if (slashIndex > -1) {
                // A topic such as "A/B" is stored under "A", matching the key used for non-initial
                // messages.
                subscriptionTimers[topic.substringBefore("/")] = timer
            } else {
                subscriptionTimers[topic] = timer
            }
        }
    }

    // ── Public API ──────────────────────────────────────────────────────

    /** Disconnects the transport and stops the idle timer. */
    fun close(flags: CloseFlag) {
        CoroutineScope(scope).launch {
            // Stop the idle timer so we do not attempt reconnection
            idleTimer?.cancel()
            closeConnection(connection, flags)
        }
    }

    /**
     * Opens a new [ConnectionTransport] to the push server, replacing
     * the current one, and registers every configured connection with it.
     */
    fun connect() {
        // This check runs on the caller's thread before anything is launched.
        if (connecting) {
            return
        }

        val newConnection = ConnectionTransport(this)

        CoroutineScope(scope).launch {
            connection?.let {
                try {
                    it.closeConnection(CloseFlag.NONE)
                } catch (e: Exception) { /* swallow */ }
            }
            connecting = true
            isReady = false
            connection = newConnection

            newConnection.maxAttempts = 0

            // Build the list of extra topic IDs from the topics provider
            var topicIds = arrayListOf<String>()
            // withContext suspends this coroutine, which frees the single thread for other queued
            // work on [scope] until the provider returns.
            topicsProvider?.let { provider ->
                withContext(Dispatchers.Main) {
                    topicIds = provider()
                }
            }

            // Register every configured connection with the new transport
            for (details in topicSources()) {
                // Id 4 shares the one instance in [messageHandlers], while any other id gets a new
                // transport for each details entry.
                details.transportMethod = messageHandlers[details.transportMethodId] ?: TcpSocketTransport()

                for (topicId in topicIds) {
                    // For topicName "A" and id "X", defaultTopic becomes "A,X". This is skipped
                    // when X is already one of the entries after the first comma.
                    if (!details.defaultTopic.split(",").drop(1).contains(topicId)) {
                        details.defaultTopic = "${details.defaultTopic},$topicId"
                    }
                }
                newConnection.addConnection(details)
            }

            newConnection.open()
        }
    }

    /**
     * Retrieves the connection details from the configuration.
     */
    open fun topicSources(): ArrayList<ConnectionDetails> {
        return GlobalState.config.connectionDetails
    }

    // ── Message dispatch ───────────────────────────────────────────────

    /**
     * TransportListener callback — routes incoming StreamMessages
     * through the parsing and update pipeline.
     *
     * Per-message flow:
     *   1. Extract the topic key from the message.
     *   2. Reset the idle timer.
     *   3. Parse the payload into segments with the [messageCodec].
     *   4. On the Main dispatcher, apply each segment and notify the [listener].
     */
    override fun pushClientMessageReceived(message: StreamMessage) {
        CoroutineScope(scope).launch {
            // Determine the topic key: use the full topic for the
            // initial load, otherwise only the part before the first "/".
            var topic: String
            // Initial loads keep the full topic, so their subscription timer is looked up by that
            // exact string.
            if (message.type == MessageType.INITIAL_TOPIC_LOAD) {
                topic = message.topic
                invalidateSubscriptionTimer(topic)
            } else {
                val slashIndex = message.topic.indexOf("/")
                // Keeps only the part before the first "/", e.g. "A/B/C" gives "A". A leading "/"
                // (index 0) leaves the topic unchanged.
                topic = if (slashIndex > 0) message.topic.substringBefore("/") else message.topic
            }

            // Reset the idle timer on every incoming message
            idleTimer?.cancel()
            val timer = Timer()
            idleTimer = timer
            // Fires if 80 seconds pass without another message, since each message replaces this
            // timer.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    CoroutineScope(scope).launch {
                        idleTimeoutHandler()
                    }
                }
            }, 80000L)

            // An initial load of a topic that is already in the model is
            // parsed on the Main dispatcher instead
            val model = GlobalState.store.findStem(topic)
            var segments = emptyArray<PageSegment>()
            // Only an initial load for a topic the model already holds counts as a reload. It is
            // parsed later on Main with reparse, and segments then supply their own topic.
            val isReload = model != null && message.type == MessageType.INITIAL_TOPIC_LOAD
            if (!isReload) {
                segments = messageCodec.parseMessage(message.payload, topic)
            }

            CoroutineScope(Dispatchers.Main).launch {
                if (isReload) {
                    segments = messageCodec.parseMergeMessage(message.payload, topic)
                }

                for (segment in segments) {
                    if (isReload) {
                        topic = segment.topic
                    }
                    val attributes = segment.extra
                    if (attributes != null) {
                        val handlerValue = attributes.get(ComponentRegistry.handlerUpdate) ?: ""
                        if (handlerValue.isNotEmpty()) {
                            GlobalState.lazyModel.setTime(handlerValue)
                        }

                        // An "EMPTY" segment carries the real topic in its topicId attribute. That
                        // topic's timer is cancelled, its model entry removed, and the applyUpdate
                        // below receives the replaced topic.
                        if (topic == "EMPTY") {
                            val topicId = attributes.get(ComponentRegistry.topicId) ?: ""
                            if (topicId.isNotEmpty()) {
                                GlobalState.logger.log(
                                    message = "Empty topic",
                                    level = LogLevel.WARN,
                                    metaData = mapOf("Topic ID" to (attributes.get(ComponentRegistry.topicId) ?: "")),
                                    entryType = EntryType.EMPTY_TOPIC_ENTRY
                                )
                                topic = attributes.get(ComponentRegistry.topicId) ?: ""
                                invalidateSubscriptionTimer(topic)
                                GlobalState.store.findStem(topic)?.remove()
                            }
                        }

                        listener?.onData(attributes)
                    }

                    messageCodec.submitUpdate(segment, topic, message.topic, isReload) {
                        listener?.onTopic(it)
                    }
                }

                // Queued after all segments of this message have been applied, so the listener is
                // told once per message.
                GlobalState.validator.postCallback {
                    listener?.onMessage(message)
                }
            }
        }
    }

    /**
     * Subscribes to a comma-separated topic string.
     * If not connected, the request is queued.
     */
    fun subscribe(topic: String) {
        CoroutineScope(scope).launch {
            // Reconnect now if a reconnect is pending and the connection
            // was not closed
            reconnectTimer?.let {
                // A pending reconnect is skipped in favour of connecting now, unless
                // [closeConnection] has marked the processor closed.
                if (!isReady) {
                    it.cancel()
                    reconnectTimer = null
                    connect()
                }
            }

            val t = connection
            if (t != null && t.isConnected()) {

                // Over 9900 characters, the string is split at the first comma. The head is a
                // single topic and the tail is checked again, so each piece eventually fits. Empty
                // pieces from a leading or trailing comma are skipped.
                if (topic.length > 9900) {
                    // The topic string is so long we need to separate it.
                    val startLoc = topic.indexOf(",")
                    if (startLoc == -1) {
                        GlobalState.logger.log(
                            "Unable to break apart large subscription",
                            level = LogLevel.ERROR
                        )
                    } else {
                        if (startLoc > 0) {
                            subscribe(topic.substring(0, startLoc))
                        }
                        if (startLoc + 1 < topic.length) {
                            subscribe(topic.substring(startLoc + 1, topic.length))
                        }
                    }
                } else {
                    connection?.subscribe(topic)
                    // Set a timeout callback for each subscription segment
                    for (part in topic.split(",").toTypedArray()) {
                        // Each comma-separated part gets its own 10-second timer, and any one
                        // expiring restarts the connection.
                        addSubscriptionTimeout(part) { _ ->
                            GlobalState.logger.log(
                                message = "subscriptionTimeoutHandler",
                                level = LogLevel.INFO,
                                metaData = mapOf("Topic" to part),
                                entryType = EntryType.CONNECTION_ENTRY
                            )
                            subscriptionTimeoutHandler()
                        }
                    }
                }
            } else {
                // Queue the subscription for later when the connection opens
                pendingSubscriptions.add(topic)
            }
        }
    }

    /**
     * Failure is handled the same way as a disconnect. The transport's isConnected state decides
     * between flushing and backing off.
     */
    final override fun onFailed() { pushClientConnected() }

    /**
     * TransportListener callback — checks the connection state.  When
     * connected, restarts the idle timer and flushes the queues;
     * otherwise schedules a reconnect after a random back-off.
     */
    final override fun pushClientConnected() {
        CoroutineScope(scope).launch {
            connecting = false
            val t = connection
            if (t != null && t.isConnected()) {
                statusMessage = connection?.getCurrentConnectionId().orEmpty()
                // Keeps what follows the first "-", e.g. "abc-123" becomes "123".
                if (statusMessage.indexOf("-") > -1) {
                    statusMessage = statusMessage.substringAfter("-")
                }

                // The first connection only sets the flag. Every later one tells the listener on
                // Main that the previous connection closed.
                if (clientConnected) {
                    CoroutineScope(Dispatchers.Main).launch {
                        listener?.onClose()
                    }
                } else {
                    clientConnected = true
                }

                reconnectTimer?.let {
                    it.cancel()
                    reconnectTimer = null
                }

                // Start the idle timer
                idleTimer?.cancel()
                idleTimer = Timer()
                idleTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        CoroutineScope(scope).launch {
                            idleTimeoutHandler()
                        }
                    }
                }, 80000L)

                // Flush any queued subscriptions
                flushSubscriptionQueue()
            } else if (reconnectTimer == null) {
                statusMessage = "Not connected"

                reconnectTimer?.cancel()

                // The back-off is 5000 ms plus a random 0 to 5000 ms (both ends inclusive), so
                // between 5000 and 10000 ms, e.g. a draw of 2731 gives 7731 ms.
                val interval = (0L..5000L).random() + 5000L

                val timer = Timer()
                reconnectTimer = timer
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        CoroutineScope(scope).launch {
                            reconnectHandler()
                        }
                    }
                }, interval)

                GlobalState.logger.log(
                    message = "Publisher reconnecting",
                    level = LogLevel.INFO,
                    entryType = EntryType.CONNECTION_ENTRY,
                    metaData = mapOf(
                        "Retry interval" to "$interval ms",
                        "Stream Data Processor" to "$this"
                    )
                )

                // While disconnected the idle timer is stopped, so it cannot start a second
                // reconnect alongside the back-off.
                idleTimer?.cancel()
            }
        }
    }

    final override fun onDisconnected() { pushClientConnected() }

    /**
     * Removes a topic from the pending list and unsubscribes from the
     * live connection if one exists.
     */
    fun unsubscribe(topic: String) {
        CoroutineScope(scope).launch {
            // Only an exact match is removed, so a queued combined string such as "A,B" is kept by
            // unsubscribe("A").
            val indexInPending = pendingSubscriptions.indexOf(topic)
            if (indexInPending > -1) {
                pendingSubscriptions.removeAt(indexInPending)
            }

            val t = connection
            if (t != null && t.isConnected()) {
                t.unsubscribe(topic)
            }
        }
    }

    /**
     * Unsubscribes from [unsubscribe] and subscribes to [subscribe] on the
     * live connection.  Queues [subscribe] when not connected.
     */
    fun swapSubscriptions(subscribe: String, unsubscribe: String) {
        CoroutineScope(scope).launch {
            val t = connection
            if (t != null && t.isConnected()) {
                connection?.switchSubscription(subscribe, unsubscribe)
                for (part in subscribe.split(",").toTypedArray()) {
                    addSubscriptionTimeout(part) { _ ->
                        GlobalState.logger.log(
                            message = "subscriptionTimeoutHandler",
                            level = LogLevel.INFO,
                            entryType = EntryType.CONNECTION_ENTRY,
                            metaData = mapOf(
                                "Subscribe topics" to subscribe,
                                "Unsubscribe topics" to unsubscribe
                            )
                        )
                        subscriptionTimeoutHandler()
                    }
                }
            } else {
                // While offline only the new subscription is queued, and the unsubscribe is not
                // kept.
                pendingSubscriptions.add(subscribe)
            }
        }
    }

    // ── Send ────────────────────────────────────────────────────────────

    /** Sends a message to a topic.  Queues if not connected. */
    fun send(topic: String, message: String) {
        CoroutineScope(scope).launch {
            val t = connection
            if (t != null && t.isConnected()) {
                t.publish(topic, message)
            } else {
                pendingMessages.add(SendQueue(topic, message))
            }
        }
    }
}

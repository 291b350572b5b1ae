/*
 * Tries registered connection entries one after another until a transport method opens, then
 * forwards open, close and message events to a TransportListener. open() resets the counters and
 * calls connectNext(). An error from the active method moves on to the next entry. Running out of
 * entries, or reaching maxAttempts, closes the transport and reports onFailed. State moves from
 * disconnected to pending to connected. publish, subscribe and unsubscribe act only while
 * connected with an active method, and they log exceptions instead of throwing them.
 */
package com.calbeza.gen6.net

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.monitoring.ConnectivityState
import logging.EntryType
import logging.LogLevel

open class ConnectionTransport(delegate: TransportListener) : ConnectionListener {
    private var state: ConnectivityState = ConnectivityState.disconnected
    private val connections by lazy { mutableListOf<ConnectionDetails>() }
    /**
     * Counts connectNext() calls since open(), including calls that skip entries with no transport
     * method.
     */
    private var attempts: Int = 0
    /**
     * Index of the next entry to try, which is advanced before that entry connects.
     */
    private var connectionIndex: Int = 0
    /**
     * Set only after connect() returns, and disconnected before each new try and on close.
     */
    private var activeHandle: TransportMethod? = null

    var listener: TransportListener? = delegate
    var currentConnection: ConnectionDetails? = null
        private set
    /**
     * Zero or less disables the limit. With 3, the third connectNext() call fails before trying
     * anything, so at most two entries are tried.
     */
    var maxAttempts: Int = 0

    override fun onOpen() { state = ConnectivityState.connected; listener?.pushClientConnected() }
    override fun onMessage(message: StreamMessage) { listener?.pushClientMessageReceived(message) }
    /**
     * Notifies only when the transport was connected. A close while pending, or after
     * closeConnection() has already set disconnected, reports nothing.
     */
    override fun onClose() { if (state == ConnectivityState.connected) { state = ConnectivityState.disconnected; listener?.onDisconnected() } }
    /**
     * Every reported error counts as another attempt, whatever the current state.
     */
    override fun onError() { connectNext() }

    fun addConnection(connection: ConnectionDetails) { connections.add(connection) }

    fun closeConnection(flags: CloseFlag? = null) {
        // State is set before the handle is disconnected, so an onClose raised by that disconnect
        // does not reach onDisconnected.
        state = ConnectivityState.disconnected
        closeActiveHandle()
    }

    /**
     * Ignored while pending or connected. After onFailed the state is disconnected again, so
     * open() can restart from the first entry.
     */
    fun open() {
        if (state == ConnectivityState.disconnected) {
            state = ConnectivityState.pending
            attempts = 0
            connectionIndex = 0
            connectNext()
        }
    }

    fun connectNext() {
        attempts++

        if (maxAttempts > 0 && attempts == maxAttempts) {
            closeConnection(CloseFlag.NONE)
            listener?.onFailed()
            return
        }

        // With an empty list, the first call logs this warning and fails right away.
        if (connectionIndex >= connections.size) {
            GlobalState.logger.log(
                "Transport connection cycles completed, connection failed",
                LogLevel.WARN,
                entryType = EntryType.CONNECTION_ENTRY
            )
            closeConnection()
            listener?.onFailed()
            return
        }

        val conn = connections[connectionIndex]
        currentConnection = conn
        // Advancing before connect() means a synchronous onError from this method picks the
        // following entry.
        connectionIndex++
        closeActiveHandle()

        val method = conn.transportMethod
        if (method != null) {
            method.setDelegate(this)
            method.setConnection(conn)
            method.connect()
            activeHandle = method
        } else {
            GlobalState.logger.log(
                "Invalid connection type",
                LogLevel.ERROR,
                metaData = mapOf("Current connection details" to conn.toString())
            )
            // Recursing skips the entry but still counts it as an attempt.
            connectNext()
        }
    }

    private fun closeActiveHandle() {
        activeHandle?.disconnect()
        activeHandle = null
    }

    /**
     * Returns the active method's name only while connected, and "" otherwise.
     */
    fun getSessionId(): String {
        return if (state == ConnectivityState.connected && activeHandle != null) {
            activeHandle?.name ?: ""
        } else {
            ""
        }
    }

    /**
     * Host of the entry tried most recently, even a failed one, because closeConnection() does not
     * clear it.
     */
    fun getCurrentConnectionId(): String? {
        return currentConnection?.host
    }

    fun isRetryable(): Boolean {
        return false
    }

    fun isConnected(): Boolean {
        return state == ConnectivityState.connected
    }

    /**
     * When the transport is not connected, the message is dropped without logging.
     */
    fun publish(topic: String, message: String) {
        val conn = activeHandle
        if (conn != null && state == ConnectivityState.connected) {
            try {
                conn.send(topic, message)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Error in transport method sending message to topic",
                    LogLevel.ERROR,
                    metaData = mapOf(
                        "Error" to (e.message ?: ""),
                        "Message" to message,
                        "Topic" to topic
                    )
                )
            }
        }
    }

    fun subscribe(topic: String) {
        val conn = activeHandle
        if (conn != null && state == ConnectivityState.connected) {
            try {
                conn.subscribe(topic)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Error in transport method during subscribe to topic",
                    LogLevel.ERROR,
                    metaData = mapOf(
                        "Error" to (e.message ?: ""),
                        "Topic" to topic
                    )
                )
            }
        }
    }

    fun switchSubscription(subscribeTo: String, unsubscribeFrom: String) {
        // Each step checks the connection separately and swallows its own errors, so a failed
        // unsubscribe does not prevent the subscribe.
        unsubscribe(unsubscribeFrom)
        subscribe(subscribeTo)
    }

    fun unsubscribe(topic: String) {
        val conn = activeHandle
        if (conn != null && state == ConnectivityState.connected) {
            try {
                conn.unsubscribe(topic)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Error in transport method during unsubscribe from topic",
                    LogLevel.ERROR,
                    metaData = mapOf(
                        "Error" to (e.message ?: ""),
                        "Topic" to topic
                    )
                )
            }
        }
    }
}

/*
 * Holds the callbacks that ValidationManager runs, in enqueue order, at the start of each pass.
 */
package com.calbeza.gen6.validation

import com.calbeza.gen6.data.GlobalState
import logfields.LogFieldFactory
import logging.LogLevel

class InvalidationQueue{
    private val callbacks: MutableList<() -> Unit> = mutableListOf()

    fun enqueue(func: () -> Unit) {
        callbacks.add(func)
    }

    fun clear() {
        callbacks.clear()
    }

    fun count(): Int {
        return callbacks.size
    }

    fun invokeAll() {
        val length = callbacks.size
        // The queue is copied and cleared before any callback runs, so callbacks enqueued by a
        // callback wait for the next invokeAll. A callback that throws is logged, and the rest
        // still run.
        val functions = callbacks.toTypedArray()
        callbacks.clear()
        var i = 0
        while (i < length) {
            try {
                functions[i]()
            } catch (e: Exception) {
                GlobalState.logger.log("error processing function queue", LogLevel.ERROR, LogFieldFactory.of("Error", e.message ?: ""), stackTrace = e.stackTrace)
            }
            i++
        }
    }
}

package com.calbeza.gen6.validation

import android.util.Log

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

    /**
     * Snapshot then clear, so callbacks enqueued while running wait for the next invokeAll. A
     * callback that throws is logged and the rest still run.
     */
    fun invokeAll() {
        val length = callbacks.size
        val functions = callbacks.toTypedArray()
        callbacks.clear()
        var i = 0
        while (i < length) {
            try {
                functions[i]()
            } catch (e: Exception) {
                Log.e("InvalidationQueue", "error processing function queue", e)
            }
            i++
        }
    }
}

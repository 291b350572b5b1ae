package com.calbeza.gen6.net

/**
 * Hears the outcome of an HttpLoader's request (HttpLoader.logListener), on the main thread: the
 * body of a successful response, or the error message of a failed one.
 */
interface LogListener {
    fun onData(data: ByteArray)

    fun onError(error: String) {}
}

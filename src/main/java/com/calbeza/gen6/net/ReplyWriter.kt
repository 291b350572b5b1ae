/*
 * Sends response bytes through the connection handler, then runs the optional finished callback
 * after each write.
 */
package com.calbeza.gen6.net

open class ReplyWriter(private val conn: HttpConnectionHandler, private val finished: (() -> Unit)? = null) {

    fun close() {
        conn.close()
    }

    fun write(bytes: ByteArray) {
        conn.writeResponse(bytes)
        if(finished != null) {
            finished.invoke()
        }
    }
}

/*
 * Receives stream messages and pull messages as separate callbacks.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.net.StreamMessage

interface StreamMessageListener {
    fun onStreamMessage(message:StreamMessage)
    fun onPullMessage(message:StreamMessage)
}

/*
 * Routes messages from the private connections by topic suffix. A topic whose text after the first
 * underscore is MSG, BAL or BAL2 goes to the listener set with setProcessor, through the
 * validator's posted callback on the main thread. Every other topic goes to the parent
 * StreamDataProcessor.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.net.ConnectionDetails
import com.calbeza.gen6.net.StreamMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrivateStreamDataProcessor() : StreamDataProcessor() {

    /**
     * This reads the global config on each call, so GlobalState.config must be set before it is
     * used.
     */
    override fun topicSources(): ArrayList<ConnectionDetails>
    = GlobalState.config.privateConnectionDetails

    private val logger by lazy { MessageParser("PrivateStreamDataProcessor") }

    override val messageCodec get() = logger

    private var nextProcessor: StreamMessageListener? = null

    fun getProcessor(): StreamMessageListener? {
        return nextProcessor
    }

    fun setProcessor(processor: StreamMessageListener?) {
        this.nextProcessor = processor
    }

    override fun pushClientMessageReceived(message: StreamMessage) {
        // Only the first underscore counts: for "A_B_MSG" the suffix is "B_MSG", so the parent
        // handles it.
        val x = message.topic.indexOf("_")
        if(x==-1) {
            super.pushClientMessageReceived(message)
            return;
        }

        // The part after the first "_" selects how the message is handled
        when(message.topic.substring(x+1)) {
            "MSG" -> {
                CoroutineScope(Dispatchers.Main).launch {
                    GlobalState.validator.postCallback {
                        nextProcessor?.onStreamMessage(message)
                    }
                }
            }
            "BAL","BAL2" -> {
                CoroutineScope(Dispatchers.Main).launch {
                    GlobalState.validator.postCallback {
                        nextProcessor?.onPullMessage(message)
                    }
                }
            }
            else -> super.pushClientMessageReceived(message)
        }
    }
}

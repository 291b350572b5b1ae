/*
 * Receives parsed push messages and forwards to the delegate only those with action A and impact
 * id 4 whose message id has not yet been seen, so repeats are dropped until reset clears the seen
 * ids. reset also makes this object the parser's listener and sends the fetch command, and
 * acknowledge hands status updates to PushMessageUpdater.
 */
package com.calbeza.pushmessagemodule

class PushMessageManager(var delegate: MessageListener) : MessageListener {
    private var activeCount: Int = 0
    private var ackSender = PushMessageUpdater()
    private var seenIds: MutableList<String> = mutableListOf()

    val parser = PushMessageParser()

    override fun onMessage(message: PushMessage) {
        when(message.action) {
            MessageAction.A -> {
                // Counted even when the message is later dropped.
                activeCount++
                if (message.impactId == "4") {
                    // Impact id 4: dedupe by message id before forwarding to the delegate.
                    val messageID = message.messageId ?: return
                    if (seenIds.contains(messageID)){
                        return
                    }

                    seenIds.add(messageID)
                    delegate.onMessage(message)
                }
            }
            MessageAction.D -> {
                activeCount--
            }
            MessageAction.U -> {
            }
            null -> {
            }
        }
    }

    fun reset() {
        parser.listener = this
        parser.sendCommand()
        seenIds = mutableListOf()
    }

    fun acknowledge(messageId: Int, status: Int, sessionToken: String) {
        ackSender.updateMessage(messageId, status, sessionToken)
    }
}

package com.calbeza.pushmessagemodule

import android.content.Context
import com.calbeza.gen6.ui.PopupManager

class PushMessageHandler(val context: Context, var delegate : MessageAcknowledger) : MessageListener{
    override fun onMessage(message: PushMessage) {
        val escalatedActivity = EscalatedActivityView(context)

        // Once the popup completes, acknowledge the message if it carries a numeric id.
        escalatedActivity.completed = {
            // A missing or non-numeric id still shows the popup, but the message is never
            // acknowledged.
            val messageId = message.messageId?.toIntOrNull()

            if (messageId != null) {
                delegate.acknowledge(messageId)
            }
        }

        PopupManager.addPopup(escalatedActivity)
    }
}

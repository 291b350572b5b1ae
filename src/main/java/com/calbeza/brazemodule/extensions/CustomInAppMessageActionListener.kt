/*
 * Decides, for each in-app message the Braze SDK is about to show, whether to return DISCARD,
 * DISPLAY_LATER or DISPLAY_NOW. It reads shared state from the BrazeModule singleton and the
 * GlobalState user. An off state discards the message. A logged-out user, isIamEnabled being true
 * or a visible priority message defers it. A message lacking a trigger_id or a
 * communication_type_id extra is dropped. An unseen trigger_id is stored and announced to the
 * module listener, and a later offer is settled by whether its id has since appeared in the
 * pending list or the message id list.
 */
package com.calbeza.brazemodule.extensions

import android.content.Context
import com.calbeza.brazemodule.BrazeModule
import com.calbeza.brazemodule.InAppMessageItem
import com.calbeza.brazemodule.InAppMessageState
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.log as trace
import com.braze.models.inappmessage.IInAppMessage
import com.braze.ui.inappmessage.InAppMessageOperation
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel

class CustomInAppMessageActionListener(private val mContext: Context) : IInAppMessageManagerListener {

    override fun beforeInAppMessageDisplayed(inAppMessage: IInAppMessage): InAppMessageOperation {

        GlobalState.logger.log("Braze - CustomInAppMessageActionListener - Received in app message", LogLevel.INFO, mapOf("Username" to GlobalState.user.username, "Braze ID" to GlobalState.user.brazeId))

        val iamItem = BrazeModule.getInstance()

        // The off-state check runs before the login check, so an off state discards the message
        // even for a logged-out user instead of deferring it.
        if (iamItem.getState() == InAppMessageState.IAM_OFF_STATE.value) {
            GlobalState.logger.log("Braze - CustomInAppMessageActionListener - Received in app message, but flag is set to IAM_OFF_STATE - Discard IAM", LogLevel.INFO, mapOf("Username" to GlobalState.user.username, "Braze ID" to GlobalState.user.brazeId))

            return InAppMessageOperation.DISCARD
        }

        if (!GlobalState.user.isLoggedIn) {
            return InAppMessageOperation.DISPLAY_LATER
        }

        if (iamItem.isIamEnabled()) {
            return InAppMessageOperation.DISPLAY_LATER
        }

        if (iamItem.isPriorityMessageVisible()) {
            return InAppMessageOperation.DISPLAY_LATER
        }

        // optString returns an empty string when the key is absent, which the check below treats
        // as a missing id.
        val trigger_id = inAppMessage.forJsonPut().optString("trigger_id")
        val extras = inAppMessage.extras

        if (trigger_id.isEmpty()) {
            GlobalState.logger.log("Braze - CustomInAppMessageActionListener - No messageId provided, discarding message", LogLevel.ERROR, mapOf("In App message" to (inAppMessage.message ?: "")))
            return InAppMessageOperation.DISCARD
        }

        val communicationTypeId = extras["communication_type_id"].orEmpty()
        if (communicationTypeId.isEmpty()) {
            trace("")
            GlobalState.logger.log("Braze - CustomInAppMessageActionListener - No communication_type_id provided, discarding message", LogLevel.INFO, mapOf("Message extra" to extras.toString()))
            return InAppMessageOperation.DISCARD
        }

        if (iamItem.getPendingMessageIds().contains(trigger_id)) {
            // Both branches remove every copy of the id from their list, so each decision is used
            // once; a later offer of the same id falls through to the else branch again.
            iamItem.getPendingMessageIds().removeAll { it == trigger_id }
            iamItem.discardInAppMessage(trigger_id)
            GlobalState.logger.log("Braze - CustomInAppMessageActionListener - Discarding in app message", LogLevel.INFO, mapOf("Username" to GlobalState.user.username, "Braze ID" to GlobalState.user.brazeId, "Message ID" to trigger_id))
            return InAppMessageOperation.DISCARD
        } else if (iamItem.getMessageIds().contains(trigger_id)) {
            iamItem.getMessageIds().removeAll { it == trigger_id }
            iamItem.discardInAppMessage(trigger_id)
            return InAppMessageOperation.DISPLAY_NOW
        } else {
            val item = InAppMessageItem(trigger_id, inAppMessage)
            iamItem.getInAppMessages().add(item)
            // The listener call runs in a new coroutine on the main dispatcher and is not awaited,
            // so the method returns DISPLAY_LATER without waiting for it.
            CoroutineScope(Dispatchers.Main).launch {
                BrazeModule.getListener()?.sendCanPresentMessage(communicationTypeId, trigger_id)
            }
            return InAppMessageOperation.DISPLAY_LATER
        }
    }
}

/*
 * Keeps one shared instance that connects a PushMessageHandler to a PushMessageManager and passes
 * itself as the handler's acknowledger, so a finished popup calls back into acknowledge. At
 * construction it registers for user property changes, and each login resets the sender and
 * attaches the handler again. An acknowledgement needs a session token from the cookie store;
 * without one it only logs an error. getInstance returns null until initialize or setInstance has
 * stored an instance.
 */
package com.calbeza.pushmessagemodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.cookies.CookieStoreManager
import logging.LogLevel

class PushMessageManager2 private constructor(context: Context) : MessageAcknowledger, UserPropertyListener {
    /**
     * The handler receives this object before construction ends, and calls it only later, from
     * popup completion.
     */
    private val messageHandler : PushMessageHandler = PushMessageHandler(context, this)
    private val messageSender: PushMessageManager = PushMessageManager(messageHandler)

    init {
        GlobalState.user.addDelegate(this)
    }

    /**
     * Only a change to logged in does anything; a change to logged out leaves the sender as it is.
     */
    override fun onLoggedInChanged(user: User, newValue: Boolean) {
        if (newValue) {
            messageSender.reset()
            // Sets the handler again after reset, so later messages still reach the popup path.
            messageSender.delegate = messageHandler
        }
    }

    override fun acknowledge(messageId: Int) {
        val sessionId = CookieStoreManager.getInstance().getSessionToken()

        if (sessionId != null) {
            messageSender.acknowledge(messageId, 2, sessionId)
        } else {
            GlobalState.getLogger().log("Failed to get SessionId", LogLevel.ERROR)
        }
    }

    companion object{
        private var instance : PushMessageManager2? = null

        fun initialize(context: Context) {
            // Each call builds a new instance, which replaces any earlier one.
            instance = PushMessageManager2(context)
        }

        fun getInstance() : PushMessageManager2? {
            return this.instance
        }

        fun setInstance(instance: PushMessageManager2?) {
            this.instance = instance
        }
    }
}

package com.calbeza.pushnotificationslib

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the device's pushes (manifest: MESSAGING_EVENT): a message is shown through
 * PushNotificationsManager, and a new token goes to its token sender.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        PushNotificationsManager.handleNotification(message.data, applicationContext)
    }

    override fun onNewToken(token: String) {
        PushNotificationsManager.sendToken(token)
    }
}

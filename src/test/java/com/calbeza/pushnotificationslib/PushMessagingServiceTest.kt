package com.calbeza.pushnotificationslib

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import testsupport.idleMainUntil
import testsupport.startStandInServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push handed to the messaging service is shown as a notification through PushNotificationsManager. */
@RunWith(RobolectricTestRunner::class)
class PushMessagingServiceTest {

    @Before
    fun firebase() {
        GlobalState.logger = SilentLogger
        // Firebase is started by App, from the manifest's registrars
    }

    @Test
    fun pushMessageIsShownAsNotification() {
        // setupService runs the service's creation lifecycle before the message is delivered.
        val service = Robolectric.setupService(PushMessagingService::class.java)
        service.onMessageReceived(
            RemoteMessage.Builder("device@fcm").setData(mapOf("subject" to "Goal", "body" to "1-0", "link" to "#/IP/")).build()
        )

        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The loop idles the main looper and sleeps 20 ms until a notification appears or 10
        // seconds pass. single() then fails if there are none or more than one.
        val deadline = System.currentTimeMillis() + 10_000
        while (manager.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val shown = manager.allNotifications.single()
        // The title and text come from the data keys "subject" and "body". The "link" key is not
        // checked here.
        assertEquals("Goal", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("1-0", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
    }

    @Test
    fun aNewTokenIsSentToTheServerAsTheDevicesAddress() {
        val server = startStandInServer()
        try {
            Robolectric.setupService(PushMessagingService::class.java).onNewToken("device-token")
            idleMainUntil { server.received("/pushnotificationsapi/updatedeviceid").isNotEmpty() }
            // The match needs the exact JSON spacing and the "@ANDFCM" suffix added to the token.
            assertTrue(server.received("/pushnotificationsapi/updatedeviceid").single().contains("\"NewDeviceAddress\": \"device-token@ANDFCM\""))
        } finally {
            // The server is stopped in finally, so a failed wait or assertion does not leave it
            // running.
            server.stop()
        }
    }
}

/*
 * Checks the share flow with Robolectric: before each test the analytics logger is swapped for a
 * Logger2 that records events, then ShareModule starts a chooser that wraps an ACTION_SEND intent,
 * and a share receiver turns the app the user picked into one analytics event. The loggers must be
 * replaced before the activity is built so that every event from the share and the receiver lands
 * in the list.
 */
package com.calbeza.sharemodule

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.util.Logger2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Refer-a-friend through the share chooser; the app the user picks is recorded by the receiver. */
@RunWith(RobolectricTestRunner::class)
class ShareModuleTest {

    /**
     * Each entry pairs an event name with the "detail" string of its bundle, or null when there is
     * no bundle or no such key.
     */
    private val events = mutableListOf<Pair<String, String?>>()

    @Before
    fun setUp() {
        // GlobalState holds these loggers, so replacing them here affects all code that logs
        // during the test.
        GlobalState.logger = SilentLogger
        GlobalState.analyticsLogger = object : Logger2 {
            override fun log(eventName: String, parameters: Bundle?) { events.add(eventName to parameters?.getString("detail")) }
            override fun processLogQueue() {}
            override fun getEventLogs(): List<String>? = null
        }
    }

    @Test
    fun referralOpensTheChooserAndThePickedAppIsRecorded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Drops whatever the activity's start logged, so only the share's own events are left to
        // compare.
        events.clear() // what the program's start reported
        ShareModule.shareRaf(activity, ShareModule.ShareContent("Join me", "Use my code ABC"))

        // The shadow records each intent passed to startActivity, and the first one is expected to
        // be the chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Use my code ABC", send.getStringExtra(Intent.EXTRA_TEXT))

        // the system tells the receiver which app was picked
        RAFShareReceiver().onReceive(activity, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example.chat", "com.example.chat.Main")))
        // The expected detail is the picked package "com.example.chat" with its dots dropped,
        // giving "comexamplechat", under the key "rafa".
        assertEquals(listOf("rafa" to "{\"rafa\": \"comexamplechat\"}"), events)
    }

    @Test
    fun noContentOpensNothingAndAReceiverWithoutAPickRecordsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        events.clear() // what the program's start reported
        // With null content no intent may be started, and the receiver gets an intent with no
        // chosen component.
        ShareModule.shareCard(activity, null)
        CardShareReceiver().onReceive(activity, Intent())

        // nextStartedActivity is null only when nothing at all was started.
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        assertTrue(events.isEmpty())
    }
}

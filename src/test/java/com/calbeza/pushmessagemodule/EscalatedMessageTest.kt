/*
 * Checks escalated account messages from the private "MSG" stream. In the first test, a record
 * enters through GlobalState.dataFactory. PushMessageManager2 shows it through PopupManager as an
 * EscalatedActivityView. When the page posts IFRAME_COMPLETE through EscalatedActivityBridge, an
 * updatemessage acknowledgement goes to the server and the popup is dismissed. The other tests
 * drive PushMessageManager's parser directly. They check that records with action "A" and third
 * field "4" reach the listener, that a repeated id is dropped until reset, and that two records in
 * one stream message are both delivered.
 */
package com.calbeza.pushmessagemodule

import android.view.ViewGroup
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.Delimiter
import com.calbeza.gen6.net.MessageType
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.net.URL
import testsupport.passStartupGate
import testsupport.startMainActivity

/** An escalated account message from the private stream: shown as the members popup, acknowledged when the page completes. */
@RunWith(RobolectricTestRunner::class)
class EscalatedMessageTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    /** A stream record: a skipped first byte, then record delimiter and fields split by field delimiters. */
    private fun record(vararg fields: String): ByteArray =
        byteArrayOf(0, Delimiter.RECORD_DELIM.code) + fields.joinToString(Char(Delimiter.FIELD_DELIM.code.toInt()).toString()).toByteArray()

    @Test
    fun messageIsShownAndAcknowledgedWhenThePageCompletes() {
        val activity = startMainActivity().get()
        passStartupGate(activity)
        // The popup layer, as the main screen attaches it
        val root = object : TouchableView(activity) { override var touchesBegan: () -> Unit = {} }
        activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        PopupManager.attachRoot(root)
        // A logged-in session
        CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
        CookieStoreManager.getInstance().setCookie("pstk", "", "tok-1")
        // The manager is initialised and the user marked logged in before the stream record
        // arrives.
        PushMessageManager2.initialize(activity)
        GlobalState.user.setLoggedIn(true)

        GlobalState.dataFactory.onStreamMessage(StreamMessage(MessageType.DELTA, "MSG", record("77", "A", "4")))
        idleMainUntil { PopupManager.getTopPopup() is EscalatedActivityView }
        val popup = PopupManager.getTopPopup() as EscalatedActivityView
        // Showing the popup alone sends no acknowledgement.
        assertTrue(server.received("/pushmessagingapi/updatemessage").isEmpty())

        // The members page reports that the activity is done
        EscalatedActivityBridge(popup).postMessage("""{"message":"IFRAME_COMPLETE"}""")
        idleMainUntil { server.received("/pushmessagingapi/updatemessage").isNotEmpty() }

        val ack = server.received("/pushmessagingapi/updatemessage").single()
        // GI carries the id 77 from the stream record. The assertion also requires ST=2 and the
        // session token.
        assertTrue(ack, ack.contains("GI=77") && ack.contains("ST=2") && ack.contains("token=tok-1"))
        // The popup is dismissed after the acknowledgement, so the test waits for that separately.
        idleMainUntil { !PopupManager.isPopupShown(popup) }
        assertFalse(PopupManager.isPopupShown(popup))
    }

    /** A push message manager, its parser handing it what arrives, that adds the id of each message it would show to [shown]. */
    private fun managerShowingInto(shown: MutableList<String?>) = PushMessageManager(object : MessageListener {
        override fun onMessage(message: PushMessage) { shown.add(message.messageId) }
    }).also { it.parser.listener = it }

    @Test
    fun onlyNewImpactFourAdditionsReachTheHandler() {
        val shown = mutableListOf<String?>()
        val manager = managerShowingInto(shown)
        val parser = manager.parser

        parser.onMessageReceived(StreamMessage(MessageType.DELTA, "MSG", record("1", "A", "4")))
        // The second record repeats id "1" and is not forwarded. Id "2", with third field "3", and
        // id "3", with action "D", are also held back.
        parser.onMessageReceived(StreamMessage(MessageType.DELTA, "MSG", record("1", "A", "4")))
        parser.onMessageReceived(StreamMessage(MessageType.DELTA, "MSG", record("2", "A", "3")))
        parser.onMessageReceived(StreamMessage(MessageType.DELTA, "MSG", record("3", "D", "4")))
        assertEquals(listOf<String?>("1"), shown)

        // A new session forwards a message seen before again
        manager.reset()
        parser.onMessageReceived(StreamMessage(MessageType.DELTA, "MSG", record("1", "A", "4")))
        assertEquals(listOf<String?>("1", "1"), shown)
    }

    @Test
    fun twoRecordsInOneStreamMessageBothReachTheHandler() {
        val shown = mutableListOf<String?>()
        val manager = managerShowingInto(shown)

        // drop(1) removes the second record's leading byte. The concatenated bytes then hold one
        // skipped byte followed by two delimited records.
        manager.parser.onMessageReceived(StreamMessage(MessageType.DELTA, "MSG", record("5", "A", "4") + record("6", "A", "4").drop(1)))
        assertEquals(listOf<String?>("5", "6"), shown)
    }
}

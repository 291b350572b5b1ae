package com.calbeza.gen6.data

import testsupport.startStandInServer
import android.os.Looper
import logging.EntryType
import logging.LogLevel
import logging.LogRecord
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Page data pulled from the stand-in server, parsed by MessageParser into the stem registry. */
@RunWith(RobolectricTestRunner::class)
class PageDataTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    /** Runs the main looper until [done] holds (the page passes through OkHttp and IO threads). */
    private fun waitFor(done: () -> Boolean) {
        // Gives up silently after ten seconds, leaving the checks to fail.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * first throws if no descendant has that type and id, so a missing node fails the test.
     */
    private fun TopicStem.find(type: ComponentRegistry, id: String) =
        getDescendants().first { it.hashKey == type && it.stemData.getString(ComponentRegistry.id) == id }

    @Test
    fun pulledPageIsInTheRegistryWithItsAttributes() {
        var loaded: String? = null
        GlobalState.messageHandler.subscribe("#AS#B1#") { loaded = it }
        waitFor { loaded != null }

        assertEquals("#AS#B1#", loaded)
        val page = GlobalState.store.findStem("#AS#B1#")
        assertNotNull(page)
        val event = page!!.find(ComponentRegistry.event, "E101")
        assertEquals("Northfield Rovers v Eastport City", event.stemData.getString(ComponentRegistry.name))
        // markets hang under their event, selections under their market
        val market = event.getChildren().first { it.hashKey == ComponentRegistry.market }
        val selection = market.getChildren().first()
        assertEquals(ComponentRegistry.selection, selection.hashKey)
        assertNotNull(selection.stemData.getString(ComponentRegistry.STEM_DATA_ODDS))
    }

    @Test
    fun pageThatFailedToLoadIsRequestedAgainForTheNextSubscriber() {
        var first: String? = null
        // The request for this path fails, yet the callback still receives the key.
        GlobalState.messageHandler.subscribe("#AS#B9#", url = "/nosuchpage") { first = it }
        waitFor { first != null }
        assertEquals("#AS#B9#", first)

        var second: String? = null
        // A second subscriber to the same failed key is also called back, so the failure does not
        // leave later subscribers waiting.
        GlobalState.messageHandler.subscribe("#AS#B9#", url = "/nosuchpage") { second = it }
        waitFor { second != null }
        assertEquals("#AS#B9#", second)
    }

    @Test
    fun updateMergesIntoTheRegisteredStem() {
        val parser = MessageParser("T")
        // single() requires exactly one segment; the F record here is the snapshot, and the U
        // record below is an update carrying only the odds.
        val snapshot = parser.parseMessage("F|PA;ID=S1;NA=Home;OD=5/4;|".toByteArray(), "S1").single()
        parser.submitUpdate(snapshot, "S1", "S1", false) {}
        val update = parser.parseMessage("U|PA;ID=S1;OD=2/1;|".toByteArray(), "S1").single()
        parser.submitUpdate(update, "S1", "S1", false) {}
        // The store may change after submitUpdate returns, so the test polls for the new odds.
        waitFor { GlobalState.store.findStem("S1")?.stemData?.getString(ComponentRegistry.STEM_DATA_ODDS) == "2/1" }

        val stem = GlobalState.store.findStem("S1")!!
        assertEquals("2/1", stem.stemData.getString(ComponentRegistry.STEM_DATA_ODDS))
        // The name from the snapshot survives: the odds go from 5/4 to 2/1 and Home stays, so
        // updates merge attributes.
        assertEquals("Home", stem.stemData.getString(ComponentRegistry.name))
    }
}

/** A logger that drops everything, for tests that run code which logs. */
internal object SilentLogger : Logger {
    /**
     * Every member returns an empty list or null, or does nothing.
     */
    override fun getRecords(): List<LogRecord> = emptyList()
    override fun getLogsForGroup(group: EntryType): List<String>? = null
    override fun setLevel(logLevel: LogLevel) {}
    override fun parseLevel(logLevelString: String): LogLevel? = null
    override fun log(message: String, level: LogLevel, metaData: Map<String, String>, errorType: String,
                     stackTrace: Array<StackTraceElement>?, entryType: EntryType?, throwable: Throwable?) {}
    override fun getLogsForLevel(logLevel: LogLevel): List<String>? = null
    override fun processLogQueue() {}
}

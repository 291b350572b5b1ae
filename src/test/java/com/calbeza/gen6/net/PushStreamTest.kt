package com.calbeza.gen6.net

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.data.SilentLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.standInDataCopy
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The push stream of the stand-in server, read by ConnectionTransport over a TcpSocketTransport. */
@RunWith(RobolectricTestRunner::class)
class PushStreamTest {

    private lateinit var server: StubServer

    @get:Rule
    val folder = TemporaryFolder()
    private val received = LinkedBlockingQueue<StreamMessage>()
    private val transport = ConnectionTransport(object : TransportListener {
        override fun pushClientConnected() {}
        override fun onFailed() {}
        override fun onDisconnected() {}
        override fun pushClientMessageReceived(message: StreamMessage) { received.add(message) }
    })

    @Before
    fun start() {
        // The server runs from stubs/data directly; its TCP port is read back when connecting.
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        GlobalState.logger = SilentLogger
    }

    @After
    fun stop() {
        // The transport is closed before its server stops.
        transport.closeConnection()
        server.stop()
    }

    @Test
    fun connectionReceivesTheInitialLoadOfItsTopics() {
        transport.addConnection(ConnectionDetails("127.0.0.1", server.tcpPort(), 4, "__time", "1", TcpSocketTransport()))
        transport.open()

        // poll returns null on timeout, which assertNotNull reports.
        val load = received.poll(10, TimeUnit.SECONDS)
        assertNotNull(load)
        assertEquals(MessageType.INITIAL_TOPIC_LOAD, load!!.type)
        assertEquals("__time", load.topic)
        assertEquals(true, transport.isConnected())
        // the body is stem text: a header record carrying the server time
        val segment = MessageParser("T").parseMessage(load.payload, load.topic).single()
        // Only the length of the time text is checked, since its value changes.
        assertEquals(14, segment.extra!!.getString(ComponentRegistry.handlerUpdate)!!.length)
    }

    @Test
    fun subscribingLoadsTheNewTopic() {
        transport.addConnection(ConnectionDetails("127.0.0.1", server.tcpPort(), 4, "__time", "1", TcpSocketTransport()))
        transport.open()
        // Drains the __time load so that later polls see only new traffic.
        received.poll(10, TimeUnit.SECONDS)

        transport.subscribe("CONFIG")
        // If a poll times out, the sequence ends and first throws, failing the test.
        val load = generateSequence { received.poll(10, TimeUnit.SECONDS) }.first { it.topic != "__time" }
        assertEquals(MessageType.INITIAL_TOPIC_LOAD, load.type)
        assertEquals("CONFIG", load.topic)
    }

    @Test
    fun messageAfterAnEmptyOneIsDelivered() {
        // A topic whose content holds an empty message between its snapshot and an update
        val data = standInDataCopy(folder)
        File(data, "routes.txt").appendText("\ntopic GAPPED gapped.txt\n")
        // The expected payloads below show the two @break lines splitting this text into three
        // messages, the middle one empty.
        File(data, "pages/gapped.txt").writeText("F|PA;ID=G1;NA=First;|\n@break\n@break\nU|PA;ID=G1;NA=Second;|\n")
        // The server is restarted so it serves the edited copy; the transport has not connected
        // yet.
        server.stop()
        server = StubServer.start(0, 0, data.toPath())
        transport.addConnection(ConnectionDetails("127.0.0.1", server.tcpPort(), 4, "__time", "1", TcpSocketTransport()))
        transport.open()
        received.poll(10, TimeUnit.SECONDS)

        transport.subscribe("GAPPED")
        val gapped = ArrayList<StreamMessage>()
        val deadline = System.currentTimeMillis() + 10_000
        while (gapped.size < 3 && System.currentTimeMillis() < deadline) {
            // Messages of other topics, such as __time, are dropped; up to three GAPPED messages
            // are collected within ten seconds.
            received.poll(1, TimeUnit.SECONDS)?.takeIf { it.topic == "GAPPED" }?.let { gapped.add(it) }
        }
        assertEquals(
            listOf("F|PA;ID=G1;NA=First;|", "", "U|PA;ID=G1;NA=Second;|"),
            gapped.map { String(it.payload, Charsets.UTF_8) }
        )
        assertEquals(listOf(MessageType.INITIAL_TOPIC_LOAD, MessageType.DELTA, MessageType.DELTA), gapped.map { it.type })
    }
}

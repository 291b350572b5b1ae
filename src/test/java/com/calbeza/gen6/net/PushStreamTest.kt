package com.calbeza.gen6.net

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.data.SilentLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.nio.file.Paths
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The push stream of the stand-in server, read by ConnectionTransport over a TcpSocketTransport. */
@RunWith(RobolectricTestRunner::class)
class PushStreamTest {

    private lateinit var server: StubServer
    private val received = LinkedBlockingQueue<StreamMessage>()
    private val transport = ConnectionTransport(object : TransportListener {
        override fun pushClientConnected() {}
        override fun onFailed() {}
        override fun onDisconnected() {}
        override fun pushClientMessageReceived(message: StreamMessage) { received.add(message) }
    })

    @Before
    fun start() {
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        GlobalState.logger = SilentLogger
    }

    @After
    fun stop() {
        transport.closeConnection()
        server.stop()
    }

    @Test
    fun connectionReceivesTheInitialLoadOfItsTopics() {
        transport.addConnection(ConnectionDetails("127.0.0.1", server.tcpPort(), 4, "__time", "1", TcpSocketTransport()))
        transport.open()

        val load = received.poll(10, TimeUnit.SECONDS)
        assertNotNull(load)
        assertEquals(MessageType.INITIAL_TOPIC_LOAD, load!!.type)
        assertEquals("__time", load.topic)
        assertEquals(true, transport.isConnected())
        // the body is stem text: a header record carrying the server time
        val segment = MessageParser("T").parseMessage(load.payload, load.topic).single()
        assertEquals(14, segment.extra!!.getString(ComponentRegistry.handlerUpdate)!!.length)
    }

    @Test
    fun subscribingLoadsTheNewTopic() {
        transport.addConnection(ConnectionDetails("127.0.0.1", server.tcpPort(), 4, "__time", "1", TcpSocketTransport()))
        transport.open()
        received.poll(10, TimeUnit.SECONDS)

        transport.subscribe("CONFIG")
        val load = generateSequence { received.poll(10, TimeUnit.SECONDS) }.first { it.topic != "__time" }
        assertEquals(MessageType.INITIAL_TOPIC_LOAD, load.type)
        assertEquals("CONFIG", load.topic)
    }
}

/*
 * Runs a length-prefixed binary messaging protocol over a plain TCP socket and reports results to
 * a ConnectionListener delegate. setConnection must be called before connect. connect opens the
 * socket on an IO coroutine, sends a handshake, arms a main-thread timeout and then blocks in
 * readLoop. The server's handshake reply sets the frame prefix width (messageSizeBytes) and the
 * connection ID; until that reply arrives, writeFrame drops every frame. Reads are then gathered
 * in buffer and split by processIncoming into StreamMessage callbacks, while subscribe,
 * unsubscribe and send each build a frame on their own coroutine.
 */
package com.calbeza.gen6.net

import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import config.ConfigStore
import config.ResponseType
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Socket
import java.net.SocketException
import java.util.zip.DataFormatException
import java.util.zip.Inflater

class TcpSocketTransport : TransportMethod {

    /**
     * Milliseconds allowed between writing the handshake and the first read returning; once that
     * time passes, handleTimeout aborts the connection.
     */
    private val timeoutMillis = 10000L
    /**
     * Filled from the handshake reply and exposed as name; it stays empty until then.
     */
    private var connectionId = ""

    /**
     * Width of the length prefix on every frame, taken from byte 3 of the handshake reply. Only 1,
     * 2 and 4 are accepted, and the initial 0 makes writeFrame refuse to send.
     */
    private var messageSizeBytes: Int = 0
    private var socket: Socket? = null
    /**
     * Posts the handshake timeout on the main looper; clearing its callbacks is how that timeout
     * is cancelled.
     */
    private var handler: Handler? = null
    /**
     * Bytes received but not yet consumed as whole frames, carried across reads so that a frame
     * split over two reads is completed later.
     */
    private var buffer = ByteArray(0)

    private var delegate: ConnectionListener? = null
    override var connection: ConnectionDetails? = null
        private set
    override val name: String get() = connectionId
    /**
     * Size in bytes (1 MiB) of each socket read and of the handshake reply array.
     */
    private val capacity = 1048576

    /**
     * True only between a successful handshake reply and the next closeSocket.
     */
    override fun isConnected(): Boolean = handshakeComplete
    private var handshakeComplete = false

    override fun setConnection(connection: ConnectionDetails) {
        this.connection = connection
    }

    override fun setDelegate(delegate: ConnectionListener) {
        this.delegate = delegate
    }

    /**
     * Without connection details this aborts at once. Socket creation, the handshake and reading
     * all run on one IO coroutine, so this call returns before the connection exists.
     */
    override fun connect() {
        connection?.let { details ->
            CoroutineScope(Dispatchers.IO).launch {
                // Connect to the server
                GlobalState.logger.log("Transport method connecting to the server", LogLevel.INFO, mapOf("Host" to details.host, "Port" to details.port.toString()), entryType = EntryType.CONNECTION_ENTRY)

                try { socket = Socket(details.host, details.port) }
                catch (e : IOException) {
                    // abort clears the delegate, so the diagnostics report below runs after the
                    // listener has already received onError.
                    abort("exception during socket connection -> ${e.message}")
                    NetworkDiagnostics().reportConnectionFailure(details.host)
                    return@launch
                }

                // Exchange handshake
                val bytes = buildHandshake()

                val out = socket?.getOutputStream()
                if(out != null) {
                    try { out.write(bytes) }
                    catch (e : IOException) {
                        abort("exception during handshake write -> ${e.message}")
                        return@launch
                    }
                } else {
                    // The timeout below is still armed, so with no handshake sent the attempt ends
                    // through handleTimeout.
                    GlobalState.logger.log("outputstream not available to write handshake", LogLevel.INFO, entryType = EntryType.CONNECTION_ENTRY)
                }

                // Armed after the handshake write; cancelled in readHandshake as soon as the first
                // read returns, or in disconnect.
                handler = Handler(Looper.getMainLooper()).apply {
                    postDelayed({ handleTimeout() }, timeoutMillis)
                }

                // Call the read loop, this will return when the socket is closed.
                readLoop()
            }
        } ?:abort("no connection details set")
    }

    /**
     * Order matters: when a socket exists, disconnect fires onClose through closeSocket before
     * onError. The delegate is dropped afterwards so that no later callback reaches it.
     */
    private fun abort(reason: String) {
        GlobalState.logger.log(reason, LogLevel.WARN, entryType = EntryType.CONNECTION_ENTRY)
        disconnect()
        delegate?.onError()
        delegate = null
    }

    /**
     * Runs on the main thread through handler, while reading runs on an IO coroutine.
     */
    private fun handleTimeout() { abort("timeout after $timeoutMillis ms ${if(handshakeComplete) "handshake" else ""}") }

    /**
     * The frame body is the type byte, the encoding byte, the topic bytes and the record
     * delimiter. For topic "ab" that is 2 + 2 + 1 = 5 bytes before writeFrame adds the length
     * prefix. An empty topic is logged and nothing is sent.
     */
    override fun subscribe(topic: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val topicBytes = topic.toByteArray()
            if(topicBytes.isEmpty()) { GlobalState.logger.log("Unable to convert topic to bytes for subscribe request", LogLevel.ERROR, mapOf("Topic" to topic)); return@launch }

            var byteCount = 2 // message header
            byteCount += topicBytes.size // topic
            byteCount += 1 // record delimiter
            val dataToSend = ByteArray(byteCount)

            var pos = 0
            dataToSend[pos++] = MessageType.CLIENT_SUBSCRIBE.code
            dataToSend[pos++] = EncodingType.NONE_ENCODING.code
            System.arraycopy(topicBytes, 0, dataToSend, pos, topicBytes.size)
            pos += topicBytes.size
            dataToSend[pos++] = Delimiter.RECORD_DELIM.code

            writeFrame(dataToSend)
        }
    }

    /**
     * Same layout as subscribe; only the CLIENT_UNSUBSCRIBE type byte differs.
     */
    override fun unsubscribe(topic: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val topicBytes = topic.toByteArray()
            if(topicBytes.isEmpty()) { GlobalState.logger.log("Unable to convert topic to bytes for unsubscribe request", LogLevel.ERROR, mapOf("Topic" to topic)); return@launch }

            var byteCount = 2 // message header
            byteCount += topicBytes.size // topic
            byteCount += 1 // record delimiter
            val dataToSend = ByteArray(byteCount)

            var pos = 0
            dataToSend[pos++] = MessageType.CLIENT_UNSUBSCRIBE.code
            dataToSend[pos++] = EncodingType.NONE_ENCODING.code
            System.arraycopy(topicBytes, 0, dataToSend, pos, topicBytes.size)
            pos += topicBytes.size
            dataToSend[pos++] = Delimiter.RECORD_DELIM.code

            writeFrame(dataToSend)
        }
    }

    /**
     * The body is the header, the topic, the record delimiter, then the message bytes with no
     * closing delimiter. Topic "ab" with message "hi" gives 2 + 2 + 1 + 2 = 7 bytes. Both topic
     * and message must be non-empty.
     */
    override fun send(topic: String, message: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val topicBytes = topic.toByteArray()
            if(topicBytes.isEmpty()) { GlobalState.logger.log("Unable to convert topic to bytes for send request", LogLevel.ERROR, mapOf("Topic" to topic)); return@launch }

            val msgBytes = message.toByteArray()
            if(msgBytes.isEmpty()) { GlobalState.logger.log("Unable to convert message to bytes for send request", LogLevel.ERROR, mapOf("Message" to message)); return@launch }

            var byteCount = 2 // message header
            byteCount += topicBytes.size // topic
            byteCount += 1 // record delimiter
            byteCount += msgBytes.size // msgBody
            val dataToSend = ByteArray(byteCount)

            var pos = 0
            dataToSend[pos++] = MessageType.DELTA.code
            dataToSend[pos++] = EncodingType.NONE_ENCODING.code
            System.arraycopy(topicBytes, 0, dataToSend, pos, topicBytes.size)
            pos += topicBytes.size
            dataToSend[pos++] = Delimiter.RECORD_DELIM.code
            System.arraycopy(msgBytes, 0, dataToSend, pos, msgBytes.size)

            writeFrame(dataToSend)
        }
    }

    override fun disconnect() {
        // Cancels a pending handshake timeout so it cannot abort a connection that is already
        // being closed.
        handler?.removeCallbacksAndMessages(null)

        socket?.also {
            closeSocket(it)
        }
    }

    /**
     * handshakeComplete and onClose are updated even when the socket is already closed. Clearing
     * socket before the coroutine makes readLoop's loop condition fail and stops writeFrame from
     * using the field, so the close frame is written to m explicitly.
     */
    private fun closeSocket(m : Socket) {
        handshakeComplete = false
        delegate?.onClose()

        if(m.isClosed) { return }
        socket = null

        // The CLIENT_CLOSE frame is two header bytes plus the length prefix, sent before the
        // socket closes. If the handshake never set messageSizeBytes, writeFrame drops the frame
        // and the socket is simply closed.
        CoroutineScope(Dispatchers.IO).launch {
            val byteCount = 2 // message header
            val dataToSend = ByteArray(byteCount)

            var pos = 0
            dataToSend[pos++] = MessageType.CLIENT_CLOSE.code
            dataToSend[pos++] = EncodingType.NONE_ENCODING.code

            writeFrame(dataToSend, m)

            try {
                m.close()
            }catch (exception : Throwable) {
                GlobalState.logger.log("Error closing socket", LogLevel.ERROR, mapOf("Error" to exception.message.orEmpty()), entryType = EntryType.GEN6_ENTRY)
            }
        }
    }

    /**
     * Blocks the calling coroutine until the socket closes, socket is cleared, or any read or
     * processing step throws.
     */
    private fun readLoop() {
        val s = socket ?: return
        // Starts each connection with no leftover bytes from a previous one.
        buffer = ByteArray(0)

        val byteArray = ByteArray(capacity)

        while (s.isConnected && !s.isClosed && socket != null) {
            try {
                if(!handshakeComplete) {
                    // The handshake reply takes the first read; every later read goes to
                    // processIncoming.
                    readHandshake(s)
                } else {
                    val bytesRead = s.getInputStream().read(byteArray, 0, capacity)

                    if(bytesRead == 0) {
                        GlobalState.logger.log("No bytes read", LogLevel.INFO, entryType = EntryType.CONNECTION_ENTRY)
                        continue
                    }

                    // Copies only the bytes actually read, so processIncoming never sees stale
                    // data from earlier reads in byteArray.
                    val bytes = ByteArray(bytesRead)
                    System.arraycopy(byteArray, 0, bytes, 0, bytesRead)

                    processIncoming(bytes)
                }
            } catch (e: Exception) {
                // Any exception ends the connection, including an IOException or
                // DataFormatException thrown by processIncoming or inflate. closeSocket is skipped
                // when the socket is already closed.
                if(!s.isClosed) { closeSocket(s) }
                break
            }
        }
    }

    /**
     * The output array is 20 times the input size, but the loop drains it repeatedly, so larger
     * results still come through. Making no progress while the inflater wants more input or a
     * dictionary means the data is truncated; the DataFormatException propagates up to readLoop
     * and closes the connection. end() releases the inflater's native memory on every path.
     */
    private fun inflate(data: ByteArray) : ByteArray {
        val capacity = data.size * 20
        val buf = ByteArray(capacity)
        val decompress = Inflater()
        decompress.setInput(data)

        try {
            return ByteArrayOutputStream().use { os ->
                while (!decompress.finished()) {
                    val count = decompress.inflate(buf)
                    if (count == 0 && (decompress.needsInput() || decompress.needsDictionary())) {
                        throw DataFormatException("Incomplete compressed message")
                    }
                    os.write(buf, 0, count)
                }
                os.toByteArray()
            }
        } finally {
            decompress.end()
        }
    }

    /**
     * The big-endian length prefix counts both itself and the body. A 5-byte body with
     * messageSizeBytes 2 gives byteCount 7, sent as 0x00 0x07 followed by the body. A socket
     * argument takes precedence over the field, which closeSocket relies on after clearing the
     * field.
     */
    private fun writeFrame(data: ByteArray, socket: Socket? = null) {
        val bytesToSend = when(messageSizeBytes) {
            1 -> {
                val byteCount = 1 + data.size
                val tmpBuffer = ByteArray(byteCount)
                tmpBuffer[0] = (byteCount).toByte()
                System.arraycopy(data, 0, tmpBuffer, 1, data.size)
                tmpBuffer
            }
            2 -> {
                val byteCount = 2 + data.size
                val tmpBuffer = ByteArray(byteCount)
                tmpBuffer[0] = (byteCount ushr 8).toByte()
                tmpBuffer[1] = (byteCount).toByte()
                System.arraycopy(data, 0, tmpBuffer, 2, data.size)
                tmpBuffer
            }
            4 -> {
                val byteCount = 4 + data.size
                val tmpBuffer = ByteArray(byteCount)
                tmpBuffer[0] = (byteCount ushr 24).toByte()
                tmpBuffer[1] = (byteCount ushr 16).toByte()
                tmpBuffer[2] = (byteCount ushr 8).toByte()
                tmpBuffer[3] = (byteCount).toByte()
                System.arraycopy(data, 0, tmpBuffer, 4, data.size)
                tmpBuffer
            }
            else -> {
                // Reached before the handshake reply has set messageSizeBytes; the frame is
                // dropped.
                GlobalState.logger.log("Received invalid message size", LogLevel.ERROR, mapOf("Message size" to messageSizeBytes.toString()))
                return
            }
        }

        try {
            val s = socket ?: this.socket ?: return
            val oS = s.getOutputStream() ?: return
            oS.write(bytesToSend)
            oS.flush()
        }catch (e: Throwable) {
            // A broken pipe is logged only when no socket was passed and the field has since been
            // cleared. Every other failure is logged, and none is rethrown.
            if(e is SocketException && e.message == "Broken pipe") {
                if(socket == null && this.socket == null)
                    GlobalState.logger.log("Failure when sending bytes to server", LogLevel.ERROR, mapOf("Error" to e.message.orEmpty()), entryType = EntryType.GEN6_ENTRY)
            } else {
                GlobalState.logger.log("Failure when sending bytes to server", LogLevel.ERROR, mapOf("Error" to e.message.orEmpty()), entryType = EntryType.GEN6_ENTRY)
            }
        }
    }

    /**
     * userHeaders is empty when connection is null, and just "," when defaultTopic is null. With
     * defaultTopic "t" and no session token, the handshake is 4 + 2 + 1 = 7 bytes.
     */
    private fun buildHandshake() : ByteArray {
        val sessionToken = CookieStoreManager.getInstance().getSessionToken()?.toByteArray() ?: ByteArray(0)
        val userHeaders = if(connection == null) ByteArray(0) else "${connection?.defaultTopic ?: ""},".toByteArray()
        var pos = 0
        // '#', 1, 23, 7, the topics, "S_" + token when there is one, NUL: no bytes beyond the NUL,
        // which the server would read as the start of the first frame.
        val handshake = ByteArray(5 + userHeaders.size + if (sessionToken.isNotEmpty()) 2 + sessionToken.size else 0)
        handshake[pos++] = '#'.code.toByte()
        handshake[pos++] = 1.toByte()
        handshake[pos++] = 23.toByte()
        handshake[pos++] = 7.toByte()
        if(userHeaders.isNotEmpty()) { System.arraycopy(userHeaders, 0, handshake, pos, userHeaders.size); pos += userHeaders.size }
        if(sessionToken.isNotEmpty()) {
            handshake[pos++] = 'S'.code.toByte()
            handshake[pos++] = '_'.code.toByte()
            System.arraycopy(sessionToken, 0, handshake, pos, sessionToken.size); pos += sessionToken.size
        }
        handshake[pos] = 0.toByte()
        return handshake
    }

    /**
     * Expects the whole reply in one read: byte 0 must be '#', byte 2 is the response code and
     * byte 3 the frame prefix width. Each failure aborts, which closes the socket and ends
     * readLoop.
     */
    private fun readHandshake(socket: Socket) {
        var offset = 0
        val bytes = ByteArray(capacity)
        val bytesRead = socket.getInputStream().read(bytes, offset, capacity)
        // Any return from the read, good or bad, cancels the handshake timeout.
        handler?.removeCallbacksAndMessages(null)

        val protocol = bytes[0]

        // A read that returns -1 leaves the array zeroed, so that case fails here.
        if(protocol != '#'.code.toByte()) {
            abort("invalid protocol error, protocol ${String(byteArrayOf(protocol), Charsets.UTF_8)}")
            return
        }

        messageSizeBytes = bytes[3].toInt()
        if(messageSizeBytes != 1 && messageSizeBytes != 2 && messageSizeBytes != 4) {
            abort("message size $messageSizeBytes invalid, should be 1, 2 or 4")
            return
        }

        val code = bytes[2]

        if (code == 'd'.code.toByte()) {
            // The connection ID is read from after the 4-byte reply header up to the null terminator
            offset = 4
            // Index of the first NUL at or after offset 4, or 0 if none appears within capacity,
            // which yields an empty connection ID.
            val headerEndIndex: Int = run {
                var index = offset
                while (index < capacity) { if (bytes[index] == 0.toByte()) { return@run index } ; index++ }; 0
            }
            val connBytesSize = if (headerEndIndex > offset) headerEndIndex - offset else 0
            val connBytes = ByteArray(connBytesSize)

            if (connBytesSize != 0) {
                System.arraycopy(bytes, offset, connBytes, 0, connBytesSize)
            }

            connectionId = String(connBytes, Charsets.UTF_8)

            handshakeComplete = true
            // Anything after the NUL is the start of frame data. It is kept in buffer and parsed
            // when the next read calls processIncoming.
            offset = headerEndIndex + 1

            if(bytesRead - offset > 0) {
                buffer = buffer.plus(bytes.copyOfRange(offset, bytesRead))
            }

            // Records a publisher connection in ConfigStore only for hosts whose name begins with
            // "prem".
            val prem = connection?.host?.startsWith("prem")
            if(prem == true) {
                ConfigStore.getInstance().record(ResponseType.PUBLISHER_CONNECTION)
            }

            GlobalState.logger.log("Transport method connected", LogLevel.INFO, mapOf("Connection ID" to connectionId), entryType = EntryType.CONNECTION_ENTRY)

            delegate?.let { it.onOpen() }

        } else if(code == 'o'.code.toByte()) {
            abort("connection rejected 111")
        } else {
            abort("socket connection rejected - invalid response code $code")
        }
    }

    /**
     * Appends data to buffer and emits every complete frame in it; a partial frame stays in buffer
     * for the next call. offset indexes into buffer and returns to 0 whenever consumed bytes are
     * cut off. Example with messageSizeBytes 2: buffer 00 09, type DELTA, encoding NONE, 't', 'p',
     * 01, 'h', 'i' gives messageLength 9, topic "tp" ending at index 6, and the 2-byte body "hi".
     */
    private fun processIncoming(data: ByteArray) {
        var offset = 0
        buffer = buffer.plus(data)
        var finished = false
        var messageLength = 0

        while (!finished) {
            // More bytes than the prefix width are needed before the length can be read.
            if(buffer.size > messageSizeBytes) {
                messageLength = when (messageSizeBytes) {
                    1 -> buffer[0].toInt() and 0xff
                    2 -> ((buffer[0].toInt() and 0xff) shl 8) or
                        (buffer[1].toInt() and 0xff)
                    else -> ((buffer[0].toInt() and 0xff) shl 24) or
                        ((buffer[1].toInt() and 0xff) shl 16) or
                        ((buffer[2].toInt() and 0xff) shl 8) or
                        (buffer[3].toInt() and 0xff)
                }

                offset += messageSizeBytes

                // The length includes the prefix, so it must cover at least the prefix plus the
                // type and encoding bytes. A smaller value throws and closes the connection.
                if (messageLength < offset + 2) {
                    throw IOException("Invalid message length $messageLength")
                }

                if (buffer.size >= messageLength) {
                    val type = buffer[offset++]
                    val encoding = buffer[offset++]
                    // CLIENT_ABORT frames carry no topic. For other types the topic runs from
                    // offset to the first byte of value 1. If no such byte is found, or it sits at
                    // offset, the topic is empty and offset stays put.
                    var topic = if(type != MessageType.CLIENT_ABORT.code) {
                        var headerEndIndex = -1
                        for(i in offset until buffer.size) {
                            if(buffer[i] == 1.toByte()) {
                                headerEndIndex = i
                                break
                            }
                        }

                        val topicSize = if (headerEndIndex > offset) headerEndIndex - offset else 0
                        val topicBytes = ByteArray(topicSize)

                        if (topicSize != 0) {
                            System.arraycopy(buffer, offset, topicBytes, 0, topicSize)
                            offset = headerEndIndex + 1
                        }

                        String(topicBytes, Charsets.UTF_8)
                    }else ""

                    // The topic field may hold several FIELD_DELIM-separated parts; only the first
                    // is used as the topic name.
                    val userHeaders = topic.split((Delimiter.FIELD_DELIM.code).toInt().toChar())

                    // Only INITIAL_TOPIC_LOAD and DELTA frames are delivered; other types are
                    // logged and skipped by jumping to the frame end.
                    if (type != MessageType.INITIAL_TOPIC_LOAD.code && type != MessageType.DELTA.code) {
                        GlobalState.logger.log("Unknown message type", LogLevel.ERROR, mapOf("Message type" to type.toString()))
                        offset = messageLength
                    } else {
                        // resolve the topic name
                        topic = userHeaders.firstOrNull() ?: run {
                            GlobalState.logger.log("Unable to resolve topic", LogLevel.ERROR, mapOf("User headers" to userHeaders.toString()))
                            return
                        }

                        // The body is whatever remains of the frame after the topic; a negative
                        // size means the topic ran past the frame end, and that throws.
                        val msgBodyLength = messageLength - offset
                        if (msgBodyLength < 0) {
                            throw IOException("Invalid message length $messageLength")
                        }
                        // empty message
                        if (msgBodyLength == 0) {
                            // Empty bodies are delivered at once without decoding, and the
                            // consumed bytes are cut off before looping again.
                            MessageType.lookup(type)?.let {
                                delegate?.onMessage(StreamMessage(
                                    type = it,
                                    topic = topic,
                                    data = ByteArray(0)
                                ))
                            }
                            buffer = buffer.copyOfRange(offset, buffer.size)
                            offset = 0
                            continue
                        }

                        var msgBody = ByteArray(msgBodyLength)
                        System.arraycopy(buffer, offset, msgBody, 0, msgBodyLength)
                        offset += msgBodyLength

                        when (encoding) {
                            // Compressed bodies are zlib-inflated; a bad stream throws out of
                            // processIncoming.
                            EncodingType.COMPRESSED_ENCODING.code -> msgBody = inflate(msgBody)

                            EncodingType.NONE_ENCODING.code -> { }

                            else -> {
                                // The body has already been consumed, so an unknown encoding just
                                // drops this frame.
                                GlobalState.logger.log("Unknown message encoding type", LogLevel.ERROR, mapOf("Message encoding" to encoding.toString()))
                                buffer = buffer.copyOfRange(offset, buffer.size)
                                offset = 0
                                continue
                            }
                        }

                        val messageType = MessageType.lookup(type)
                        if (messageType != null) {
                            delegate?.onMessage(StreamMessage(
                                type = messageType,
                                topic = topic,
                                data = msgBody
                            ))
                        } else {
                            GlobalState.logger.log("Dropped data for topic", LogLevel.ERROR, mapOf("Topic" to topic))
                        }
                    }

                    // Drops the consumed frame and keeps any following bytes for the next pass of
                    // the loop.
                    if (offset != buffer.count()) {
                        val newBuffer = ByteArray(buffer.size - offset)
                        System.arraycopy(buffer, offset, newBuffer, 0, newBuffer.size)
                        buffer = newBuffer
                        offset = 0
                    } else {
                        buffer = ByteArray(0)
                    }
                }
                else finished = true
            }
            else finished = true
        }
    }
}

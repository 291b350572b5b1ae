/*
 * Serves one accepted socket: it reads the request, parses it with HttpMessage.parse and completes
 * the body from the socket. It then passes the request to the server's handler along with a
 * ReplyWriter whose callback closes the socket. writeResponse writes and flushes the bytes, then
 * closes the output stream, which also closes the socket. A read or parse failure closes the
 * socket without sending any reply.
 */
package com.calbeza.gen6.net

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.log
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket
import logging.EntryType
import logging.LogLevel

class HttpConnectionHandler
(
    private val server: HttpServer,
    private val socket: Socket
)
{
    // Upper bound on the bytes taken by each single read.
    private var bufferSize = 30_000

    init
    {
        socket.reuseAddress = true
    }

    // Reads at most bufferSize bytes with a single read call
    private fun readRequestBytes(): ByteArray
    {
        val inputBuffer = ByteArray(bufferSize)

        // The read blocks until some bytes arrive and may return less than a whole request, so
        // readRequest tops up the body afterwards.
        val readCount = socket.inputStream.read(inputBuffer, 0, bufferSize)
        if (readCount == 0) {
            GlobalState.logger.log("No bytes read", level = LogLevel.INFO, entryType = EntryType.CONNECTION_ENTRY)
        }

        val readRequest = ByteArray(readCount)
        System.arraycopy(inputBuffer, 0, readRequest, 0, readCount)
        return readRequest
    }



    @Throws(IOException::class)
    private fun readRequest(): HttpMessage
    {
        val initialRead = readRequestBytes()

        val (item, size, remaining) = HttpMessage.parse(initialRead)

        // If parse yields no message, this throws; handle() catches that as a generic Exception,
        // logs it and closes the socket.
        val toReturn = item!!
        val remainingFromBody = size


        if (remainingFromBody > 0) {
            // At least part of the body arrived together with the headers
            val body = ByteArray(remainingFromBody)
            // The body is taken from the tail of the first read. For example, a 500-byte read with
            // size 120 copies bytes 380 to 499, and with remaining 300 the next 180 bytes are read
            // in full.
            System.arraycopy(initialRead, initialRead.size-remainingFromBody, body, 0, remainingFromBody)
            // remaining is the Content-Length, so only the bytes past the first read are still due
            if (remaining > remainingFromBody)
            {
                val rest = ByteArray(remaining - remainingFromBody)
                DataInputStream(socket.inputStream).readFully(rest)
                toReturn.body = body + rest
            }
            else
            {
                toReturn.body = body
            }
        }
        else if (toReturn.httpMethod == "POST")
        {
            val remainingIn = remaining

            if (remainingIn > 0)
            {
                val awaitingRead = readRequestBytes()
                toReturn.body = awaitingRead
            }
        }


        return toReturn
    }

    fun close() = socket.close()

    fun handle()
    {
        val request = try
        {
            readRequest()
        }
        catch(e: HttpException)
        {
            close()
            return
        }
        catch (e: Exception)
        {
            log("HTTP Server Error - $e")
            close()
            return
        }

        val writer = ReplyWriter(this) { close() }

        server.handler?.invoke(request, writer)
    }

    fun writeResponse(bytes: ByteArray)
    {
        val output = DataOutputStream(socket.getOutputStream())

        try
        {
            output.write(bytes)
            output.flush()
            output.close()
        }
        catch (e: IOException)
        {
            log("Write Error ${e.message}")
        }
    }
}

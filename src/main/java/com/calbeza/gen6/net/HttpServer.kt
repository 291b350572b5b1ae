package com.calbeza.gen6.net

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import com.calbeza.gen6.reporting.log
import java.io.IOException
import java.net.BindException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketException
import java.util.concurrent.Executors

class HttpServer
{
    private var serverSocket: ServerSocket? = null

    private var running = true
    private var port = 4365

    var handler: ((HttpMessage, ReplyWriter) -> Unit)? = null

    companion object
    {
        // The executors live in the companion object, so every HttpServer instance shares the one
        // listener thread and the 20 handler threads.
        private val listenExecutor: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
        private var handlerExecutor: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(20).asCoroutineDispatcher()
    }

    private fun listenOnPort(selectedPort: (Int) -> Unit)
    {
        val server = ServerSocket()

        try
        {
            server.bind(InetSocketAddress("127.0.0.1", port), 50)
        }
        catch (e: BindException)
        {
            // Retry with an ephemeral port chosen by the system
            log("Failed to bind to port $port, assigining port to 0")
            // The zero port stays in the field, so later rebinds from start's loop also use an
            // ephemeral port.
            port = 0
            listenOnPort(selectedPort)
            return
        }

        serverSocket = server

        selectedPort.invoke(server.localPort)

        log("Server listening on port ${server.localPort}")

        while (running && !server.isClosed)
        {
            try
            {
                val socket = server.accept()

                if (socket.isClosed)
                {
                    break
                }

                socket.keepAlive = true

                val connection = HttpConnectionHandler(this, socket)

                handlerExecutor.executor.execute { connection.handle() }
            }
            catch (e: IOException)
            {
                log("HTTP Listen And Server Error - ${e.message} --> ${e.cause}")
            }
        }
    }

    fun start(selectedPort: (Int) -> Unit)
    {
        running = true
        listenExecutor.executor.execute {
            while (running)
            {
                // listenOnPort returns once its socket closes; while running is still true, the
                // server binds again and reports the new port.
                listenOnPort { port -> selectedPort(port) }
            }
        }
    }

    fun stop()
    {
        running = false
        handlerExecutor.executor.execute {
            try
            {
                serverSocket?.close()
                serverSocket = null
            }
            catch (e: SocketException)
            {
                log("HTTP shutdown error - ${e.message} --> ${e.cause}")
            }
        }
    }
}

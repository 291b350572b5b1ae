// Stand-in for the geo-compliance service wrapper (its class and the service's SDK are not in the tree).
package com.calbeza.geoservicesmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.Closeable
import java.net.URL

/**
 * Runs the geo-compliance checks for one logged-in session on the site at [domain]. The service
 * starts on the main thread once the helper is built; the only check made here is the device
 * check (isEmulator), which counts as tampering. pause stops reporting until resume starts the
 * service again, and close stops it for good.
 */
class GeoServicesHelper(
    private val domain: URL,
    private val listener: GeoServicesListener,
    private val token: String?,
    context: Context
) : Closeable {

    private val handler = Handler(context.mainLooper ?: Looper.getMainLooper())

    private var running = false
    private var closed = false

    init {
        handler.post(DispatchRunnable(this, 0))
    }

    fun pause() {
        if (!running) return
        running = false
        listener.onServiceStopped()
    }

    fun resume() {
        if (running || closed) return
        handler.post(DispatchRunnable(this, 0))
    }

    override fun close() {
        if (closed) return
        closed = true
        handler.removeCallbacksAndMessages(null)
        if (running) {
            running = false
            listener.onServiceStopped()
        }
    }

    companion object {
        @JvmStatic
        fun start(helper: GeoServicesHelper) {
            if (helper.running || helper.closed) return
            helper.running = true
            helper.listener.onServiceStarting()
            if (isEmulator()) {
                helper.listener.onTamperingDetected()
            } else {
                helper.listener.onServiceStarted()
            }
        }
    }
}

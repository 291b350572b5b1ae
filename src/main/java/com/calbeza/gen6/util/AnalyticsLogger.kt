/*
 * Collects analytics events in memory and sends them to the analytics log endpoint in batches,
 * driven by a repeating ten-second timer. log() turns an event name and bundle into a parameter
 * map and then either holds it as a queued request or, when logging is enabled, serializes it with
 * device and user fields into a pending JSON payload. processLogQueue moves held requests into the
 * pending list. Every change to the pending and queued lists runs in a coroutine on the IO scope
 * under one shared mutex, and the timer flush takes the same lock. A flush posts a snapshot of the
 * pending list, and the success callback trims only that many entries from the front.
 */
package com.calbeza.gen6.util

import android.os.Build
import android.os.Bundle
import android.util.Log
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.UserAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logfields.LogFieldFactory
import logging.DateFormatter
import network.ErrorReporter.send
import timing.ResultData
import java.util.Date

class AnalyticsLogger private constructor(private val appVersion: String, private val buildVersion: String) : Logger2 {
    companion object {
        @Volatile
        private var instance: AnalyticsLogger? = null

        /**
         * Double-checked locking on the volatile field creates at most one instance; once it
         * exists, the version arguments of later calls are ignored.
         */
        fun getInstance(appVersion: String, buildVersion: String): AnalyticsLogger {
            return instance ?: synchronized(this) {
                instance ?: AnalyticsLogger(appVersion, buildVersion).also { instance = it }
            }
        }
    }
    /**
     * When false, log() holds events in queuedEntries; when true, they go straight to pendingLogs.
     */
    private var deferred = false

    private val mutex = Mutex()
    private val pendingLogs = mutableListOf<String>()
    private val queuedEntries = mutableListOf<AnalyticsLogRequest>()
    private val eventLogs = mutableListOf<String>()

    /**
     * Stops a second send from starting while one is outstanding; both network callbacks reset it.
     */
    private var isFlushing: Boolean = false
    /**
     * Size of the snapshot currently being sent, so that success removes exactly those entries.
     */
    private var sentCount: Int = 0

    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    init {
        deferred = true
        startLoggingTimer()
    }

    // Flushes the pending logs every 10 seconds
    private fun startLoggingTimer() {
        val timer = CountdownTimer(10.0f, true)
        timer.onTick = this::onTimerTick
        timer.start()
    }

    private fun onTimerTick(result: ResultData){
        // Launching a coroutine means the tick never waits on the mutex itself; the flush runs on
        // the IO dispatcher while holding the lock.
        scope.launch {
            mutex.withLock {
                flushLogs()
            }
        }
    }

    // ---- Add log entries ----
    private fun addEventLog(parameters: Map<String, String>){
        eventLogs.add("Event: $parameters")
    }

    private fun addPendingLog(parameters: Map<String, String>) {
        pendingLogs.add(buildPayload(parameters))
    }

    private fun addQueuedEntry(parameters: Map<String, String>){
        queuedEntries.add(AnalyticsLogRequest(parameters))
    }

    // ---- Timer tick to flush logs ----
    private fun flushLogs() {
        // The copy fixes the batch, so logs added while the request is in flight are not counted
        // as sent.
        val logsToSend = pendingLogs.toList()
        Log.i("AnalyticsLogger", "flushLogs (${logsToSend.size} logs)")

        if (logsToSend.isNotEmpty() && !isFlushing) {
            isFlushing = true
            sentCount = logsToSend.size
            // Entries are joined with bare commas, so two payloads {a} and {b} become {a},{b},
            // with no surrounding brackets.
            val payload = logsToSend.joinToString(",")
            val requestOptions = HttpLoader.RequestOptions().apply {
                contentType = HttpLoader.ContentType.TEXT_PLAIN
                method = HttpLoader.HttpMethod.POST
                data = payload
                ignoreHTTPErrors = true
            }

            send(GlobalState.getBaseUrl(), "/analyticsapi/log", networkClient, requestOptions)
            networkClient.bytesCallback = this::handleLogsSent
            networkClient.errorMessageCallback = this::handleLogsFailed
        }
    }

    private fun handleLogsSent(data: ByteArray) {
        // The count is read before the coroutine is launched, so the trim uses the size of the
        // batch that was sent.
        val count = sentCount
        isFlushing = false
        scope.launch {
            // Sent logs are removed only after a successful send.
            mutex.withLock {
                // With sentCount 3 and five pending entries, the first three are removed and two
                // remain; minOf keeps the range valid if the list has become shorter.
                pendingLogs.subList(0, minOf(count, pendingLogs.size)).clear()
            }
        }
        Log.i("AnalyticsLogger", "Logs sent successfully")
    }

    private fun handleLogsFailed(responseCode: String) {
        // Pending logs are left in place on failure, so the next tick sends them again along with
        // any newer ones.
        isFlushing = false
        Log.e("AnalyticsLogger", "Failed with response code: $responseCode")
    }

    private fun buildPayload(parameters: Map<String, String>): String {
        // Falls back to the codename when the release string is null, giving a value such as
        // "Android 14 SDK 34".
        val deviceOS = "Android ${Build.VERSION.RELEASE ?: Build.VERSION.CODENAME} SDK ${Build.VERSION.SDK_INT}"
        val deviceModel = "${Build.MANUFACTURER} - ${Build.MODEL}"

        // The event's own parameters are nested as a map under "parameters", beside the device and
        // user context fields.
        val fields = mapOf(
            "parameters" to parameters,
            "version" to appVersion,
            "buildversion" to buildVersion,
            "os" to deviceOS,
            "devicemodel" to deviceModel,
            "apptype" to "Native Android",
            "countrycode" to GlobalState.user.countryCode,
            "language" to GlobalState.user.language,
            "platformid" to GlobalState.user.platformId,
            "termtype" to "androidterm",
            "timestamp" to getTimestamp(),
            "timezone" to "UTC",
            "useragent" to UserAgent.userAgent
        )

        return JsonUtil.toJson(fields)
    }

    private fun getTimestamp(): String {
        val formatter = DateFormatter
        return formatter.formatUtc(Date())
    }

    private fun createNetworkClient(): HttpLoader{
        return HttpLoader()
    }

    // ---- Move queued entries to the pending logs; later events skip the queue ----
    override fun processLogQueue() {
        // Set before the drain so that log() calls arriving from now on skip the queue.
        deferred = true
        if (queuedEntries.isNotEmpty()) {
            scope.launch {
                mutex.withLock {
                    queuedEntries.forEach { entry ->
                        if(isLoggingEnabled()){
                            addPendingLog(entry.parameters)
                        }
                    }
                    queuedEntries.clear()
                }
            }
        }
    }
    private val networkClient by lazy { createNetworkClient() }

    private fun isLoggingEnabled(): Boolean {
        // A log level of "-1" disables sending; a null session or a missing key gives null, which
        // counts as enabled.
        val logLevel = GlobalState.session?.get(ConfigKey.LogLevel)
        return logLevel != "-1"
    }
    // ---- Log an event into analytics queue ----
    override fun log(eventName: String, parameters: Bundle?) {
        // A null bundle is replaced by an empty one, and the event name is always stored under
        // content_type.
        val params = (parameters ?: Bundle()).apply {
            putString("content_type", eventName)
        }

        // The whole bundle is turned into one string and stored as a single "event" field.
        val paramMap = LogFieldFactory.create("event", params.toString())

        if (!deferred) {
            scope.launch {
                mutex.withLock {
                    addQueuedEntry(paramMap)
                }
            }
        } else {
            // When logging is disabled the event is not sent, but it is still recorded in
            // eventLogs below.
            if(isLoggingEnabled()){
                scope.launch {
                    mutex.withLock {
                        addPendingLog(paramMap)
                    }
                }
            }
        }

        addEventLog(paramMap)
    }

    override fun getEventLogs(): List<String>? {
        // Returns null instead of an empty list; otherwise it returns the backing list itself.
        return eventLogs.takeIf { it.isNotEmpty() }
    }
}

/*
 * Implements the logging protocol as one shared instance that writes every message to the Android
 * console, keeps ERROR/FATAL and grouped INFO records in memory for reading back, and turns
 * messages that pass shouldLog into JSON error payloads for a server. Until processLogQueue is
 * called, log parks requests in pendingEntries; after that, log serializes them straight into
 * pendingErrors. A timer started at construction runs flushLogs on the IO scope, which posts a
 * snapshot of pendingErrors and removes it only when the post succeeds. sendMutex guards both
 * queues, and isFlushing stops overlapping flushes.
 */
package com.calbeza.gen6.util

import android.os.Build
import android.util.Log
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.UserAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.DateFormatter
import logging.LogRecord as LogEntry
import logging.EntryType as LogGroup
import logging.LogLevel
import logging.Logger as LoggerProtocol
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from getOrCreate.
 */
class Logger private constructor(private val appVersion: String, private val buildVersion: String) : LoggerProtocol {
    
    companion object {
        @Volatile
        private var instance: Logger? = null
     
        /**
         * Double-checked locking on the volatile field means the first caller's appVersion and
         * buildVersion are kept, and arguments from later calls are ignored.
         */
        fun getOrCreate(appVersion: String, buildVersion: String): Logger {
            return instance ?: synchronized(this) {
                instance ?: Logger(appVersion, buildVersion).also { instance = it }
            }
        }
    }
    
    @Volatile
    private var isReady = false
    @Volatile
    private var isFlushing = false
    private val sendMutex = Mutex()
    /**
     * JSON payloads waiting to be posted, in the order they were added; read and trimmed only
     * under sendMutex.
     */
    private val pendingErrors = mutableListOf<String>()
    /**
     * Requests captured before processLogQueue, kept raw so shouldLog is applied when they are
     * replayed rather than when they arrived.
     */
    private val pendingEntries = mutableListOf<LogRequest>()
    private val groupedMessages = mutableMapOf<LogGroup, MutableList<String>>()
    private val errorMessages = mutableListOf<String>()
    /**
     * A synchronized list, but getRecords still locks on it because copying iterates over the
     * list.
     */
    private val logEntries = Collections.synchronizedList(mutableListOf<LogEntry>())
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Threshold for shouldLog, which compares ordinals; setLevel replaces it without a lock.
     */
    private var logLevel = LogLevel.ERROR
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(40, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .addInterceptor(UserAgentInterceptor())
        .build()
        
    /**
     * For example, release 14 on SDK 34 gives "Android 14 SDK 34"; when RELEASE is null, the
     * codename is used instead.
     */
    private val osVersion = "Android ${Build.VERSION.RELEASE ?: Build.VERSION.CODENAME} SDK ${Build.VERSION.SDK_INT}"
    private val deviceModel = "${Build.MANUFACTURER} - ${Build.MODEL}"
    
    init {
        scheduleFlush()
    }
    
    /**
     * Each time the timer's onFinished fires, a new coroutine runs flushLogs, so ticks can overlap
     * with a flush that is still in progress.
     */
    private fun scheduleFlush() {
        val flushTimer = CountdownTimer(10f, true)
        
        flushTimer.onFinished = {
            scope.launch {
                flushLogs()
            }
        }
        
        flushTimer.start()
    }
    
    private suspend fun flushLogs() {
        // The batch is a copy taken under the lock. isFlushing is set only for a non-empty batch,
        // so an empty tick leaves the flag false.
        val logsToSend = sendMutex.withLock {
            if (isFlushing) emptyList<String>() else pendingErrors.toList().also { isFlushing = it.isNotEmpty() }
        }
        
        Log.i("Logger", "flushLogs (${logsToSend.size} logs)")
        // isFlushing keeps timer ticks that overlap from sending the same batch twice. An empty
        // batch, or one taken while another flush is running, makes no request.
        if (logsToSend.isEmpty()) return
        
        // Payloads are already JSON objects, so two of them become {"errors":[{...},{...}]}.
        val joinedLogs = logsToSend.joinToString(",")
        val requestBody = "{\"errors\":[$joinedLogs]}".toRequestBody()
        
        val request = Request.Builder()
            .url("${GlobalState.getBaseUrl()}/api/1/clienterrors/android")
            .post(requestBody)
            .header("User-Agent", UserAgent.agent)
            .header("Content-Type", "text/json")
            .build()
        
        try {
            Log.e("Logger", "logsToSend: {\"errors\":[$joinedLogs]}")
            val response = httpClient.newCall(request).execute()
            // Only the status is read, so the connection is released right away
            response.close()
            
            if (response.isSuccessful) {
                sendMutex.withLock {
                    // Only as many items as were sent are removed from the front. Payloads
                    // appended during the request stay queued for the next tick.
                    pendingErrors.subList(0, logsToSend.size).clear()
                    isFlushing = false
                }
                Log.e("Logger", "Logs sent successfully")
            } else {
                // On a failed status the batch stays in pendingErrors and is sent again on a later
                // tick.
                isFlushing = false
                Log.e("Logger", "Failed with response code: ${response.code}")
            }
        } catch (e: IOException) {
            isFlushing = false
            Log.e("Logger", "Failed to send logs, retrying...", e)
        }
    }
    
    /**
     * Picks the first frame outside the logger, thread and VM classes that is not a $default
     * bridge, and formats it as "File.kt:method:line", with a non-positive line shown as 0. Any
     * exception leaves the "Unknown:Unknown:0" placeholder.
     */
    private fun getCallSite(stackTrace: List<StackTraceElement>): String {
        var callSite = "Unknown:Unknown:0"
        try {
            // Get the actual caller (not the logger internal methods)
            val caller = stackTrace.firstOrNull { element ->
                !element.className.equals("com.calbeza.gen6.util.Logger") &&
                !element.className.equals("com.calbeza.core.domain.logger.LoggerProtocol") &&
                !element.methodName.endsWith("\$default") &&
                !element.className.equals("java.lang.Thread") &&
                !element.className.equals("dalvik.system.VMStack")
            }
            
            if (caller != null) {
                val lineNumber = if (caller.lineNumber > 0) caller.lineNumber else 0
                callSite = "${caller.fileName ?: "Unknown"}:${caller.methodName ?: "Unknown"}:$lineNumber"
            }
        } catch (e: Exception) {
            // Falls back to the unknown call site
        }
        return callSite
    }
    
    /**
     * Marks the logger ready first, so that log calls which take the lock afterwards skip the
     * queue. Queued requests are then filtered by shouldLog and serialized in their original
     * order; their group is not used.
     */
    override fun processLogQueue() {
        isReady = true
        if (pendingEntries.isNotEmpty()) {
            scope.launch {
                sendMutex.withLock {
                    pendingEntries.forEach { request ->
                        if (shouldLog(request.level)) {
                            addErrorEntry(request.message, request.level, request.metaData, request.errorType, request.stackTrace)
                        }
                    }
                    pendingEntries.clear()
                }
            }
        }
    }
    
    override fun getRecords(): List<LogEntry> {
        return synchronized(logEntries) {
            logEntries.toList()
        }
    }
    
    /**
     * Returns a copy, or null for a group that has never recorded an INFO message.
     */
    override fun getLogsForGroup(group: LogGroup): List<String>? {
        return synchronized(groupedMessages) { groupedMessages[group]?.toList() }
    }
    
    override fun setLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }
    
    override fun log(
        message: String,
        level: LogLevel,
        metaData: Map<String, String>,
        errorType: String,
        stackTrace: Array<StackTraceElement>?,
        group: LogGroup?,
        throwable: Throwable?
    ) {
        var newStackTrace: List<StackTraceElement>? = null
        // For ERROR and FATAL without a throwable, a new Throwable created here supplies the
        // current stack. Its trace is printed to stderr in either case.
        if (level == LogLevel.ERROR || level == LogLevel.FATAL) {
            // Create throwable if not provided
            val exception = throwable ?: Throwable()
            
            // Print the stack trace
            exception.printStackTrace()
            
            // Get the stack trace
            newStackTrace = exception.stackTrace.toList()
        }
        
        // A provided stack trace takes precedence
        stackTrace?.let {
            // A supplied trace also applies to WARN and lower levels, but buildErrorPayload
            // ignores traces for those levels.
            newStackTrace = it.toList()
        }
        
        val formattedMessage = when (level) {
            LogLevel.FATAL -> "[FATAL] $message"
            LogLevel.ERROR -> "[ERROR] $message"
            LogLevel.WARN -> "[WARN] $message"
            LogLevel.INFO -> "[INFO] $message"
            LogLevel.VERBOSE -> "[VERBOSE] $message"
        }
        
        // Console output ignores shouldLog and readiness, and the placeholder call site means no
        // call-site suffix is added.
        logToConsole(formattedMessage, level, group, metaData, "Unknown:Unknown:0", throwable)
        
        if (!isReady) {
            scope.launch {
                sendMutex.withLock {
                    // isReady is checked again under the lock, because processLogQueue may have
                    // drained the queue between the outer check and this point.
                    if (!isReady) {
                        addQueuedEntry(formattedMessage, level, metaData, errorType, newStackTrace, group)
                    } else if (shouldLog(level)) {
                        addErrorEntry(formattedMessage, level, metaData, errorType, newStackTrace)
                    }
                }
            }
        } else if (shouldLog(level)) {
            scope.launch {
                sendMutex.withLock {
                    addErrorEntry(formattedMessage, level, metaData, errorType, newStackTrace)
                }
                
                // A fatal error with a throwable sends the pending logs and ends the process
                if (level == LogLevel.FATAL && throwable != null) {
                    // Waiting for any running flush first keeps isFlushing from turning this flush
                    // into a no-op. The process exits with status 0 after the attempt, whether or
                    // not the post succeeded.
                    while (isFlushing) yield()
                    flushLogs()
                    while (isFlushing) yield()
                    System.exit(0)
                }
            }
        }
        
        // In-memory recording ignores shouldLog. INFO messages are kept only when a group is
        // given.
        when (level) {
            LogLevel.FATAL, LogLevel.ERROR -> recordErrorEntry(formattedMessage, metaData, "Unknown:Unknown:0")
            LogLevel.INFO -> group?.let { recordInfo(formattedMessage, it, metaData, "Unknown:Unknown:0") }
            else -> { /* VERBOSE and WARN are not recorded in memory */ }
        }
    }

    private fun logToConsole(message: String, level: LogLevel, group: LogGroup?, 
            metaData: Map<String, String>, callSite: String, throwable: Throwable?) {
        val groupSuffix = group?.let { " [${it.name}]" } ?: ""
        // For example, metaData {id=7, step=load} with group X gives "[INFO] msg [X] {id: 7, step:
        // load}".
        val metaDataSuffix = if (metaData.isNotEmpty()) " {${metaData.entries.joinToString(", ") { "${it.key}: ${it.value}" }}}" else ""
        val callSiteSuffix = if (callSite != "Unknown:Unknown:0") " ($callSite)" else ""
        val fullMessage = "$message$groupSuffix$metaDataSuffix$callSiteSuffix"
        
        when (level) {
            // Only FATAL passes the throwable to logcat; for ERROR the trace was already printed
            // in log.
            LogLevel.FATAL -> Log.e("Logger", fullMessage, throwable)
            LogLevel.ERROR -> Log.e("Logger", fullMessage)
            LogLevel.WARN -> Log.w("Logger", fullMessage)
            LogLevel.INFO, LogLevel.VERBOSE -> Log.i("Logger", fullMessage)
        }
    }
    
    private fun shouldLog(level: LogLevel): Boolean {
        // A configured log level of -1 disables logging
        val config = GlobalState.session
        // When the session config sets the log level to "-1", nothing is queued for upload,
        // whatever the current threshold.
        if (config != null) {
            val configuredLogLevel = config.getConfigValue(ConfigKey.LogLevel)
            if (configuredLogLevel == "-1") {
                return false
            }
        }
        
        // Check level using ordinal
        return level.ordinal <= logLevel.ordinal
    }
    
    private fun addQueuedEntry(
            message: String,
            level: LogLevel,
            metaData: Map<String, String>,
            errorType: String,
            stackTrace: List<StackTraceElement>?,
            group: LogGroup?
    ) {
        pendingEntries.add(LogRequest(message, level, metaData, errorType, stackTrace, group))
    }
    
    private fun addErrorEntry(
            message: String,
            level: LogLevel,
            metaData: Map<String, String>,
            errorType: String,
            stackTrace: List<StackTraceElement>?
    ) {
        val jsonError = buildErrorPayload(message, level, metaData, errorType, stackTrace)
        pendingErrors.add(jsonError)
    }
    
    private fun buildErrorPayload(
            message: String,
            level: LogLevel,
            metaData: Map<String, String>,
            errorType: String,
            stackTrace: List<StackTraceElement>?
    ): String {
        val fileName: String
        val lineNumber: String
        val functionName: String
        
        // The first two frames are skipped. With four frames, file and line come from the third,
        // and functionName becomes "Class3.method3 - Class4.method4 - ". With fewer than three
        // frames, file and line are "Unknown" and functionName is empty.
        if (level == LogLevel.ERROR || level == LogLevel.FATAL) {
            val filteredStackTrace = stackTrace?.toList()
            // The third element is taken as the caller
            val callerElement = filteredStackTrace?.getOrNull(2)
            
            fileName = callerElement?.fileName ?: "Unknown"
            lineNumber = callerElement?.lineNumber?.toString() ?: "Unknown"
            
            functionName = filteredStackTrace?.mapIndexedNotNull { index, element ->
                // Skip the first two elements
                if (index == 0 || index == 1) return@mapIndexedNotNull null
                "${element.className}.${element.methodName ?: "Unknown"} - "
            }?.joinToString("") ?: ""
        } else {
            fileName = "Unknown"
            lineNumber = "Unknown"
            functionName = ""
        }
        
        // Uses the default ", " separator, so {a=1, b=2} becomes "a: 1, b: 2".
        val metaDataString = metaData.entries.joinToString { "${it.key}: ${it.value}" }
        val errorMap = mapOf(
            "message" to message,
            "level" to level.name,
            "metadata" to metaDataString,
            "errortype" to errorType,
            "version" to appVersion,
            "buildversion" to buildVersion,
            "os" to osVersion,
            "devicemodel" to deviceModel,
            "apptype" to "Native Android",
            "filename" to fileName,
            "linenumber" to lineNumber,
            "functionname" to functionName,
            "countrycode" to GlobalState.user.countryCode,
            "language" to GlobalState.user.language,
            "platformid" to GlobalState.user.platformId,
            "termtype" to "androidterm",
            "timestamp" to DateFormatter.formatUtc(Date()),
            "timezone" to "UTC",
            "uqid" to (UserPreferences.getStringPref(PreferenceKey.UQID)?.uppercase() ?: ""),
            "useragent" to UserAgent.agent
        )
        
        // Each call returns one JSON object string, and flushLogs joins these into its array.
        return JsonUtil.toJson(errorMap)
    }
    
    /**
     * The level comes from the prefix that log added. The stored record drops that prefix, while
     * the errorMessages line keeps it behind a UTC timestamp.
     */
    private fun recordErrorEntry(message: String, metaData: Map<String, String>, callSite: String) {
        val timestamp = Date()
        logEntries.add(LogEntry(
            timestamp,
            if (message.contains("[FATAL]")) LogLevel.FATAL else LogLevel.ERROR,
            null,
            callSite,
            message.removePrefix("[ERROR] ").removePrefix("[FATAL] "),
            metaData
        ))
        synchronized(errorMessages) { errorMessages.add("${DateFormatter.formatUtc(timestamp)}: $message") }
    }

    private fun recordInfo(message: String, group: LogGroup, metaData: Map<String, String>, callSite: String) {
        val timestamp = Date()
        logEntries.add(LogEntry(
            timestamp,
            LogLevel.INFO,
            group,
            callSite,
            message.removePrefix("[INFO] "),
            metaData
        ))
        // Each group gets its own list, created on its first message.
        synchronized(groupedMessages) {
            groupedMessages.getOrPut(group) { mutableListOf() }
                .add("${DateFormatter.formatUtc(timestamp)}: $message")
        }
    }
    
    override fun getLogsForLevel(logLevel: LogLevel): List<String>? {
        return when (logLevel) {
            // Returns null rather than an empty list when nothing is stored. INFO lines are
            // concatenated group by group, in the order the groups first appeared in the map.
            LogLevel.ERROR -> synchronized(errorMessages) { if (errorMessages.isEmpty()) null else errorMessages.toList() }
            LogLevel.INFO -> {
                val infoMessages = synchronized(groupedMessages) { groupedMessages.values.flatten() }
                if (infoMessages.isEmpty()) null else infoMessages
            }
            LogLevel.VERBOSE, LogLevel.WARN -> null // These levels are not stored
            else -> null
        }
    }
    
    /**
     * Maps the numeric config strings to levels. FATAL has no code, and any other string,
     * including "-1", gives null.
     */
    override fun parseLevel(logLevelString: String): LogLevel? {
        return when(logLevelString) {
            "1" -> LogLevel.ERROR
            "2" -> LogLevel.WARN 
            "3" -> LogLevel.INFO
            "4" -> LogLevel.VERBOSE
            else -> null
        }
    }
}

/*
 * Reports two kinds of failure data. logAnrExitInfo reads the app's exit records from
 * ActivityManager. If the record it checks is an ANR, it builds a text report with memory figures,
 * an optional process state summary and a trimmed main-thread stack, and sends it to
 * GlobalState.logger. uploadCrashLog posts the text of a crash log file from internal storage and
 * then deletes the file. Only the upload uses the shared, lazily created HttpLoader.
 */
package com.calbeza.gen6.util

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.reporting.ProcessStateReporter
import logging.LogLevel
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class CrashReporter {

    companion object {
        /**
         * Created on the first upload and reused by every later call.
         */
        private val clientLazy = lazy { HttpLoader() }
        private val client: HttpLoader
            get() = clientLazy.value

        @Throws(IOException::class)
        fun logAnrExitInfo(context: Context) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return
            // Passing 0 for pid and maxNum asks for records of every process, with no limit on how
            // many.
            val anrReasons = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0) ?: return

            // Only the first record with the app's own process name is examined; if it is not an
            // ANR, nothing is logged, even when other records are.
            val exitInfo = anrReasons.find { it.processName == context.packageName }
            if (exitInfo == null || exitInfo.reason != ApplicationExitInfo.REASON_ANR) {
                return
            }

            var info = "ANR Meta Data:"
            info += "\nTimestamp: ${exitInfo.timestamp}"
            info += "\nDescription: ${exitInfo.description}"
            info += "\nPSS: ${exitInfo.pss}"
            info += "\nRSS: ${exitInfo.rss}\n"

            val processStateSummary = exitInfo.processStateSummary
            if (processStateSummary != null) {
                val state = ProcessStateReporter.buildReport(processStateSummary)
                info += "\n$state"
            }

            exitInfo.traceInputStream?.let { inputStream ->
                var dumpOutput = false
                // Counts main-thread lines seen so far, both skipped and kept, and caps the scan.
                var linesToSkip = 0

                val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                var line: String?

                try {
                    val threadDump = StringBuilder()
                    // Collects lines of the main thread's stack, leaving out its first six lines
                    do {
                        line = reader.readLine()
                        // Reading stops at end of stream or after 20 counted lines, so at most 14
                        // lines (counts 6 to 19) reach the dump.
                        if (line == null || linesToSkip >= 20) {
                            break
                        }

                        if (!dumpOutput && line.contains("main")) {
                            dumpOutput = true
                        }

                        // A blank line ends capture and is itself neither counted nor kept.
                        if (dumpOutput && line.trim().isEmpty()) {
                            dumpOutput = false
                        }

                        if (dumpOutput) {
                            if (linesToSkip > 5) {
                                threadDump.appendLine(line)
                            }
                            linesToSkip++
                        }
                    } while (true)

                    info += "\nThread Dump: \n$threadDump\n-------- Thread Dump End --------\n"
                } finally {
                    reader.close()
                }
            }

            GlobalState.logger.log(
                message = "ANDROID ANR LOGGED",
                level = LogLevel.ERROR,
                metaData = mapOf("ANR Info" to info)
            )
        }

        fun uploadCrashLog(context: Context) {
            try {
                val file = File(context.filesDir, CRASH_LOG_FILE_NAME)
                if (file.exists()) {
                    val inputStream = file.inputStream()
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    var line: String?
                    val crashLog = StringBuilder()
                    // appendLine adds a newline after each line, so a file holding one empty line
                    // still gives a non-empty string.
                    while (reader.readLine().also { line = it } != null) {
                        crashLog.appendLine(line)
                    }
                    reader.close()
                    val crashLogString = crashLog.toString()
                    // A file with no content at all is neither sent nor deleted.
                    if (crashLogString.isEmpty()) {
                        return
                    }

                    val postRequestOptions = HttpLoader.RequestOptions().apply {
                        contentType = HttpLoader.ContentType.TEXT_PLAIN
                        method = HttpLoader.HttpMethod.POST
                        data = crashLogString
                        ignoreHTTPErrors = true
                    }
                    client.executeRequest("${GlobalState.getBaseUrl()}/api/1/clienterrors/android/appcrash", postRequestOptions)
                    // Reached only if executeRequest returns; any exception is swallowed by the
                    // catch below, which leaves the file in place for a later call.
                    file.delete()
                }
            } catch (e: Exception) { }
        }

        const val CRASH_LOG_FILE_NAME = "crash_log.txt"
    }

}

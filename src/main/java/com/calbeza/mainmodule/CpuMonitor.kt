/*
 * Estimates this process's CPU usage by running top once and reading the row that contains the
 * current PID. Errors are logged at INFO level rather than thrown, so the result is the last value
 * parsed, or 0.
 */
package com.calbeza.mainmodule

import android.os.Process
import com.calbeza.gen6.data.GlobalState
import logging.LogLevel
import java.io.BufferedReader
import java.io.InputStreamReader

object CpuMonitor {

    fun getCpuUsage(): Float {
        var usage = 0.0f
        return try {
            val process = ProcessBuilder("/system/bin/top", "-n", "1").start()
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                for (line in reader.lineSequence()) {
                    // The match is by substring, and each matching line overwrites usage, so the
                    // last matching row decides the result.
                    if (line.contains(Process.myPid().toString())) {
                        // The ninth whitespace-separated column of this process's row is taken as its usage
                        usage = line.trim().split("\\s+".toRegex())[8].toFloat()
                    }
                }
            }
            try {
                // Waiting after the output is read lets top exit; an interrupt is only logged, and
                // the parsed value is still returned.
                process.waitFor()
            } catch (interruptedException: InterruptedException) {
                GlobalState.logger.log("Current subprocess got interrupted during its waiting state, CPU measurement waiting process failed", LogLevel.INFO, mapOf(Pair("Error", interruptedException.message ?: "")), stackTrace = interruptedException.stackTrace)
            }
            usage
        } catch (exception: Exception) {
            GlobalState.logger.log("Unable to measure CPU usage", LogLevel.INFO, mapOf(Pair("Error", exception.message ?: "")), stackTrace = exception.stackTrace)
            usage
        }
    }
}

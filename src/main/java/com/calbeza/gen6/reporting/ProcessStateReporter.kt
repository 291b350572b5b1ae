/*
 * Keeps a small byte array describing app state and pushes it to ActivityManager as the process
 * state summary whenever a byte changes. The companion owns a single instance, which initialize
 * creates only on Android R or newer. Before that, and on older versions, every setter returns
 * without effect. Each StateIndex ordinal is a byte offset, and buildReport turns such an array
 * back into text.
 */
package com.calbeza.gen6.reporting

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.ProcessStateReporter.Companion.StateIndex
import logging.LogLevel

class ProcessStateReporter(context: Context) {
    companion object {
        private var instance: ProcessStateReporter? = null
        fun initialize(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return
            }
            if (instance == null) {
                instance = ProcessStateReporter(context)
            }
        }


        fun buildReport(data: ByteArray): String {
            var report = "ANR Logger report: \n"
            // An array shorter than the four indexed bytes produces only the header and footer;
            // for bytes 1, 0, 3, 0 the body reads IsLoggedIn: 1, IsBackgrounded: 0, CurrentTab: 3,
            // HasUsedBackButton: 0, one per line.
            if (data.size >= StateIndex.entries.size) {
                StateIndex.entries.forEach {
                    val value = data[it.ordinal]
                    report += "$it: $value\n"
                }
            }

            report += "----- End of ANR State Report ----\n"
            return report
        }

        fun setCurrentTab(tab: Int) {
            val loggerInstance = instance ?: return
            // The tab is stored as one byte that keeps only the low 8 bits, so 300 is written as
            // 44.
            loggerInstance.writeInt(StateIndex.CurrentTab, tab)
        }

        fun setHasUsedBackButton(usedBackButton: Boolean) {
            val loggerInstance = instance ?: return
            loggerInstance.writeBoolean(StateIndex.HasUsedBackButton, usedBackButton)
        }

        fun setBackgrounded(backgrounded: Boolean) {
            val loggerInstance = instance ?: return
            loggerInstance.writeBoolean(StateIndex.IsBackgrounded, backgrounded)
        }

        fun setLoggedIn(loggedIn: Boolean) {
            val loggerInstance = instance ?: return
            loggerInstance.writeBoolean(StateIndex.IsLoggedIn, loggedIn)
        }

        /**
         * Ordinals double as byte offsets, so reordering or inserting entries changes how stored
         * summaries are decoded.
         */
        enum class StateIndex {
            IsLoggedIn,
            IsBackgrounded,
            CurrentTab,
            HasUsedBackButton
        }
    }

    private val activityManager: ActivityManager?
    private var flushCount = 0
    private val processState: ByteArray = ByteArray(128)

    init {
        activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    }

    private fun flushSummary() {
        try {
            // The whole array is sent on every flush; flushCount counts successful sends and is
            // logged when the platform call throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activityManager?.setProcessStateSummary(processState)
                flushCount++
            }
        } catch (e: RuntimeException) {
            val fields = mapOf(
                "Error" to e.message + " -> " + e.cause,
                "Flush count" to flushCount.toString()
            )
            GlobalState.AppLogger.logger.log(
                "Error saving process state summary",
                LogLevel.ERROR,
                fields
            )
        }
    }

    private fun writeByte(flag: StateIndex, value: Byte) {
        if (flag.ordinal >= processState.size) {
            return
        }

        // Unchanged values return early, so repeated setter calls do not trigger a flush.
        if (processState[flag.ordinal] == value) {
            return
        }

        processState[flag.ordinal] = value
        flushSummary()
    }

    private fun writeChar(flag: StateIndex, value: Char) {
        writeByte(flag, value.code.toByte())
    }

    private fun writeInt(flag: StateIndex, value: Int) {
        writeByte(flag, value.toByte())
    }

    private fun writeBoolean(flag: StateIndex, value: Boolean) {
        writeByte(flag, (if (value) 1 else 0).toByte())
    }
}

package com.calbeza.gen6.ui

import android.os.Trace

/**
 * Marks a piece of work as a named section of the system trace ("<class>.<name>"), so it shows up
 * in a performance capture. The block runs once either way.
 */
object PerformanceTrace {
    fun measure(owner: Any, name: String, block: () -> Unit) {
        // The system refuses section names longer than 127 characters.
        Trace.beginSection("${owner.javaClass.simpleName}.$name".take(127))
        try {
            block()
        } finally {
            Trace.endSection()
        }
    }
}

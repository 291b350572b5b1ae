/*
 * Contract for event loggers: log, release held queue, read recorded events.
 */
package com.calbeza.gen6.util

import android.os.Bundle

interface Logger2 {
    fun processLogQueue()
    fun log(eventName: String, parameters: Bundle?)
    fun getEventLogs(): List<String>?
}

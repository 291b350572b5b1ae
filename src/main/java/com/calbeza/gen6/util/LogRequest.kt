package com.calbeza.gen6.util

import logging.EntryType
import logging.LogLevel

/**
 * Model class representing a logging request.
 *
 * @property message The message provided by the caller
 * @property level The level of the entry (e.g., ERROR, INFO)
 * @property errorType The type of the error
 * @property metaData A Map containing any additional details
 * @property stackTrace A list of the stack trace elements
 */
data class LogRequest(
    val message: String,
    val level: LogLevel,
    val metaData: Map<String, String>,
    val errorType: String,
    val stackTrace: List<StackTraceElement>?,
    val group: EntryType?,
)

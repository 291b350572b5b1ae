/*
 * Keeps one in-memory, process-wide list of error strings, each prefixed with the formatted time
 * at which it was logged.
 */
package com.calbeza.gen6.reporting

import com.calbeza.gen6.util.TextFormatter
import java.util.ArrayList
import java.util.Calendar

class ErrorLog {
  companion object {
    private val errorsLazy = lazy { createErrors() }
    private fun createErrors() = ArrayList<String>()
    private fun getErrorList() = errorsLazy.value
    /**
     * Returns a new array, so callers get a snapshot that later logError calls do not change.
     */
    fun getErrorMessages() = getErrorList().toTypedArray()
    fun logError(error: String) {
      val currentDateTime = Calendar.getInstance().time
      val formattedDateTime = TextFormatter.formatDate(currentDateTime, TextFormatter.DateFormat.DayMonthHoursMins)

      getErrorList().add("$formattedDateTime $error")
    }
  }
}

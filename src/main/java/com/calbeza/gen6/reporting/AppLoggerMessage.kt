/*
 * Pairs an event name with an optional Bundle of parameters.
 */
package com.calbeza.gen6.reporting

import android.os.Bundle

data class AppLoggerMessage(
  val event: String,
  val parameters: Bundle?
)

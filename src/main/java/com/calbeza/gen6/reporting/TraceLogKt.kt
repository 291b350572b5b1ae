/*
 * Declares a vararg log function whose trace level defaults to STANDARD.
 */
package com.calbeza.gen6.reporting

fun log(vararg items: Any?, traceLevel: TraceLevel = TraceLevel.STANDARD) {
}

/*
 * A timeout in milliseconds and a default port, shared as compile-time constants.
 */
package com.calbeza.gen6.data

object NetworkConstants {
    const val TIMEOUT_MILLIS = 80000L

    const val DEFAULT_PORT = 9900
}

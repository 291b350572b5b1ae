/*
 * Lists close options, each with an integer code: NONE is 0 and SEND_CLOSE is 1.
 */
package com.calbeza.gen6.net

enum class CloseFlag(val code: Int) {
    NONE(0),
    SEND_CLOSE(1)
}

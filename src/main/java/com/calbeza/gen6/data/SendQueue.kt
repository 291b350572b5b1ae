/*
 * Immutable pair of a topic and a message string, compared by value.
 */
package com.calbeza.gen6.data

data class SendQueue(
    val topic: String,
    val message: String
)

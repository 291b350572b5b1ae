/*
 * Shared top-level MessageParser created with the "PullDataProcessor" name.
 */
package com.calbeza.gen6.data

val logger: MessageParser = MessageParser("PullDataProcessor")

/*
 * Immutable holder pairing analytics log parameter names with string values.
 */
package com.calbeza.gen6.util

data class AnalyticsLogRequest(
    val parameters: Map<String, String>,
){}

/*
 * String codes that AppEventLogger compares with its target to route events.
 */
package com.calbeza.gen6.reporting

enum class AnalyticsTarget(val value: String) {
    AAT_GOOGLE("1"),
    AAT_ANALYTIC("2"),
    AAT_BOTH("3")
}

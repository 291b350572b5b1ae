/*
 * Holds the app version and UQID sent when a previous crash is reported.
 */
package com.calbeza.sportsbook

import com.calbeza.gen6.data.DataModel

@DataModel
data class CrashDetectionPayload constructor(
    val appVersion: String,
    val uqid: String,
)

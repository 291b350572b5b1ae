/*
 * Record of domains that failed, with timestamp and location; coordinates may be null, while
 * country code and state are required.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class FailedDomainsLog(
        val datetime: String,
        val domains: List<String>,
        val latitude: Float?,
        val longitude: Float?,
        val countryCode: String,
        val state: String
)

/*
 * App configuration response whose fields are all nullable with null defaults, so absent keys stay
 * null; countries and states map keys to AppConfigCountry entries.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class AppConfigResponse(
    var default: String? = null,
    var countries: Map<String, AppConfigCountry?>? = null,
    var contactInformation: Map<String,  MutableList<AppConfigContactInfo>>? = null,
    var states: Map<String, AppConfigCountry?>? = null,
    var force: Boolean? = null,
    var featureFlags: AppConfigFeatureFlags? = null
)

/*
 * Holds per-country settings, with every field null until set.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class AppConfigCountry (
    var restricted: Boolean? = null,
    var url: String? = null,
    var page: String? = null,
    var urls: List<String>? = null
)

/*
 * Holds an optional language code paired with its optional contact details.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class AppConfigContactInfo (
    var languageCode: String? = null,
    var details: ContactInfoDetails? = null
)

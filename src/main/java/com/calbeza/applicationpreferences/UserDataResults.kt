/*
 * Holds both values as strings, which parseUserData converts into a flag and a count.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.DataModel

@Suppress("PropertyName")
@DataModel
internal data class UserDataResults(
    var MessageCount: String? = null,
    var DisplaySportsMyOffers: String? = null,
)

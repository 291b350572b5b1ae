/*
 * Contact pair of email and phone number, both nullable and defaulting to null.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class ContactInfoDetails(
        var email: String? = null,
        var number: String? = null
)

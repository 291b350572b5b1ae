/*
 * Holds an enabled countries string plus a nested Braze API key and SDK endpoint.
 */
package com.calbeza.brazemodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class BrazePayload(
    val enabledcountries: String,
    val brazeconfig: Brazeconfig
) {
    @DataModel
    data class Brazeconfig(
        val apikey: String,
        val sdk_endpoint: String
    )
}

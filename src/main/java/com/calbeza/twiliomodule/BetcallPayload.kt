package com.calbeza.twiliomodule

/**
 * The JSON a page sends with a bet call message: the number to dial and the Twilio access token
 * for a call, or the name of the JS function that receives the speaker state.
 */
data class BetcallPayload(
    val number: String? = null,
    val token: String? = null,
    val callback: String? = null
)

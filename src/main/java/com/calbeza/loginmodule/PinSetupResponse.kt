package com.calbeza.loginmodule

/**
 * Reply of /moswrapperapi/setpin; status 1 means the pin was stored.
 */
data class PinSetupResponse(val status: Int?)

package com.calbeza.loginmodule

/**
 * The authenticationStatus field of a login response.
 */
enum class AuthenticationStatus(val value: String) {
    STATUS_NOT_AUTHENTICATED("0")
}

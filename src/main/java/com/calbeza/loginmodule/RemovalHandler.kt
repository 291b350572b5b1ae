package com.calbeza.loginmodule

/**
 * The way the current session was authenticated, as the "am" field of the aaat cookie records it.
 * [value] is the AuthenticationMethod code the login request sends for that way (see
 * [LoginManager2]); [authMethod] is the name the authentication-methods service lists for it.
 */
enum class RemovalHandler(val value: String, val authMethod: LoginType) {
    Standard("0", LoginType.Standard),
    Passcode("1", LoginType.Pin),
    KML("3", LoginType.KML),
    AndroidFingerprint("5", LoginType.Fingerprint);

    companion object {
        /** The entry whose code is [value], or null for an unknown code. */
        fun fromValue(value: String): RemovalHandler? = entries.firstOrNull { it.value == value }
    }
}

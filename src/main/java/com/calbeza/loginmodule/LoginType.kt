/*
 * Lists the login modes; each value string matches its case name.
 */
package com.calbeza.loginmodule

enum class LoginType(val value: String) {
    Standard("Standard"),
    Pin("Pin"),
    Touch("Touch"),
    KML("KML"),
    Fingerprint("Fingerprint"),
    RememberUser("RememberUser");
}

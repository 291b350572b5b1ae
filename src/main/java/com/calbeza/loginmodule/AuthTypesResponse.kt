/*
 * Carries a list of authentication method names in an annotated data model.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class AuthTypesResponse(val AuthenticationMethods: Array<String>) {

    /**
     * Data class equality would compare the array by reference; this compares elements, and
     * hashCode matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AuthTypesResponse

        if (!AuthenticationMethods.contentEquals(other.AuthenticationMethods)) return false

        return true
    }

    override fun hashCode(): Int {
        return AuthenticationMethods.contentHashCode()
    }
}

package com.calbeza.loginlib.oauth

import com.calbeza.gen6.util.LookupTable

/**
 * Used by the factory to determine which provider is being called.
 */
enum class OauthType(val value: Int) {
    STANDARD(0),
    MITID(1),
    TRUSTLY(2),
    EXTERNAL_AUTH(3)
    ;
    /**
     * Each type is keyed by its int value, so 2 maps to TRUSTLY.
     */
    companion object : LookupTable<Int, OauthType>(values().associateBy { it.value })
}

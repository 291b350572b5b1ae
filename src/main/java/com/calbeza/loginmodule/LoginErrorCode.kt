/*
 * Names six login error codes, each with its string code; the companion builds a LookupTable keyed
 * by those strings.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.util.LookupTable

enum class LoginErrorCode(val code: String) {
    DETAILS_UNRECOGNISED("0"),
    DETAILS_UNRECOGNISED_TRY_USERNAME("1"),
    ACCOUNT_BLOCKED_PERM("2"),
    ACCOUNT_BLOCKED_TEMP("3"),
    ACCOUNT_LOCKED("4"),
    UNDERAGE("5");

    companion object : LookupTable<String, LoginErrorCode>(entries.associateBy { it.code })
}

/*
 * Pairs a preference callback with its optional value transform.
 */
package com.calbeza.gen6.util

internal data class SessionPreferencesObserver(
    val observer: (String, String) -> Unit,
    val transform: ((String) -> String)?
)

/*
 * Holds one locator rule as seven single-letter fields, of which only q and c may be null.
 */
package com.calbeza.gen6.data

@DataModel
data class RawServiceLocatorRule(
    val e: String,

    val p: String,

    val t: String,

    val m: String,

    val o: String,

    val q: String?,

    val c: Int? = null
)

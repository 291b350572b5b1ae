/*
 * Holds three optional values, all defaulting to null, visible only within this module.
 */
package com.calbeza.gen6.data

@DataModel
internal data class StemDataCustomURLs(
    val PD: String? = null,
    val FL: Int? = null,
    val UR: String? = null
) {
}

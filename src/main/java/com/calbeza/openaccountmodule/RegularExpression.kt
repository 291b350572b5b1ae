/*
 * Pairs a compiled Kotlin Regex with a separate flags string.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class RegularExpression(
    val pattern: Regex,
    val flags: String
)

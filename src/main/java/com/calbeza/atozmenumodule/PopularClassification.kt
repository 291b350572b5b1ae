/*
 * Pairs a TopicStem with a mutable count; equality compares both fields.
 */
package com.calbeza.atozmenumodule

import com.calbeza.gen6.data.TopicStem

data class PopularClassification(
    val stem: TopicStem,
    var count: Int
)

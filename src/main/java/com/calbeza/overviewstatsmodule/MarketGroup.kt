/*
 * Pairs a market group's id and name with its parsed markets.
 */
package com.calbeza.overviewstatsmodule

internal data class MarketGroup(
    val id: String,
    val name: String,
    val markets: List<Market>
)

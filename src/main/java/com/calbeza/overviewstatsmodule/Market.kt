/*
 * Holds one parsed market: identifiers, headings, participant count and participant headings.
 */
package com.calbeza.overviewstatsmodule

internal data class Market(
    val id: String,
    val classificationId: String,
    val marketGroupParentId: String,
    val headings: List<String>,
    val participantCount: Int,
    val participantHeadings: List<String>
)

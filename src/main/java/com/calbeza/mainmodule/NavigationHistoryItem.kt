/*
 * Pairs a mutable URL string with a vertical scroll offset, usable only within this file.
 */
package com.calbeza.mainmodule

private data class NavigationHistoryItem(
    var url: String,
    var scrollY: Int,
)

/*
 * Data holder pairing previous page data with a left-space flag.
 */
package com.calbeza.cardstack

data class BackNavOrder (val prevPageData: String, val hasLeftSpace: Boolean)

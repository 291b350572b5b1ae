/*
 * Pairs an unsigned background color with a background image path, both reassignable.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.DataModel

/**
 * Top-level private, so only code in this file can use it.
 */
@DataModel
private data class HeaderStyleConfig(
    var backgroundColor: UInt,
    var backgroundImagePath: String
)

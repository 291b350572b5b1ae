package com.calbeza.footermodule

/**
 * Immutable hyperlink descriptor pairing a text range with a link.
 *
 * [unicodeRange] specifies the portion of the text treated as the link
 * (inclusive of both endpoints).
 */
data class Hyperlink(
    val unicodeRange: IntRange,
    val link: String
)

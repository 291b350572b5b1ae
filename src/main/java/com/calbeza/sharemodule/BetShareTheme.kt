/*
 * Describes a bet share theme: its colours, shadow, asset path, bet text and the layout box of the
 * bet item.
 */
package com.calbeza.sharemodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class BetShareTheme(
    var backgroundColour: Int,
    var assetPath: String,
    var name: String,
    var shadowColour: Int,
    var shadowAlpha: Number,
    var dateColour: Int,
    var betItemRect: DomRect,
    var betType:String,
    var betstring:String
) {
    /**
     * Sets empty defaults: zero numbers, empty strings and an all-zero DomRect.
     */
    constructor() : this(
        0,
        "",
        "",
        0,
        0,
        0,
        DomRect(0, 0, 0, 0, 0),
        "",
        ""
    )
}

/*
 * A rectangle whose width, height, x, y and top are plain numbers.
 */
package com.calbeza.sharemodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class DomRect(
    var width: Number,
    var height: Number,
    var x: Number,
    var y: Number,
    var top: Number
)

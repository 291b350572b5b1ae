/*
 * Mutable text appearance; line breaks default to tail truncation and spacing to zero.
 */
package com.calbeza.gen6.ui

open class TextStyle(
    var font: FontCache,
    var color: Color2,
    var alignment: Gravity,
    var lineBreakMode: LineBreakMode = LineBreakMode.byTruncatingTail,
    var lineSpacing: Float = 0f
) {

}

/*
 * Ways to fit text that is too long: truncate at a position, wrap at words, or clip.
 */
package com.calbeza.gen6.ui

enum class LineBreakMode {
    byTruncatingHead, byTruncatingTail, byTruncatingMiddle, byWordWrapping, byClipping;
}

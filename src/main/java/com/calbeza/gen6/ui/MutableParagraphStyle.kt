package com.calbeza.gen6.ui

/** Paragraph formatting attributes. */
data class MutableParagraphStyle(
    var lineSpacing: Float,
    var alignment: Gravity,
    var lineBreakMode: LineBreakMode,
)

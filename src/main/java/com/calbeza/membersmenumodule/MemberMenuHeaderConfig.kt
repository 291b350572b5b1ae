package com.calbeza.membersmenumodule

/**
 * Holds the margins and gaps used to space a members menu header.
 */
data class MemberMenuHeaderConfig(
    val verticalMargin: Float,
    val verticalGap: Float,
    val topMargin: Float,
    val bottomMargin: Float,
    val horizontalGap: Float
)

/*
 * Lists the two display modes, each with its string code.
 */
package com.calbeza.calltoactionmodule

enum class CallToActionDisplayMode(val value: String) { IFRAME("1"), CARD("2") }

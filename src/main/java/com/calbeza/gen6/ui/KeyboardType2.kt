/*
 * Each constant carries an Android InputType bit mask: an input class, optionally OR-ed with a
 * variation that changes how the text is shown or which keyboard appears.
 */
package com.calbeza.gen6.ui

import android.text.InputType

/**
 * Keyboard input type mappings (Android InputType).
 * Defines expected input format for text fields.
 */
enum class KeyboardType2(
    val value: Int,
) {
    Text(
        value = InputType.TYPE_CLASS_TEXT,

    ),

    Phone(
        value = InputType.TYPE_CLASS_PHONE,
    ),

    /**
     * Combines the number class with the password variation, so digits are masked.
     */
    Pin(
        value = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
    ),

    Password(
        value = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
    ),

    VisiblePassword(
        value = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
    ),

    Email(
        value = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
    ),
    URL(
        value = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI,
    ),
}

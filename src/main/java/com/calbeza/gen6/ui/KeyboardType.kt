/*
 * Maps each keyboard type to Android InputType flags for a text field. Some share flags: Text and
 * asciiCapable are both plain text, and Number and numberPad are both the number class.
 */
package com.calbeza.gen6.ui

import android.text.InputType

enum class KeyboardType(val inputType: Int) {
    Text(InputType.TYPE_CLASS_TEXT),
    asciiCapable(InputType.TYPE_CLASS_TEXT),
    emailAddress(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
    URL(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI),
    Number(InputType.TYPE_CLASS_NUMBER),
    numberPad(InputType.TYPE_CLASS_NUMBER),
    NumberDecimal(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
    phonePad(InputType.TYPE_CLASS_PHONE)
}

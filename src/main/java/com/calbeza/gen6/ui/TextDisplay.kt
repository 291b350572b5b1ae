/*
 * A Validatable contract for a text holder: text, an optional TextStyle, and getTextStyle
 * returning a Size.
 */
package com.calbeza.gen6.ui

import android.util.Size
import com.calbeza.gen6.validation.Validatable

interface TextDisplay : Validatable {
    var textFormat: TextStyle?
    var text: String?
    fun getTextStyle(): Size
}

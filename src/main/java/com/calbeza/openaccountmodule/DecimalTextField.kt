/*
 * Trims decimal input to two fractional digits before DependentTextField sees the change, so
 * "3.14159" becomes "3.14".
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.KeyboardType

class DecimalTextField(context: Context) : DependentTextField(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Runs after super, so it replaces the number pad set there.
        input?.keyboardType = KeyboardType.NumberDecimal
    }

    override fun dispatchChange() {
        formatDecimal()
        super.dispatchChange()
    }

    fun formatDecimal() {
        val splitValues = (input?.text?.split(".") ?: mutableListOf())
        if (splitValues.size >= 2 && splitValues[1].length > 2) {
            input?.text = splitValues[0] + "." + splitValues[1].substring(0, 2)
        }
    }
}

package com.calbeza.openaccountmodule

import android.content.Context

class DigitsOnlyField(context: Context) : OpenAccountTextField3(context) {
    private val nonDigitPattern = "[^\\d]"

    /**
     * Keeps only characters matching \d, so "12-34 5" gives "12345".
     */
    override val value: String get() {
        // Use a regex to remove non-digit characters from the input value
        return super.value
            .filter { !it.toString().contains(Regex(nonDigitPattern)) }
    }

    companion object {
        const val ZERO_INT: Int = 0
    }
}

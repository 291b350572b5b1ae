/*
 * Holds a list of breach records, each of which parses its date string again on every read of
 * breachDate.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.util.TextFormatter
import java.util.ArrayList
import java.util.Date

@DataModel
data class Breaches(var breaches: ArrayList<Breach>) {
    @DataModel
    data class Breach(
        var breachTypeId: Int,
        var breachDateTime: String,
        var isBreachOne: String
    ) {
        /**
         * Tries the full format first, then the one without milliseconds, and yields null when
         * neither parses.
         */
        val breachDate: Date?
            get() = TextFormatter.parseDate(breachDateTime, TextFormatter.DateFormat.MembersFullDate)
                ?: TextFormatter.parseDate(breachDateTime, TextFormatter.DateFormat.MembersFullDateNoMS)
    }
}

/*
 * Wraps a mutable list of breach records, each able to turn its date-time text into a Date by
 * trying two formats in turn.
 */
package com.calbeza.mainmodule.regulatorymonitor

import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.util.TextFormatter
import java.util.Date

@DataModel
data class Breaches(
    var breaches: ArrayList<Breach>
) {

    @DataModel
    data class Breach(
        var breachTypeId: Int?,
        var breachType: String?,
        var breachDateTime: String,
        var isBreachOne: String,
    ){

        // Falls back to the date format without milliseconds.
        fun getBreachDate(): Date? {
            // A null result means neither format matched the text.
            return TextFormatter.parseDate(breachDateTime, TextFormatter.DateFormat.MembersFullDate)
                ?: TextFormatter.parseDate(breachDateTime, TextFormatter.DateFormat.MembersFullDateNoMS)
        }
    }
}

package com.calbeza.mainmodule.regulatorymonitor

import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.util.J_2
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
            // The millisecond format is tried first. The result is null only when both parse
            // attempts return null.
            return J_2.c(breachDateTime, J_2.b_2.MembersFullDate)
                ?: J_2.c(breachDateTime, J_2.b_2.MembersFullDateNoMS)
        }
    }
}

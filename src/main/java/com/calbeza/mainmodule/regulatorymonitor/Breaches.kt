package com.calbeza.mainmodule.regulatorymonitor

import com.calbeza.gen6.data.o_2
import com.calbeza.gen6.util.J_2
import java.util.Date

@o_2
data class Breaches(
    var breaches: ArrayList<Breach>
) {

    @o_2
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

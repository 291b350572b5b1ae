/*
 * Decides whether a country, and optionally a state, passes a flag string of allowed and
 * disallowed regions. A few fixed strings are settled at once. Otherwise, when a "~" is present,
 * the disallowed list is checked before the allowed list, so a denial wins over any match.
 */
package com.calbeza.membersmenumodule

// Format: "<allowed>~<disallowed>" or "<allowed>", each a comma-separated list of
// country or country:state entries; "*" in the allowed list matches everything.
internal fun isAllowed(flagValue: String?, countryID: String, stateID: String): Boolean {
    return when (flagValue) {
        null -> false
        "*" -> true
        "*~" -> true
        "" -> false
        "~" -> false
        "~*" -> false
        else -> {
            if (flagValue.contains("~")) {
                val array = flagValue.split("~")
                var allowed = array[0]
                val disallowed = array[1]

                // Any disallowed match returns false before a single allowed entry is looked at.
                for (val1 in disallowed.split(",")) {

                    val region: String = if(val1.contains(":")){
                        //region case
                        val1.split(":")[1]
                    } else {
                        stateID
                    }

                    // A plain entry gets region = stateID, so the second clause reduces to a
                    // country match. For example, with "CA~CA:QC", CA/QC is denied here, while
                    // CA/ON passes on to the allowed "CA" and returns true.
                    if (val1 == countryID && disallowed.contains(":").not() || val1.substringBefore(":") == countryID && region == stateID) {
                        return false
                    }

                }

                for (val2 in allowed.split(",")) {

                    val region: String = if(val2.contains(":")){
                        //region case
                        val2.split(":")[1]
                    } else {
                        stateID
                    }

                    // A "*" only grants access after no disallowed entry matched.
                    if (val2 == "*") {
                        return true
                    } else if (val2 == countryID && allowed.contains(":").not() || val2.substringBefore(":") == countryID && region == stateID) {
                        return true
                    }
                }
            } else {

                // Without "~" the whole string is an allowed list; for example, "US:NY" returns
                // true for US/NY but falls through to false for US/CA.
                for (val1 in flagValue.split(",")) {
                    val region: String = if(val1.contains(":")){
                        //region case
                        val1.split(":")[1]
                    } else {
                        stateID
                    }

                    if (val1 == countryID && flagValue.contains(":").not() || val1.substringBefore(":") == countryID && region == stateID) {
                        return true
                    }
                }
            }

            // Reached when no allowed entry matched.
            return false
        }
    }
}

/*
 * Rewrites [T<millis>] tokens in a string into a formatted day, month, hours and minutes, shifted
 * by the user's offset in minutes from GlobalState. Tokens are replaced one at a time, and the
 * rewritten string is searched again after each replacement.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.TextFormatter
import java.util.Date
import java.util.TimeZone

private val timezoneOffset
    get() = GlobalState.user.offsetMinutes

// Replaces each [T<millis>] token with the date and time it stands for
fun String.formatTimeTokens(): String
{
    val regex = Regex("""\[T(\d)+\]""")

    var nextMatch = regex.find(this)

    var workingString = this

    var prevMatch: IntRange? = null

    // The loop stops when no token remains, or when the next match sits at the same range as the
    // one just replaced.
    while(nextMatch != null && prevMatch != nextMatch.range)
    {
        val rawTime = Regex("""\d+""").find(workingString.substring(nextMatch.range))?.value ?: return this

        // A digit run too large for Long returns the string with the earlier tokens already
        // replaced.
        val time = rawTime.toLongOrNull() ?: return workingString

        val dateToFormat = Date(time)

        val isCurrentlyDST = TimeZone.getDefault().inDaylightTime(Date())

        val dateIsInDST = TimeZone.getDefault().inDaylightTime(dateToFormat)

        // For example, an offset of 60 minutes adds 3,600,000 ms.
        val timezoneFilteredDate = Date(dateToFormat.time  + (timezoneOffset * 1000 * 60))

        // When it is not DST now but the date falls in DST, one hour is taken off; in every other
        // case the offset date is used as is.
        val dateToDisplay = if(isCurrentlyDST) timezoneFilteredDate else if (dateIsInDST) Date(timezoneFilteredDate.time - (1000 * 60 * 60)) else timezoneFilteredDate

        val formattedTime = TextFormatter.formatDate(dateToDisplay, TextFormatter.DateFormat.DayMonthHoursMins)

        workingString = workingString.replaceRange(nextMatch.range, formattedTime).toString()

        prevMatch = nextMatch.range

        nextMatch = regex.find(workingString)
    }

    return workingString
}

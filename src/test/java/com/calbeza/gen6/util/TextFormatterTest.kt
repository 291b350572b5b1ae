package com.calbeza.gen6.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Reading the dates that page data and the members pages send. */
class TextFormatterTest {

    @Test
    fun pageDataTimesAreLondonTime() {
        // 5 July is summer time in London, so 15:00 there is 14:00 UTC.
        val date = TextFormatter.parseDate("20300705150000", TextFormatter.DateFormat.Data2Char)
        assertEquals(1909490400000L, date?.time)
    }

    @Test
    fun membersDateWithoutMillisecondsNeedsItsOwnFormat() {
        assertNull(TextFormatter.parseDate("2024-01-31T12:34:56", TextFormatter.DateFormat.MembersFullDate))
        assertEquals(
            TextFormatter.parseDate("2024-01-31T12:34:56.000", TextFormatter.DateFormat.MembersFullDate),
            TextFormatter.parseDate("2024-01-31T12:34:56", TextFormatter.DateFormat.MembersFullDateNoMS)
        )
    }
}

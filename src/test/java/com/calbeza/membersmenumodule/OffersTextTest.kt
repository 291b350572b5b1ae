/*
 * Renders offer strings through OffersTextItem under fixed settings and compares the resulting
 * text. Before each test the default zone is set to UTC, the user offset to 60, and the currency
 * formatter to comma grouping, a minimum amount of 1000, a "GBP" placeholder and a suffix
 * position. After each test these are undone, and the zone goes back to the value saved when the
 * instance was created. The cases cover a time token, a currency token with the ~ paragraph mark,
 * and a time token too long to read.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.CurrencyFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** An offer's text in the members menu: server time tokens, currency amounts and paragraph marks. */
@RunWith(RobolectricTestRunner::class)
class OffersTextTest {

    /**
     * Read when the test instance is built, before settings() changes the default, so restore()
     * can put it back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun settings() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        GlobalState.user.setTzam(60)
        CurrencyFormatter.setGroupingSeparator(",")
        CurrencyFormatter.setMinimumAmount(1000)
        CurrencyFormatter.setEmptyPlaceholder("GBP")
        CurrencyFormatter.setSuffix(true)
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        GlobalState.user.setTzam(0)
        CurrencyFormatter.setGroupingSeparator(null)
        CurrencyFormatter.setMinimumAmount(null)
        CurrencyFormatter.setEmptyPlaceholder(null)
        CurrencyFormatter.setSuffix(false)
    }

    /**
     * Builds a new item on the application context for each call and returns its text once
     * offersText is set.
     */
    private fun shown(offersText: String) =
        OffersTextItem(RuntimeEnvironment.getApplication()).apply { this.offersText = offersText }.text

    /**
     * In the expected text, ~ becomes a blank line, 1250.5 is grouped as 1,250.5, and [ISO]
     * becomes GBP after the amount.
     */
    @Test
    fun offerTextShowsTheDateTheAmountAndItsParagraphs() {
        // [T0] is the epoch, shown at the user's offset of one hour
        assertEquals("Ends 01 Jan 01:00\n\nWin up to 1,250.5 GBP", shown("Ends [T0]~Win up to 1250.5 [ISO]"))
    }

    /**
     * Twenty nines exceed the 19-digit range of a Long, so the token is kept as plain text.
     */
    @Test
    fun timeTokenTooLongForATimeIsLeftAsItCame() {
        assertEquals("From [T99999999999999999999]", shown("From [T99999999999999999999]"))
    }
}

package com.calbeza.gen6.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** Decimal prices shown for the fractional odds that page data sends. */
class FractionalOddsTest {

    @Test
    fun fractionalOddsShowAsDecimalPriceWithStake() {
        assertEquals("3.50", FractionalOdds.formatFractional("5/2"))
        // Prices under 1.1 keep a third decimal place when it is not zero.
        assertEquals("1.025", FractionalOdds.formatFractional("1/40"))
        assertEquals("1.05", FractionalOdds.formatFractional("1/20"))
    }
}

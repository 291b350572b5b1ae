package cardtext

import org.junit.Assert.assertEquals
import org.junit.Test

/** What the card scanner keeps from the text it reads off a card. */
class CardTextParserTest {

    @Test
    fun cardNumberAndExpiryAreReadFromTheCardText() {
        val lines = listOf(listOf("DEBIT", "4242 4242 4242 4242"), listOf("VALID THRU 09/27", "DANA DEMO"))
        assertEquals(listOf("4242424242424242", "09/27"), CardTextParser.parse(lines))
    }

    @Test
    fun digitsThatAreNoCardNumberAreLeftOut() {
        // a phone number and a card number with one digit misread (Luhn check fails)
        val lines = listOf(listOf("07700 900123 4567", "4242 4242 4242 4243", "13/25"))
        assertEquals(emptyList<String>(), CardTextParser.parse(lines))
    }
}

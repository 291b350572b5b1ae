package cardtext

/**
 * Picks the payment card details out of text read from a card: card numbers (13 to 19 digits that
 * pass the Luhn check, written without spaces) and expiry dates (as MM/YY).
 */
object CardTextParser {

    private val expiry = Regex("""(?<!\d)(0[1-9]|1[0-2])\s?[/-]\s?(\d{4}|\d{2})(?!\d)""")
    private val digitRun = Regex("""\d[\d ]{11,}\d""")

    /**
     * lineGroups holds the lines of each text block; the result keeps first-seen order without
     * repeats.
     */
    fun parse(lineGroups: List<List<String>>): List<String> {
        val found = LinkedHashSet<String>()
        for (line in lineGroups.flatten()) {
            digitRun.findAll(line).map { it.value.replace(" ", "") }
                .filter { it.length in 13..19 && passesLuhn(it) }
                .forEach { found.add(it) }
            expiry.findAll(line).forEach { found.add(it.groupValues[1] + "/" + it.groupValues[2].takeLast(2)) }
        }
        return found.toList()
    }

    private fun passesLuhn(number: String): Boolean {
        var sum = 0
        number.reversed().forEachIndexed { index, c ->
            val digit = c - '0'
            sum += if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }
        return sum % 10 == 0
    }
}

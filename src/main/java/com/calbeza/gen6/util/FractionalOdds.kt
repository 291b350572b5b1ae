/*
 * Converts betting odds between fractional strings such as "5/2", decimal odds and American odds,
 * and memoizes results in the top-level maps fractionalCache, decimalCache and americanCache.
 * formatFractional turns a fraction into a decimal string, and isShortOdds uses it to measure a
 * price. decimalToFraction reduces a decimal back to a fraction with a floored Euclidean gcd. The
 * private oddsDisplayMode changes behaviour in two places: at 0 or 1 it switches isShortOdds off,
 * and at 0 it lets formatFractional show small prices with three decimals.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.GlobalState
import logging.LogLevel
import java.util.Locale

class FractionalOdds {
    companion object {

        /**
         * Starts at 0. At 0, formatFractional may use three decimals, and once the value is above
         * 1 isShortOdds uses it as a threshold.
         */
        private var oddsDisplayMode = 0

        /**
         * A price is short when its ratio is below oddsDisplayMode. For example, "5/2" formats to
         * "3.5000", and subtracting 1 gives 2.5, so with a mode of 3 the result is true.
         */
        fun isShortOdds(fractionalOdds: String): Boolean {
            return when (oddsDisplayMode <= 1) {
                true -> false
                false -> {
                    (formatFractional(fractionalOdds, 4).toDouble() - 1.0) < oddsDisplayMode
                }
            }
        }

        /**
         * Runs Euclid's algorithm on doubles and floors each result. gcd(1500, 1000) recurses to
         * gcd(1000, 500), then to gcd(500, 0), and returns 500.
         */
        private fun gcd(nom: Double, div: Double): Double =
            when {
                nom == 0.0 -> Math.floor(div)
                div == 0.0 -> Math.floor(nom)
                else -> Math.floor(gcd(div, nom % div))
            }

        private fun floorGcd(nom: Double, den: Double): Double = Math.floor(gcd(nom, den))

        private const val NO_ODDS_TEXT = "N / O"

        /**
         * Returns the string held in decimalCache for this exact double if there is one; otherwise
         * it scales the part above 1 to an integer over a power of ten and reduces the fraction.
         */
        fun decimalToFraction(decimalOdds: Double): String {
            val decimalIndex = decimalCache[decimalOdds]

            if (decimalIndex != null) {
                return decimalIndex
            }

            // den is ten raised to the length of the decimal's text, e.g. "2.5" gives
            // 10^3 = 1000.
            var den = 1 * Math.pow(10.0, decimalOdds.toString().length.toDouble())
            // For 2.5, nom is round(1000 × 1.5) = 1500, the gcd is 500, and the result is "3/2".
            var nom = Math.round(den * (decimalOdds - 1)).toDouble()

            val gcd = floorGcd(nom, den)

            // When nom is 0 (decimal 1.0), the gcd is floor(den), so the result becomes "0/1".
            if (gcd > 0) {
                den = den / gcd
                nom = nom / gcd
            }

            return "${nom.toInt()}/${den.toInt()}"
        }

        /**
         * Converts "a/b" to a/b + 1 when displayOdds is true, or to a/b alone when it is false,
         * written with decimalPlaces digits. Input without a slash gives an empty string.
         */
        fun formatFractional(fractionalOdds: String, decimalPlaces: Int = 2, displayOdds: Boolean = true): String {
            // The key is the text with the places count appended, so "5/2" with 2 places is stored
            // as "5/22".
            val index = fractionalOdds + decimalPlaces
            if (displayOdds) {
                val fractionalIndex = fractionalCache[index]
                if (fractionalIndex != null) {
                    return fractionalIndex
                }
            }

            var returnOdds = ""
            val values = fractionalOdds.split("/")

            if (values.size > 1) {

                val firstPart = values[0].toDoubleOrNull()
                val secondPart = values[1].toDoubleOrNull()

                if ((firstPart != null) && (secondPart != null)) {
                    returnOdds = (firstPart / secondPart + (if (displayOdds) 1 else 0)).let {
                        var adaptiveDecimalPlaces = ""
                        // Formats with four decimals in Locale.UK so the separator is '.', then
                        // pads or cuts the text to the wanted width.
                        val candidateReturnOdds = String.format(Locale.UK, "%.4f", it)

                        // Three places replace decimalPlaces only at mode 0, for prices under 1.1
                        // whose third decimal is not zero. "1/40" gives "1.0250", whose
                        // second-to-last character is '5', so the result is "1.025". "1/20" gives
                        // "1.0500", which keeps decimalPlaces.
                        val candidateDecimalPlaces =
                            when {
                                (oddsDisplayMode == 0) && (it < 1.1) && (candidateReturnOdds.split(".")[1].length > 2) && (candidateReturnOdds[candidateReturnOdds.length - 2] != '0') -> 3
                                else -> decimalPlaces
                            }

                        val dotIndex = candidateReturnOdds.indexOf(".", 1)

                        // Zero places cuts the text at the dot without rounding, so "1/3" gives
                        // "1" from "1.3333". This branch ignores the three-place rule.
                        when {
                            (decimalPlaces == 0) -> candidateReturnOdds.take((dotIndex.takeIf { it > -1 } ?: Int.MAX_VALUE))
                            (dotIndex > -1) -> {
                                // diff is the wanted digit count minus the four digits present.
                                // With 2 places, diff is -2 and "3.5000" is cut to "3.50". With 6
                                // places, two zeros are appended. Cutting truncates rather than
                                // rounds, so a text of "2.4567" becomes "2.45".
                                val diff = candidateDecimalPlaces - (candidateReturnOdds.length - (dotIndex + 1))

                                when {
                                    (diff > 0) -> {
                                        repeat(diff) { adaptiveDecimalPlaces += "0" }
                                        "$candidateReturnOdds$adaptiveDecimalPlaces"
                                    }
                                    (diff < 0) -> candidateReturnOdds.take(candidateReturnOdds.length + diff)
                                    else -> candidateReturnOdds
                                }
                            }
                            else -> {
                                // Reached only if the formatted text has no dot after its first
                                // character. It appends a dot followed by the wanted zeros.
                                repeat(candidateDecimalPlaces) { adaptiveDecimalPlaces += "0" }
                                "$candidateReturnOdds.$adaptiveDecimalPlaces"
                            }
                        }
                    }
                } else {
                    // Parse failures are logged, not thrown. The empty result is still cached
                    // below when displayOdds is true.
                    GlobalState.logger.log(
                        "Unable to parse fractional odds parts to doubles",
                        LogLevel.ERROR,
                        mapOf(
                            "First part" to values[0],
                            "Second part" to values[1]
                        )
                    )
                }
            }

            if (displayOdds) {
                fractionalCache[index] = returnOdds
            }
            return returnOdds
        }

        /**
         * A ratio of about 1 or more gives "+" and ratio × 100 truncated, so "5/2" gives "+250". A
         * smaller ratio gives "-" and denominator / numerator × 100, rounded up by adding 0.999999
         * before truncating. So "3/7" gives 233.33… and "-234", while "1/2" gives "-200".
         */
        fun toAmericanOdds(fractionalOdds: String): String {
            val americanIndex = americanCache[fractionalOdds]

            if (americanIndex != null) {
                return americanIndex
            }

            var returnOdds = ""
            val separatorIndex = fractionalOdds.indexOf("/", 1)

            if (separatorIndex > -1) {
                val numerator = fractionalOdds.substring(0, separatorIndex).toDouble()
                val denominator = fractionalOdds.substring(separatorIndex + 1, fractionalOdds.length).toDouble()
                val americanOdds = (numerator / denominator)

                returnOdds = when {
                    (americanOdds > 0.999999) -> "+${(americanOdds * 100).toInt()}"
                    else -> "-${((denominator / numerator) * 100 + 0.999999).toInt()}"

                }
            }

            americanCache[fractionalOdds] = returnOdds
            return returnOdds
        }
    }
}

/*
 * Formats amount strings for display from settings held in one shared companion object. The
 * setters store the grouping separator, minimum amount, singular unit, spacing, suffix and
 * placeholder, and every format call reads them afresh, so a later setter call changes the output
 * of all later calls. formatCurrency takes the decimal separator from GlobalState, pads the
 * decimals with normalizeDecimal and passes the result to formatGrouped. formatWithSign sets the
 * unit or placeholder chosen by formatSingle beside the unsigned value.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.GlobalState
import kotlin.math.abs
import logging.EntryType
import logging.LogLevel

class CurrencyFormatter {

    companion object {
        private var groupingSeparator: String? = null
        private var minimumAmount: Int? = null
        private var singularUnit: String? = null
        private var spaced: Boolean = false
        private var suffix: Boolean = false
        private var emptyPlaceholder: String? = null

        // Inserts the grouping separator after every digit that is followed by a multiple of three digits
        private val groupingRegex: Regex by lazy { Regex("(-?\\d)(?=(\\d{3})+(?!\\d))", RegexOption.IGNORE_CASE) }

        fun setGroupingSeparator(separator: String?) { groupingSeparator = separator }
        fun setMinimumAmount(amount: Int?) { minimumAmount = amount }
        fun setSingularUnit(unit: String?) { singularUnit = unit }
        fun setSpaced(isSpaced: Boolean) { spaced = isSpaced }
        fun setSuffix(isSuffix: Boolean) { suffix = isSuffix }
        fun setEmptyPlaceholder(placeholder: String?) { emptyPlaceholder = placeholder }

        /**
         * Replaces the opposite decimal mark with the given one, then pads to two decimals; with
         * '.', "12,5" becomes "12.5" and then "12.50", and "7" becomes "7.00".
         */
        fun normalizeDecimal(currencyDecimalSeparator: Char, value: String): String {
            val char = if (currencyDecimalSeparator == '.') ',' else '.'
            var newValue = value.replace(char, currencyDecimalSeparator)
            if (!newValue.contains(currencyDecimalSeparator)) {
                newValue += "$currencyDecimalSeparator" + "00"
            } else if (newValue.last() == currencyDecimalSeparator) {
                newValue += "00"
            } else if (newValue.lastIndexOf(currencyDecimalSeparator) == newValue.length - 2) {
                newValue += "0"
            }
            return newValue
        }

        /**
         * Splits off a leading minus and picks the unit from the unsigned part. With spaced off,
         * suffix on, singular unit U, a placeholder and grouping separator set, and '.' as the
         * decimal mark, "-1.00" gives "-1.00 U".
         */
        fun formatWithSign(value: String): String {
            val isNegative = value.startsWith("-")
            val sign = if (isNegative) "-" else ""
            val unsignedValue = if (isNegative) value.drop(1) else value
            val formatSingular = formatSingle(unsignedValue)
            val sep = if (suffix) " " else ""
            return if (spaced) sign + formatSingular + sep + unsignedValue
            else sign + unsignedValue + sep + formatSingular
        }

        fun formatCurrency(value: String): String {
            val lh2 = GlobalState.lazyHandlerTwo.currencyDecimalSeparator
            if (lh2 != null) {
                return formatGrouped(normalizeDecimal(lh2, value))
            } else {
                // Without a separator the input is returned unchanged, and the problem is only
                // logged as a warning.
                GlobalState.logger.log(
                    message = "Currency Decimal Separator not set, won't format correctly",
                    level = LogLevel.WARN,
                    entryType = EntryType.GENERAL_ENTRY
                )
                return value
            }
        }

        fun formatGrouped(value: String): String {
            // Grouping applies only when both settings are present and the absolute whole part
            // reaches minimumAmount. With separator "." and minimum 1000, "1234,50" parses as
            // 1234.5 and becomes "1.234,50", while "999,00" is returned as is.
            if (groupingSeparator == null || minimumAmount == null || value == "") return value
            val number: Float = normalizeDecimal('.', value).toFloatOrNull() ?: return value
            minimumAmount?.let { if (abs(number.toInt()) < it) return value }
            val separator: String = groupingSeparator ?: return value
            // Existing separators are removed before the regex runs, so input that is already
            // grouped does not get a second separator.
            val cleanedValue = value.replace(separator, "")
            return groupingRegex.replace(cleanedValue, "$1" + separator)
        }

        private fun formatSingle(value: String): String {
            val placeholder = emptyPlaceholder ?: return ""
            if (singularUnit.isNullOrEmpty()) return placeholder
            if (groupingSeparator.isNullOrEmpty()) return placeholder
            val groupingSeparator = groupingSeparator ?: return placeholder
            val singularUnit = singularUnit ?: return placeholder
            val lh2 = GlobalState.lazyHandlerTwo.currencyDecimalSeparator ?: ','
            val cleanedValue = value.replace(groupingSeparator, "")
            return if (normalizeDecimal(lh2, cleanedValue).replace(lh2, '.').toDouble() == 1.0) singularUnit else placeholder
        }

        fun getGroupingSeparator() = groupingSeparator
        fun getMinimumAmount() = minimumAmount
        fun getSingularUnit() = singularUnit
        fun isSpaced() = spaced
        fun isSuffix() = suffix
        fun getEmptyPlaceholder() = emptyPlaceholder
    }

}

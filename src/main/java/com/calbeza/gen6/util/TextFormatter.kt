package com.calbeza.gen6.util

import com.calbeza.gen6.locale.DateFormatRegistry
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date and time texts of the screens, and the page-data texts compared between views. Page-data
 * times (Data2Char) are London time, as ServerClock reads them; every other pattern uses the
 * device's zone. The default date and time patterns come from DateFormatRegistry's provider.
 */
object TextFormatter {

    enum class DateFormat(val pattern: String) {
        YearMonthDay("yyyy-MM-dd"),
        Data2Char("yyyyMMddHHmmss"),
        MembersFullDate("yyyy-MM-dd'T'HH:mm:ss.SSS"),
        MembersFullDateNoMS("yyyy-MM-dd'T'HH:mm:ss"),
        DayMonthHoursMins("dd MMM HH:mm"),
        DayDateMonthHoursMins("EEE dd MMM HH:mm"),
        DayDateMonth("EEE dd MMM"),
        YearMonthDayHoursMinsSeconds("yyyy-MM-dd HH:mm:ss"),
    }

    private val pageDataMarker = Regex("""#F(\d+)#""")

    private fun formatter(pattern: String, london: Boolean = false) = SimpleDateFormat(pattern, Locale.UK).apply {
        isLenient = false
        if (london) timeZone = TimeZone.getTimeZone("Europe/London")
    }

    private fun formatter(format: DateFormat) = formatter(format.pattern, format == DateFormat.Data2Char)

    /**
     * The page data up to and including its first "#F<n>#" marker, so two links to the same page
     * compare equal: "#AC#B2#F3#G1#" gives "#AC#B2#F3#". Without a marker the text is kept whole.
     */
    fun format(pageData: String): String {
        val marker = pageDataMarker.find(pageData) ?: return pageData
        return pageData.substring(0, marker.range.last + 1)
    }

    /**
     * The race number of a page-data text, the number of its "#F<n>#" marker; null without one.
     */
    fun getRaceNumber(pageData: String): Int? =
        pageDataMarker.find(pageData)?.groupValues?.get(1)?.toIntOrNull()

    fun format(date: Date, format: DateFormat): String = formatter(format).format(date)

    fun formatDate(date: Date): String =
        formatter(DateFormatRegistry.getProvider().getShortDateFormat()).format(date)

    fun formatDate(date: Date, format: DateFormat): String = format(date, format)

    fun formatTime(date: Date, showSeconds: Boolean = false): String =
        formatter(DateFormatRegistry.getProvider().getTimeFormat(showSeconds, 0)).format(date)

    fun dateFormatter(date: Date): String = formatDate(date)

    /**
     * Formats with a pattern that the page data gives, e.g. "HH:mm:ss".
     */
    fun timeFormatter(date: Date, pattern: String): String = formatter(pattern).format(date)

    /**
     * Null when the text does not start with a date of that format.
     */
    fun parseDate(text: String, format: DateFormat): Date? = try {
        formatter(format).parse(text)
    } catch (e: ParseException) {
        null
    }
}

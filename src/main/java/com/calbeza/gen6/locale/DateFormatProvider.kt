package com.calbeza.gen6.locale

/**
 * Provides date/time format definitions for the SDK.
 */
interface DateFormatProvider {
    /** Returns current short date pattern */
    fun getShortDateFormat(): String

    /** Returns current pattern for full date and time format */
    fun getDateTimeFormat(): String

    /** Returns pattern to use formatting an empty date */
    fun getEmptyDateFormat(): String

    /** Returns the time format */
    fun getTimeFormat(showSeconds: Boolean, timeFormat: Int): String

    /** Returns the site build the app runs as ("row" for the default build), for the user agent */
    fun preMode(): String
}

package logging

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Utility class for date formatting operations.
 * Provides consistent date formatting across the log
 */
internal object DateFormatter {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private val utcFormatHolder: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial { getUtcFormat() }
    private val localFormatHolder: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial { getLocalFormat() }

    private fun getLocalFormat(): SimpleDateFormat {
        // XXX writes the offset as +02:00, or Z at zero offset.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
        // The default zone is read once per thread, so a later change of the default does not
        // reach formatters already created.
        format.timeZone = TimeZone.getDefault()
        return format
    }

    private fun getUtcFormat(): SimpleDateFormat {
        // The literal 'Z' is correct only because the zone is fixed to UTC.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }

    /**
     * Formats date in local timezone using ISO 8601 format with timezone offset.
     */
    fun formatLocal(date: Date): String {
        val localFormatHolder = localFormatHolder.get()
            ?: throw IllegalArgumentException("Local formatter unexpectedly null")

        return localFormatHolder.format(date)
    }

    /**
     * Formats date in UTC using ISO 8601 format.
     */
    fun formatUtc(date: Date): String {
        val utcFormatHolder = utcFormatHolder.get()
            ?: throw IllegalArgumentException("UTC formatter unexpectedly null")
        return utcFormatHolder.format(date)
    }
}

/*
 * Holds one log entry and renders it as a CSV line of six quoted fields. The fields are UTC time,
 * local time, group value, call site, message and metadata. level is not among them.
 */
package logging

import java.util.Date

/**
 * Immutable log record that represents a single log entry.
 * Can be rendered as a CSV line.
 */
data class LogRecord(
    val timestamp: Date,
    val level: LogLevel,
    val loggerGroup: EntryType?,
    val callSite: String,
    val message: String,
    val metadata: Map<String, String>
) {

    fun toCsvLine(): String {

        val utcTimeStamp = DateFormatter.formatUtc(timestamp)
        val localTimeStamp = DateFormatter.formatLocal(timestamp)

        val fields = arrayOf(
            utcTimeStamp,
            localTimeStamp,
            loggerGroup?.value ?: "",
            callSite,
            message,
            formatMetadata()
        ).map { escapeCsv(it) }

        return fields.joinToString(separator = ",")
    }

    private fun escapeCsv(field: String): String {
        val escaped = field
            .replace("\r\n", " ")
            .replace("\n", " ")
            .replace("\r", " ")
            .replace("\"", "\"\"")
        // Line breaks become spaces, quotes are doubled, and the result is wrapped in quotes, so
        // a"b followed by a newline and c becomes "a""b c".
        return "\"$escaped\""
    }

    private fun formatMetadata(): String {
        if (metadata.isEmpty()) return ""
        // Sorting by key makes the output independent of map order, so {b=2, a=1} renders as "a:
        // 1|b: 2".
        return metadata.entries
            .sortedBy { entry -> entry.key }
            .map { entry -> "${entry.key}: ${entry.value}" }
            .joinToString(separator = "|")
    }

    override fun toString(): String {
        return "OTSLogRecord(timestamp=$timestamp, level=$level, loggerGroup=$loggerGroup, callSite=$callSite" +
            ", message=$message, metadata=$metadata)"
    }
}

package logging

/**
 * log defaults to empty metadata and error type "Default"; stack trace, entryType and throwable may be
 * omitted.
 */
interface Logger {

    fun getRecords(): List<LogRecord>

    fun getLogsForGroup(group: EntryType): List<String>?

    fun setLevel(logLevel: LogLevel)

    fun parseLevel(logLevelString: String): LogLevel?

    fun log(
        message: String,
        level: LogLevel,
        metaData: Map<String, String> = mapOf(),
        errorType: String = "Default",
        stackTrace: Array<StackTraceElement>? = null,
        entryType: EntryType? = null,
        throwable: Throwable? = null
    )

    fun getLogsForLevel(logLevel: LogLevel): List<String>?

    fun processLogQueue()
}

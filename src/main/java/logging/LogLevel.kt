/*
 * Five severities, from FATAL first down to VERBOSE.
 */
package logging

enum class LogLevel {

    FATAL,
    ERROR,
    WARN,
    INFO,
    VERBOSE

}

/*
 * Subscription options, each with a distinct single-bit value so they can be combined with or, for
 * example BATCH or DONT_BATCH gives 34.
 */
package renronia

enum class MessageFlag(val flagValue: Int) {
    NONE(0),
    SUPPRESS_SERVER_MESSAGE(1),
    BATCH(2),
    SUPPRESS_FULL_HIERARCHY(1 shl 2),
    NO_GRACE_PERIOD(1 shl 4),
    DONT_BATCH(1 shl 5),
    USE_CUSTOM_PARAMS(1 shl 6),
    SUPPRESS_STANDARD_QS_PARAMS(1 shl 7)
}

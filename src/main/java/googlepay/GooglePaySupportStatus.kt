package googlepay

/**
 * Whether this device can pay with Google Pay; value is what the pages receive.
 */
enum class GooglePaySupportStatus(val value: String) {
    SUPPORTED("SUPPORTED"),
    NOT_SUPPORTED("NOT_SUPPORTED")
}

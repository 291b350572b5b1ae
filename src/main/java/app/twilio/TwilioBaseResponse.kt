package app.twilio

/**
 * Base response class for Twilio operations
 */
data class TwilioBaseResponse(
    val message: String = "OK"
) {
    val isSuccess: Boolean = message == "OK"
    /**
     * Any message other than exactly "OK", including an empty one, gives error code 1.
     */
    val errorCode: Int = if (message != "OK") 1 else 0
}

package app.twilio

/**
 * Response class for speaker status query
 */
data class TwilioIsSpeakerOnResponse(
    val result: Boolean = true,
    val errorCode: Int = 0,
    val message: String = "OK",
    var isOn: Boolean? = null
)

package app.twilio

class TwilioCallFacade {

    fun startCall(number: String, token: String, completion: (TwilioBaseResponse) -> Unit) {
        TwilioCallManager.getInstance().setOnConnectCallback(completion)
        TwilioCallManager.getInstance().connect(number, token)
    }

    fun hangUp(completion: (TwilioBaseResponse) -> Unit) {
        TwilioCallManager.getInstance().setOnDisconnectCallback(completion)
        TwilioCallManager.getInstance().disconnect()
    }

    fun subscribeSpeaker(completion: (Boolean) -> Unit) {
        TwilioCallManager.getInstance().isSpeakerOn { res ->
            completion.invoke(res.isOnState ?: true)
        }
    }

    fun subscribeCallbacks(completion: (TwilioBaseResponse) -> Unit) {
        TwilioCallManager.getInstance().setOnDisconnectCallback(completion)
    }

    fun resetCallState() {
        TwilioCallManager.getInstance().toggleSpeaker()
    }

    companion object {
        private val INSTANCE = TwilioCallFacade()

        fun getInstance(): TwilioCallFacade {
            return INSTANCE
        }
    }
}

/*
 * Wraps the TwilioCallManager singleton, storing completion lambdas in the manager's callback
 * fields before triggering connect, disconnect or speaker actions. hangUp and subscribeCallbacks
 * write the same onDisconnectCallback, so only the last one stored is invoked.
 */
package app.twilio

class TwilioCallFacade {

    /**
     * The completion is stored before connect, so a result arriving during connect finds it.
     */
    fun startCall(number: String, token: String, completion: (TwilioBaseResponse) -> Unit) {
        TwilioCallManager.getInstance().onConnectCallback = completion
        TwilioCallManager.getInstance().connect(number, token)
    }

    fun hangUp(completion: (TwilioBaseResponse) -> Unit) {
        TwilioCallManager.getInstance().onDisconnectCallback = completion
        TwilioCallManager.getInstance().disconnect()
    }

    fun subscribeSpeaker(completion: (Boolean) -> Unit) {
        // A missing isOn value is reported as true.
        TwilioCallManager.getInstance().isSpeakerOn { res ->
            completion.invoke(res.isOn ?: true)
        }
    }

    fun subscribeCallbacks(completion: (TwilioBaseResponse) -> Unit) {
        TwilioCallManager.getInstance().onDisconnectCallback = completion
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

package app.twilio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.PermissionType
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice
import logging.EntryType
import logging.LogLevel

/**
 * Manages a Twilio voice call and the audio state around it.
 * On connected - Set Audio Focus
 * On disconnected,connect failure - Clear focus request, manage audio mode and focus
 */
class TwilioCallManager : Call.Listener {

    /**
     * Fires at most once, on connect or connect failure, and is then cleared. Set it again before
     * each connect.
     */
    var onConnectCallback: ((TwilioBaseResponse) -> Unit)? = null
    var onDisconnectCallback: ((TwilioBaseResponse) -> Unit)? = null
    private var call: Call? = null
    var audioController: SoundManager? = null

    private var connectOptions: ConnectOptions? = null
    private val params: MutableMap<String, String> = mutableMapOf()

    //region Audio State
    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Saved when focus is taken and written back when focus is released.
     */
    private var previousAudioMode: Int = 0 //rememberPreviousAudioMode
    /**
     * Stays null unless connect found an activity. In that case onDisconnected falls back to
     * USE_DEFAULT_STREAM_TYPE.
     */
    private var previousVolumeStream: Int? = null //setVolumeControlStream
    //endregion

    init {
        // Setup Speakerphone
        setupSpeakerphone()

        //initiate our call connecting audio controller
        audioManager?.let { am ->
            audioController = SoundManager(am)
            // The controller exists only if an app context was available when the singleton was
            // built.
            audioController?.init()
        }
    }

    private fun setupSpeakerphone() {
        App.appContext?.apply {
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Speakerphone is switched on when the singleton is built, before any call.
            audioManager!!.isSpeakerphoneOn = true
        }
    }

    private fun setAudioFocus(setFocus: Boolean) {
        val am = audioManager ?: return
        if (setFocus) {
            // Saved before focus is taken so setAudioFocus(false) can restore it.
            previousAudioMode = am.mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val attrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()

                // The request is kept because abandoning focus needs the same request object.
                focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(attrs)
                    .setOnAudioFocusChangeListener { }
                    .build()

                focusRequest?.let { am.requestAudioFocus(it) }

            } else {
                @Suppress("DEPRECATION")
                am.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            }
        } else {
            am.mode = previousAudioMode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With no stored request there is nothing to abandon. The mode has already been
                // restored above.
                val req = focusRequest ?: return
                am.abandonAudioFocusRequest(req)
            } else {
                @Suppress("DEPRECATION")
                am.abandonAudioFocus(null)
            }
        }
    }

    fun connect(number: String, token: String) {
        // Make sure the audio controller is initialised.
        if ((audioController != null) && !audioController!!.isReady()) {
            audioController?.init()
        }

        // With no current activity, nothing happens: no call is placed and no callback fires.
        App.currentActivity?.let { activity ->
            //Setup Volume Control
            previousVolumeStream = activity.getVolumeControlStream()
            // Volume keys control call volume until onDisconnected restores the saved stream.
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)

            //Check we have permissions
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                //ask for permission
                MainActivity.requestPermission(activity, PermissionType.RECORD_AUDIO) { results: IntArray ->
                    onPermissionResult(this, number, token, results)
                }
            } else {
                //connect the call if permission exists
                connectCall(number, token)
            }
        }

    }

    fun disconnect() {
        if (call != null) {
            // The chime plays only when a call is active.
            audioController?.playOnce()

            // Disconnect the call
            this.call?.disconnect()

            //Unassign.
            this.call = null
        }
    }

    fun isSpeakerOn(completion: ((TwilioIsSpeakerOnResponse) -> Unit)?): Boolean {
        // Returns false and never calls completion when there is no audio manager.
        val am = audioManager ?: run {
            GlobalState.logger().log("AudioManager is null", LogLevel.ERROR)
            return false
        }

        if (completion == null) {
            return am.isSpeakerphoneOn
        }

        val response = TwilioIsSpeakerOnResponse()

        // Get the current speaker phone state
        val isSpeakerOn = am.isSpeakerphoneOn

        // Assign the state to the response
        response.isOn = isSpeakerOn

        // Invoke the completion callback
        completion(response)
        return am.isSpeakerphoneOn

    }

    fun toggleSpeaker(): Boolean {
        audioManager?.apply {
            // Flips the current state. The return value is the state read back afterwards.
            isSpeakerphoneOn = !isSpeakerOn(null) //reverse
        }
        return isSpeakerOn(null)
    }

    private fun connectCall(inNumber: String, accessToken: String) {         // Disconnect if we already had a call
        if (this.call != null) {
            this.call!!.disconnect()
        }
        // Pass the number as a call parameter
        params.clear()
        // Clearing first means PhoneNumber is the only parameter sent.
        params["PhoneNumber"] = inNumber
        connectOptions = ConnectOptions.Builder(accessToken)
            .params(params)
            .build()
        if (connectOptions == null) return
        App.appContext?.run {
            // Use the au1 Twilio region
            Voice.setRegion("au1")
            // Connect the call
            call = Voice.connect(this, connectOptions!!, this@TwilioCallManager)

            // The loop runs until onConnected or onConnectFailure stops it.
            audioController?.startLoop()
        }
    }

    /**
     * Twilio Call Listener Implementation
     */

    override fun onRinging(connection: Call) {}

    override fun onConnected(connection: Call) {
        // Take audio focus
        setAudioFocus(true)

        audioController?.stopLoop()

        // Invoke on connect callback
        onConnectCallback?.invoke(TwilioBaseResponse())

        // Reset the callback to ensure it's only called once
        onConnectCallback = null
    }

    override fun onConnectFailure(connection: Call, error: CallException) {
        App.currentActivity?.apply {
            setVolumeControlStream(previousVolumeStream ?: AudioManager.USE_DEFAULT_STREAM_TYPE)
        }

        // Restore previous audio state
        setAudioFocus(false)


        audioController?.stopLoop()

        // Clean up call instance
        call = null

        // Invoke the error callback
        onConnectCallback?.invoke(TwilioBaseResponse(message = error.getLocalizedMessage() ?: ""))
        // Reset the callback to ensure it's only called once
        onConnectCallback = null

    }

    override fun onReconnecting(connection: Call, error: CallException) {}

    override fun onReconnected(connection: Call) {}

    override fun onDisconnected(connection: Call, error: CallException?) {
        if (call != null && connection !== call) return

        App.currentActivity?.apply {
            setVolumeControlStream(previousVolumeStream ?: AudioManager.USE_DEFAULT_STREAM_TYPE)
        }

        // Restore previous audio state
        setAudioFocus(false)

        audioController?.playOnce()

        // Clean up call instance
        call = null

        // Invoke appropriate callback based on error presence
        if (error != null) {
            // Invoke error callback
            onDisconnectCallback?.invoke(TwilioBaseResponse(message = error.getLocalizedMessage() ?: ""))
            // Reset the callback
            onDisconnectCallback = null
        }

        // Invoke success callback
        onDisconnectCallback?.invoke(TwilioBaseResponse())
        // Reset the callback to ensure it's only called once
        onDisconnectCallback = null
    }

    companion object {
        /**
         * Created eagerly, so init and its audio setup run only once.
         */
        private val instance = TwilioCallManager()

        fun getInstance(): TwilioCallManager = instance

        private fun onPermissionResult(
            manager: TwilioCallManager,
            to: String,
            accessToken: String,
            grantResults: IntArray
        ) {
            // Empty results match neither branch, so no call is placed and nothing is logged.
            when (grantResults.firstOrNull()) {
                PackageManager.PERMISSION_GRANTED -> manager.connectCall(to, accessToken)
                PackageManager.PERMISSION_DENIED -> {
                    App.currentActivity?.setVolumeControlStream(
                        manager.previousVolumeStream ?: AudioManager.USE_DEFAULT_STREAM_TYPE
                    )
                    // Log the refusal
                    GlobalState.logger().log(
                        "User permission declined for Twilio",
                        LogLevel.WARN,
                        entryType = EntryType.BET_SLIP_ENTRY
                    )
                }
            }
        }
    }

}

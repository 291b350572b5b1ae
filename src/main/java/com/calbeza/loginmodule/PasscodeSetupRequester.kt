package com.calbeza.loginmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel
import java.lang.ref.WeakReference

/**
 * Stores the passcode chosen in [PasscodeSetupView] through /moswrapperapi/setpin and reports the
 * outcome to the view: [PinListener.onPinRulesFailed] runs the view's success ending (passcode
 * set), [PinListener.onPinRulesLoaded] its retry ending.
 */
class PasscodeSetupRequester {

    /** Held weakly, so a closed setup view is not kept alive by a running request. */
    private var viewRef: WeakReference<out PinListener>? = null

    fun setViewRef(view: WeakReference<out PinListener>) {
        viewRef = view
    }

    fun submitPasscode(passcode: String) {
        val options = HttpLoader.RequestOptions().apply {
            contentType = HttpLoader.ContentType.TEXT_JSON
            method = HttpLoader.HttpMethod.POST
            // The body is set only when both the token and the device id are present.
            val token = SessionManager.instance.authToken
            val deviceId = SessionManager.instance.deviceId
            if (token != null && deviceId != null) {
                data = """{"pin":"$passcode","DeviceId":"$deviceId","StandardAuthenticationToken":"$token","AuthenticationMethod":"Pin"}"""
            }
        }
        val loader = HttpLoader()
        loader.bytesCallback = { handleResponseBytes(it) }
        loader.errorMessageCallback = { handleError(it) }
        loader.executeRequest(GlobalState.getBaseUrl() + SET_PIN, options)
    }

    private fun handleResponseBytes(data: ByteArray) {
        val response = try {
            JsonUtil.fromString(String(data), PinSetupResponse::class.java)
        } catch (e: Exception) {
            GlobalState.logger.log(INVALID_RESPONSE, LogLevel.ERROR, mapOf("Error" to e.message.orEmpty(), "Data" to String(data)))
            null
        }
        if (response?.status == 1) {
            viewRef?.get()?.onPinRulesFailed()
            // The passcode is now a login method: the login type is read again.
            SessionManager.instance.reset()
        } else {
            viewRef?.get()?.onPinRulesLoaded()
        }
    }

    private fun handleError(message: String) {
        viewRef?.get()?.onPinRulesLoaded()
    }

    companion object {
        private const val SET_PIN = "/moswrapperapi/setpin"
        private const val INVALID_RESPONSE = "Could not decode PinSetupResponse from MOSWrapperAPI"
    }
}

/*
 * Runs biometric PIN setup. It asks BiometricLogin to set up biometrics, then POSTs the returned
 * PIN with the device id and auth token to the setpin endpoint, and reports the outcome to a
 * weakly held BiometricCallback. requestBiometricSetup starts the chain, and handleResponse,
 * submitPin and the two HttpLoader callbacks carry it on. A missing PIN, an HTTP error, an
 * undecodable body or any status other than 1 ends in onFailure. Status 1 calls onSuccess and then
 * resets SessionManager.
 */
package com.calbeza.loginmodule

import com.calbeza.biometricloginmodule.biometrics.BiometricLogin
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel
import network.ErrorReporter
import java.lang.ref.WeakReference

class PinSetupRequester {
    /**
     * Held weakly so this requester does not keep the listener alive; once the listener is
     * collected, outcomes are dropped without notice.
     */
    var callback: WeakReference<BiometricCallback>? = null

    private val onBytesReceived: (ByteArray) -> Unit = { data ->
        val response = try {
            JsonUtil.fromString(String(data), PinSetupResponse::class.java)
        } catch (e: Exception) {
            val error = e.message.orEmpty()
            val reason = String(data)
            GlobalState.logger.log(INVALID_PINSETUP_RESPONSE, LogLevel.ERROR, mapOf("Error" to error, "Data" to reason))
            notifyFailure()
            // Returning null skips the let below, so a decode error reports failure only once.
            null
        }

        response?.let {
            if (it.status == 1) {
                callback?.get()?.onSuccess()
                // The pin is now a login method: the login type is read again.
                SessionManager.instance.reset()
            }
            else {
                notifyFailure()
            }
        }
    }

    /**
     * The error text is ignored; every transport error becomes a plain onFailure.
     */
    private val onErrorReceived: (String) -> Unit = { error -> notifyFailure() }

    fun requestBiometricSetup() {
        val request = BiometricLogin.SetUpCallback { handleResponse(it) }
        BiometricLogin.instance.setUpBiometrics(request)
    }

    private fun notifyFailure() = callback?.get()?.onFailure()

    private fun handleResponse(response: BiometricSetupResponse) {
        when (val pin = response.pin) {
            null -> callback?.get()?.onFailure()
            else -> submitPin(pin)
        }
    }

    private fun submitPin(pin: String) {
        val options = HttpLoader.RequestOptions().apply {
            contentType = HttpLoader.ContentType.TEXT_JSON
            method = HttpLoader.HttpMethod.POST

            val session = SessionManager.instance.authToken
            // The body is filled only when both the auth token and the device id are present.
            if (session != null) {
                val deviceId = SessionManager.instance.deviceId
                if (deviceId != null) {
                    data = ("""{"pin":"$pin","DeviceId":"$deviceId","StandardAuthenticationToken":"$session","AuthenticationMethod":"Fingerprint"}""")
                }
            }
        }


        ErrorReporter.send(GlobalState.getBaseUrl(), SETUP_PIN, HttpLoader().apply {
            // The response is parsed by onBytesReceived, which logs and reports a body it cannot
            // decode.
            bytesCallback = onBytesReceived
            errorMessageCallback = onErrorReceived
        }, options)
    }

    companion object {
        private const val SETUP_PIN = "/moswrapperapi/setpin"
        private const val INVALID_PINSETUP_RESPONSE = "Could not decode PinSetupResponse from MOSWrapperAPI"
    }

}

/*
 * Counts down a session activity timer and, when it runs out, posts an alert action to the server
 * while a user is logged in. If that post fails, the listener is asked to show the alert. From the
 * alert, continueSession posts a continue action whose integer reply starts a fresh countdown, and
 * logoutFromRealityCheck ends the session instead. restartTimer is the entry point and does
 * nothing unless timeLimit is positive, while stopTimer and resumeTimer pause and resume the
 * current timerJob.
 */
package com.calbeza.activitylimitmodule

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.HttpResponse
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.util.TimerProvider
import com.calbeza.loginmodule.SessionManager
import logging.LogLevel
import timing.ResultData

class RealityCheckTimer {

    /**
     * Receives every request to show the alert; while it is null, alert requests are dropped by
     * the safe calls.
     */
    var listener: RealityCheckTimerListener? = null

    /**
     * Set true by restartTimer and resumeTimer and false by stopTimer.
     */
    var timerActive = false

    /**
     * Set true whenever the alert is requested after a failed alert post or continue call;
     * continueSession and logoutFromRealityCheck reset it to false.
     */
    var alertDismissed = false

    /**
     * Only read by restartTimer, where zero or a negative value stops the timer and skips the
     * alert.
     */
    var timeLimit = 0

    var warningTime = 0

    /**
     * Current countdown; startTimer stops the previous one before creating its replacement.
     */
    var timerJob: ResultData? = null
    var remainingTime = 0

    private fun logResponseBody(responseBody: ByteArray) {
        val body = String(responseBody)
        GlobalState.logger.log("RealityCheckTimer activityalert action=alert", LogLevel.INFO, mapOf("Response" to body))
    }

    /**
     * Marks the given timer's alert as dismissed and asks that timer's listener to show the alert
     * with no session start time.
     */
    private fun notifyAlertDismissed(listener: RealityCheckTimer, message: String) {
        listener.alertDismissed = true
        listener.listener?.realityCheckTimerShowAlert()
    }

    fun stopTimer() {
        timerJob?.stop()
        timerActive = false
    }

    /**
     * Clears alertDismissed before posting, and appends the current time in milliseconds as cb so
     * each request URL differs. A reply body goes to applyTimeoutResponse, and a failure goes to
     * handleContinueError.
     */
    fun continueSession() {
        alertDismissed = false
        val loader = HttpLoader()
        val parameters = HttpLoader.RequestOptions()
        parameters.contentType = HttpLoader.ContentType.FORM_ENCODED
        parameters.method = HttpLoader.HttpMethod.POST
        loader.executeRequest(
            GlobalState.getBaseUrl() + "/sessionactivityapi/activityalert?action=continue&cb=" + System.currentTimeMillis(),
            parameters
        )
        loader.bytesCallback = { body ->
            applyTimeoutResponse(this, body)
        }
        loader.failureWithDataCallback = { error, data, response ->
            handleContinueError(this, error, data, response)
        }
    }

    /**
     * Logs out with logoutType set to RealityCheck; the countdown itself is not stopped here.
     */
    fun logoutFromRealityCheck() {
        alertDismissed = false
        val parameters = QueryString()
        parameters.put(key = "logoutType", value = "RealityCheck")
        SessionManager.instance.logout(parameters)
    }

    fun resumeTimer() {
        timerJob?.start()
        timerActive = true
    }

    /**
     * Runs when a countdown finishes and returns at once if no user is logged in. The URL is built
     * from the configured domain rather than getBaseUrl. A successful reply is only logged, and a
     * failure triggers the alert.
     */
    private fun postActivityAlert(listener: RealityCheckTimer, result: ResultData) {
        if (!GlobalState.user.isLoggedIn) {
            return
        }
        val loader = HttpLoader()
        val parameters = HttpLoader.RequestOptions()
        parameters.contentType = HttpLoader.ContentType.FORM_ENCODED
        parameters.method = HttpLoader.HttpMethod.POST
        loader.executeRequest(
            GlobalState.config.domain.hostWithScheme() + "/sessionactivityapi/activityalert?action=alert&cb=" + System.currentTimeMillis(),
            parameters
        )
        loader.bytesCallback = {
            logResponseBody(responseBody = it)
        }
        loader.failureCallback = { message, _, _ ->
            notifyAlertDismissed(listener = listener, message = message)
        }
    }

    /**
     * Example: with timeLimit 3600, timeOut 0 shows the alert at once and timeOut 600 starts a
     * countdown of 600. With timeLimit 0, it only stops the old timer.
     */
    fun restartTimer(timeOut: Int) {
        timerJob?.stop()
        if (timeLimit <= 0) {
            return
        }
        if (timeOut <= 0) {
            listener?.realityCheckTimerShowAlert()
        } else {
            timerActive = true
            startTimer(timeOut)
        }
    }

    /**
     * The Int timeout is handed to TimerProvider as a Float, and the finish callback is attached
     * before the timer is started.
     */
    private fun startTimer(timeOut: Int) {
        timerJob?.stop()
        timerJob = TimerProvider.createTimer(timeOut.toFloat())
        timerJob?.onFinished = { result ->
            postActivityAlert(this, result)
        }
        timerJob?.start()
    }

    private fun applyTimeoutResponse(rcTimer: RealityCheckTimer, bytes: ByteArray) {
        // The continue response body must be integer text, surrounding whitespace ignored. For
        // example, "900" restarts the timer with timeOut 900. Any other body shows the alert again.
        val bodyValue = String(bytes).trim().toIntOrNull()
        if (bodyValue == null) {
            rcTimer.alertDismissed = true
            rcTimer.listener?.realityCheckTimerShowAlert()
            return
        }
        rcTimer.startTimer(timeOut = bodyValue)
    }

    private fun handleContinueError(
        rcTimer: RealityCheckTimer,
        error: String,
        data: ByteArray?,
        response: HttpResponse?
    ) {
        // if status code is 404, the session has expired or an invalid session is being used
        if (response?.code == 404) {
            GlobalState.logger.log(
                "RealityCheckTimer continueSelected invalid session",
                LogLevel.ERROR,
                mapOf(
                    "Error" to error,
                    "Session ID" to (CookieStoreManager.getInstance().getSessionToken() ?: "")
                )
            )
            // A 404 ends the session instead of showing the alert again.
            SessionManager.instance.logout()
            // for any other error the alert is shown to the user again
        } else {
            // When response is null, the logged code is the text "null", because toString is
            // called on the null result.
            GlobalState.logger.log(
                "RealityCheckTimer continueSelected API error",
                LogLevel.ERROR,
                mapOf(
                    "Error" to error,
                    "Response code" to (response?.code.toString())
                )
            )
            rcTimer.alertDismissed = true
            rcTimer.listener?.realityCheckTimerShowAlert()
        }
    }
}

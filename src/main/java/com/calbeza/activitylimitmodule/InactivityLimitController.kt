/*
 * Runs an inactivity limit for a logged-in session using three countdown timers. startWithTimeout
 * turns the limit into seconds and starts two timers. The first is a 60-second primary timer whose
 * end reports the last action time when activity is pending. The second is a warning timer lasting
 * the limit minus 60 seconds, whose end asks the server for its last-action value. That answer
 * either restarts both timers or, near the limit, sends a logout time to the listener and starts
 * an alert timer that forces a logout on the main looper.
 */
package com.calbeza.activitylimitmodule

import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.TextFormatter
import com.calbeza.loginmodule.LogoutModal
import com.calbeza.loginmodule.SessionManager
import com.calbeza.sportsbook.App
import logging.LogLevel
import java.util.Date

class InactivityLimitController {

    companion object {

        /**
         * Length of the primary timer, and also the amount taken off the limit to get the warning
         * timer's length.
         */
        private const val TICK_SECONDS: Float = 60f

        /**
         * Extra seconds added to the alert timer so that it ends just after the logout time shown
         * to the listener.
         */
        private const val SHORT_TICK_SECONDS: Float = 5f

        /**
         * Window below the warning point in which a server answer counts as near the limit.
         */
        private const val ALERT_THRESHOLD_SECONDS: Float = 30f

        private const val LOGOUT_WARNING_SECONDS: Float = 60f
    }

    /**
     * Becomes true only after fetchLastActionTime has sent a logout time to the listener; every
     * reset path clears it again.
     */
    private var timerDisplayed: Boolean = false


    /**
     * Limit in seconds, set only by startWithTimeout; with 1 or less, startWithTimeout and
     * onUserInactiveAction start no timers.
     */
    private var timeoutSeconds: Int = 0

    /**
     * Set by onUserInactiveAction and consumed by reportLastActionTime, so each raised flag leads
     * to at most one setlastactiontime request.
     */
    private var activityPending: Boolean = false

    private var primaryTimer: CountdownTimer? = null

    private var warningTimer: CountdownTimer? = null

    private var alertTimer: CountdownTimer? = null

    var listener: InactivityListener? = null


    fun getWarningTimer(): CountdownTimer? = warningTimer

    fun setWarningTimer(d: CountdownTimer?) { warningTimer = d }

    fun getTimerDisplayed(): Boolean = timerDisplayed

    fun setTimerDisplayed(b: Boolean) { timerDisplayed = b }

    fun getActivityPending(): Boolean = activityPending

    fun setActivityPending(b: Boolean) { activityPending = b }

    fun getAlertTimer(): CountdownTimer? = alertTimer

    fun setAlertTimer(c: CountdownTimer?) { alertTimer = c }

    fun getPrimaryTimer(): CountdownTimer? = primaryTimer

    fun setPrimaryTimer(c: CountdownTimer?) { primaryTimer = c }

    fun startWithTimeout(timeOut: Int) {
        // Example: 30 minutes gives 1800 seconds, so the warning timer below runs for 1740
        // seconds. The timers are stopped but not cleared before the checks, so an early return
        // leaves none of them running.
        timeoutSeconds = timeOut * 60

        primaryTimer?.stop()
        warningTimer?.stop()
        alertTimer?.stop()

        if (!GlobalState.lazyHandlerTwo.isLoggedIn) {
            return
        }

        if (timeoutSeconds <= 1) {
            return
        }

        primaryTimer = CountdownTimer(TICK_SECONDS, true).also { timer ->
            timer.onFinished = { reportLastActionTime() }
            timer.start()
        }

        warningTimer = CountdownTimer(
            timeoutSeconds.toFloat() - TICK_SECONDS,
            true
        ).also { timer ->
            timer.onFinished = { fetchLastActionTime() }
            timer.start()
        }
    }

    fun stopTimers() {
        primaryTimer?.stop()
        primaryTimer = null

        warningTimer?.stop()
        warningTimer = null

        alertTimer?.stop()
        alertTimer = null
    }

    fun onUserInactiveAction() {
        timerDisplayed = false
        activityPending = true

        // Listeners are notified while the old primary timer still exists, before it is stopped
        // and replaced.
        primaryTimer?.notifyListeners()

        alertTimer?.stop()

        warningTimer?.stop()


        primaryTimer?.stop()

        // As in startWithTimeout: with no limit started (0 minutes) no timers start again.
        if (timeoutSeconds <= 1) return
        primaryTimer = CountdownTimer(TICK_SECONDS, true).also { timer ->
            timer.onFinished = { reportLastActionTime() }
            timer.start()
        }

        warningTimer = CountdownTimer(
            timeoutSeconds.toFloat() - TICK_SECONDS,
            true
        ).also { timer ->
            timer.onFinished = { fetchLastActionTime() }
            timer.start()
        }
    }

    fun handleInactivityExpired() {
        timerDisplayed = false

        val limModel = GlobalState.lazyHandlerOne.findStem("#LIM#")

        // With a non-empty "#LIM#" stem, a logout modal is queued instead of logging out directly;
        // if there is no current activity at that point, the method returns without doing either.
        if (limModel != null && limModel.getChildren().isNotEmpty()) {
            val currentActivity = App.currentActivity ?: return

            val logoutModal = LogoutModal(currentActivity)

            PopupManager.addPopup(logoutModal)

        } else {
            val sessionData = QueryString()
            SessionManager.instance.logout(sessionData)
        }
    }

    private fun showLimitModal(topic: String) {
        // Only an exact "#LMI#" topic selects that stem, while the modal flag below tests the
        // topic by prefix.
        val limModel = if (topic == "#LMI#") {
            GlobalState.lazyHandlerOne.findStem("#LMI#")
        } else {
            GlobalState.lazyHandlerOne.findStem("#LIM#")
        }

        if (limModel != null && limModel.getChildren().isNotEmpty()) {
            val currentActivity = App.currentActivity ?: return

            val logoutModal = LogoutModal(currentActivity).apply {
                showInactivityLogoutModal = topic.startsWith("#LMI#")
            }

            PopupManager.addPopup(logoutModal)
        }
    }

    private fun reportLastActionTime() {

        if (!GlobalState.lazyHandlerTwo.isLoggedIn) return
        if (!activityPending) return

        // Cleared before the request, so a later call without new activity returns early. The
        // warning timer restarts at its full length because an action has just been reported.
        activityPending = false

        warningTimer?.stop()

        warningTimer = CountdownTimer(
            timeoutSeconds.toFloat() - TICK_SECONDS,
            true
        ).also { timer ->
            timer.onFinished = { fetchLastActionTime() }
            timer.start()
        }

        val loader = HttpLoader()
        loader.executeRequest(
            "${GlobalState.getBaseUrl()}/sessionactivityapi/setlastactiontime",
            HttpLoader.RequestOptions()
        )
    }

    fun fetchLastActionTime() {
        if (!GlobalState.lazyHandlerTwo.isLoggedIn) return

        val loader = HttpLoader()

        loader.executeRequest(
            "${GlobalState.getBaseUrl()}/sessionactivityapi/getlastactiontime",
            HttpLoader.RequestOptions()
        )

        // The body must parse as a decimal integer. A negative value marks the session as logged
        // out and starts no timers.
        loader.bytesCallback = onResponse@{ bytes ->
            val intVal = String(bytes, Charsets.UTF_8).toInt()

            if (intVal < 0) {
                GlobalState.lazyHandlerTwo.setLoggedIn(false)
                return@onResponse
            }

            val start = timeoutSeconds.toFloat() - TICK_SECONDS
            val secondsLeft = intVal.toFloat()

            // Close to the limit: show the logout time and schedule the forced logout.
            if (secondsLeft >= start - ALERT_THRESHOLD_SECONDS) {

                // This reduces to timeoutSeconds minus the answer plus 5. Example: a 30-minute
                // limit gives start 1740 and a threshold of 1710. An answer of 1720 gives 1740 -
                // 1720 + 60 + 5 = 85 seconds, while the expiry below lies 80 seconds after the
                // effective end time.
                val bufferedRemainingSeconds = start - secondsLeft + LOGOUT_WARNING_SECONDS + SHORT_TICK_SECONDS
                // Without an effective end time, nothing is shown to the listener and no alert
                // timer starts.
                val date = GlobalState.lazyModel.getEffectiveEndTime() ?: return@onResponse
                val nowMs = date.time
                val expire = nowMs + (timeoutSeconds - intVal) * 1000L
                val expireDate = Date(expire)
                var formattedTime = TextFormatter.formatTime(expireDate, true)
                timerDisplayed = true

                if (formattedTime.isEmpty()) {
                    GlobalState.logger.log(
                        "InactivityLimitTimer alertTime unavailable",
                        LogLevel.ERROR,
                        mapOf(
                            "Logout time" to expire.toString(),
                            "Formatted date" to expireDate.toString(),
                            "Time zone adjusted date" to nowMs.toString(),
                        )
                    )
                    formattedTime = "00:00:00"
                }


                listener?.onTimeUpdate(formattedTime)

                alertTimer?.stop()

                // Replaces any earlier alert timer, so repeated near-limit answers keep only one
                // forced logout scheduled.
                alertTimer = CountdownTimer(bufferedRemainingSeconds).also { timer ->
                    timer.onFinished = { postForceLogout() }
                    timer.start()
                }

                return@onResponse
            }


            // Far from the limit, both timers restart exactly as in startWithTimeout.
            warningTimer?.stop()
            primaryTimer?.stop()

            primaryTimer = CountdownTimer(
                TICK_SECONDS,
                true
            ).also { timer ->
                timer.onFinished = { reportLastActionTime() }
                timer.start()
            }

            warningTimer = CountdownTimer(
                timeoutSeconds.toFloat() - TICK_SECONDS,
                true
            ).also { timer ->
                timer.onFinished = { fetchLastActionTime() }
                timer.start()
            }
        }
    }

    private fun postForceLogout() {
        // The forced logout is posted to the main looper instead of running inside the alert
        // timer's callback.
        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.post({
            forceLogout()
        })
    }

    fun loadLoginData() {
        val topic = "#LMI#"

        // The value the subscription hands over is passed to showLimitModal as its topic.
        GlobalState.dataFactory.subscribe(
            topic = topic,
            url = "/apploginapi/getdata",
            handler = {
                showLimitModal(it)
            }
        )

        timerDisplayed = false
    }

    /**
     * This always logs out. The inactivity modal appears first only when "#LMI#" has children and an activity
     * exists.
     */
    private fun forceLogout() {
        timerDisplayed = false

        // The listener hears of expiry before the modal is built and before the logout request is
        // sent.
        listener?.onTimeExpired()

        val limModel = GlobalState.lazyHandlerOne.findStem("#LMI#")

        if (limModel != null && limModel.getChildren().isNotEmpty()) {
            val currentActivity = App.currentActivity

            if (currentActivity != null) {
                // Built at the next validation pass, before the logout's answer removes its stems: one waiting behind another popup is attached only later
                val logoutModal = LogoutModal(currentActivity).apply { showInactivityLogoutModal = true; forceValidation() }

                PopupManager.addPopup(logoutModal)
            }
        }

        val sessionData = QueryString()
        SessionManager.instance.logout(sessionData)
    }


}

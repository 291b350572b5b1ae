/*
 * Coordinates two session limits for a logged-in user: a reality-check timer and an inactivity
 * controller, each built lazily on first access. startLimits wires this object as both timers'
 * listener and starts them, and fetchActivitySettings restarts them from stored and server data.
 * When a timer fires, this object takes over back presses and asks every delegate to run a web
 * script that shows the alert. Web bridge messages or members-view callbacks then dismiss the
 * alert through the delegates, resume or end the matching timer, and drop the back registration.
 * Logging out stops both timers and removes the members popup.
 */
package com.calbeza.activitylimitmodule

import app.back.BackDelegate
import app.back.BackDelegateRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.sportsbook.App
import delegation.Delegable
import delegation.DelegateList
import logging.LogLevel

class ActivityLimitManager : WebBridgeListener,
    UserPropertyListener,
    InactivityListener,
    RealityCheckTimerListener,
    MembersRealityCheckDelegate,
    BackDelegate,
    Delegable<ActivityLimitDelegate> {

    /**
     * Backing store for Delegable; getDelegates hands out this list itself, so callers see later
     * additions and removals.
     */
    private val delegateList = DelegateList<ActivityLimitDelegate>()
    /**
     * Most recent members popup; logout removes it from PopupManager, but the reference itself is
     * kept.
     */
    private var dialog: MembersRealityCheckView? = null
    /**
     * Epoch milliseconds when the session began, set by startLimits and used when
     * realityCheckTimerShowAlert gets null; stays 0 until startLimits runs.
     */
    private var sessionStartTime: Long = 0
    /**
     * Wrapped in lazy so neither timer is built until the realityCheckTimer or timer property is
     * first read.
     */
    private val limitController = lazy { RealityCheckTimer() }
    private val timerController = lazy { InactivityLimitController() }
    /**
     * Per-tab flag; true suppresses the members popup on that tab, while a missing entry counts as
     * false.
     */
    private val delegateVisibility = mutableMapOf<NavigationTab, Boolean>()

    init {
        // Registers with GlobalState.lazyHandlerTwo at construction, so the shared INSTANCE is
        // registered as soon as the companion initialises.
        GlobalState.lazyHandlerTwo.addDelegate(this)
    }

    private val timer: InactivityLimitController
        get() = timerController.value

    val realityCheckTimer: RealityCheckTimer
        get() = limitController.value

    /**
     * Returns the live map, not a copy, so writes by callers take effect on the next render
     * message.
     */
    fun getVisibilityMap(): MutableMap<NavigationTab, Boolean> {
        return delegateVisibility
    }

    /**
     * Each dismissal branch notifies delegates, updates the matching timer, then drops the
     * back-press registration.
     */
    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.ActivityLimitRemainLoggedIn -> {
                delegates.forEach { it.activityLimitModuleDismissed() }
                realityCheckTimer.continueSession()
                BackDelegateRegistry.removeDelegate(this)
            }
            JsMessageType.ActivityLimitLoggedOut -> {
                delegates.forEach { it.activityLimitModuleDismissed() }
                realityCheckTimer.logoutFromRealityCheck()
                BackDelegateRegistry.removeDelegate(this)
            }
            JsMessageType.InactivityAlertRemainLoggedIn -> {
                delegates.forEach { it.activityLimitModuleDismissed() }
                timer.onUserInactiveAction()
                BackDelegateRegistry.removeDelegate(this)
            }
            JsMessageType.InactivityAlertLoggedOut -> {
                delegates.forEach { it.activityLimitModuleDismissed() }
                timer.handleInactivityExpired()
                BackDelegateRegistry.removeDelegate(this)
            }
            // The popup opens only when the current tab's flag is not true and an activity exists;
            // otherwise the message is dropped, and the message text becomes the view's urlPath.
            JsMessageType.RenderMembersActivityAlert -> {
                val tab = AppNavigationManager.instance.currentTab
                if (delegateVisibility[tab] != true) {
                    App.currentActivity?.let {
                        dialog = MembersRealityCheckView(it).apply {
                            membersRealityCheckDelegate = this@ActivityLimitManager
                            urlPath = message
                        }
                        PopupManager.addPopupWithDarkwash(dialog!!)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Only logout acts here.
     */
    override fun onLoginStateChanged(user: User, newValue: Boolean) {
        if (!newValue) {
            realityCheckTimer.stopTimer()
            timer.stopTimers()
            dialog?.let { PopupManager.removePopup(it) }
        }
    }

    /**
     * The remaining bridge callbacks are no-ops.
     */
    override fun onWebPageReady() {}
    override fun onPageReload() {}
    override fun onSuspendChanged(suspended: Boolean) {}
    override fun onWebViewPause() {}
    override fun onFinishLoad() {}
    override fun onWebViewClose() {}

    /**
     * Taking the back registration means onBackPressed swallows presses while the alert shows; for
     * formattedTime 01:30 each delegate gets the callback name followed by ('01:30').
     */
    override fun onTimeUpdate(formattedTime: String) {
        BackDelegateRegistry.promoteDelegate(this)
        delegates.forEach {
            it.runScriptWithArgument("${NativeCallbacks.nameOf(NativeAppCallback.ShowInactivityAlert)}('$formattedTime')")
        }
    }

    override fun onMembersSessionActive() {
        delegates.forEach {
            BackDelegateRegistry.removeDelegate(this)
            it.activityLimitModuleDismissed()
        }
        realityCheckTimer.continueSession()
    }

    /**
     * Inactivity expiry leaves the reality-check timer untouched.
     */
    override fun onTimeExpired() {
        BackDelegateRegistry.removeDelegate(this)
        delegates.forEach { it.activityLimitModuleDismissed() }
    }

    override fun onMembersSessionInactive() {
        delegates.forEach {
            BackDelegateRegistry.removeDelegate(this)
            it.activityLimitModuleDismissed()
        }
        // Clearing this flag also makes isActivityLimitActive depend only on the inactivity alert.
        realityCheckTimer.alertDismissed = false
    }

    /**
     * A null argument falls back to the stored start, so null with a stored 5000 sends ('5000').
     */
    override fun realityCheckTimerShowAlert(sessionStartTime: Long?) {
        BackDelegateRegistry.promoteDelegate(this)
        delegates.forEach {
            it.runScriptWithArgument("${NativeCallbacks.nameOf(NativeAppCallback.ShowRealityCheck)}('${sessionStartTime ?: this.sessionStartTime}')")
        }
    }

    /**
     * Unlike the other dismissals, this passes a script so delegates can also run the
     * HideRealityCheck callback.
     */
    fun hideRealityCheck() {
        delegates.forEach {
            it.activityLimitModuleDismissed("${NativeCallbacks.nameOf(NativeAppCallback.HideRealityCheck)}()")
        }
        realityCheckTimer.continueSession()
        BackDelegateRegistry.removeDelegate(this)
    }

    /**
     * True when the reality-check flag is set or the inactivity alert is on screen.
     */
    fun isActivityLimitActive(): Boolean {
        return realityCheckTimer.alertDismissed || timer.getTimerDisplayed()
    }

    override fun addDelegate(delegate: ActivityLimitDelegate) {
        delegateList.addDelegate(delegate)
    }

    /**
     * Consumes every back press while registered; registration is added and dropped by the alert
     * and dismissal paths above.
     */
    override fun onBackPressed() = true

    fun enableTimer() {
        timer.setActivityPending(true)
    }

    /**
     * Does nothing when logged out; the three inactivity sub-timers are stopped only when activity
     * limits are enabled, and any of them may be null.
     */
    fun stopTimers() {
        if (!GlobalState.lazyHandlerTwo.isLoggedIn) return
        realityCheckTimer.stopTimer()
        if (GlobalState.lazyHandlerTwo.isActivityLimitEnabled()) {
            timer.getPrimaryTimer()?.stop()
            timer.getWarningTimer()?.stop()
            timer.getAlertTimer()?.stop()
        }
    }

    override fun removeDelegate(delegate: ActivityLimitDelegate) {
        delegateList.removeDelegate(delegate)
    }

    /**
     * Reloads login data into the inactivity controller only; the reality-check timer is not
     * touched.
     */
    fun resumeTimer() {
        timer.loadLoginData()
    }

    /**
     * Each string is parsed with toInt, so non-numeric text throws NumberFormatException; null
     * becomes 0, except activitySessionLength, whose absence skips starting both timers.
     */
    fun startLimits(inactivityTimeout: String?, activityLimitTimeout: String?, activityLimit: String?, activityLimitLockout: String?, activitySessionLength: String?) {
        if (!GlobalState.lazyHandlerTwo.isLoggedIn) return

        // Session length is given in seconds
        sessionStartTime = System.currentTimeMillis() - 1000 * GlobalState.lazyHandlerTwo.sessionLength.toLong()
        // Listeners are set before any start so the first callback already reaches this object.
        realityCheckTimer.listener = this
        timer.listener = this
        realityCheckTimer.timeLimit = activityLimit?.toInt() ?: 0
        realityCheckTimer.warningTime = activityLimitLockout?.toInt() ?: 0
        // When this is missing, timeLimit and warningTime are still assigned, but neither timer
        // starts and an error is logged with the username.
        if (activitySessionLength != null) {
            realityCheckTimer.remainingTime = activitySessionLength.toInt()
            realityCheckTimer.restartTimer(activityLimitTimeout?.toInt() ?: 0)
            if (GlobalState.lazyHandlerTwo.isActivityLimitEnabled()) {
                timer.startWithTimeout(inactivityTimeout?.toInt() ?: 0)
            }
        } else {
            GlobalState.logger.log("Account is missing activity alert parameters", LogLevel.ERROR,
                    mapOf("Username" to GlobalState.lazyHandlerTwo.getUsername()))
        }
    }

    /**
     * The inactivity side reloads the last action time before restarting its sub-timers, and the
     * reality-check side restarts from the server's reply.
     */
    fun fetchActivitySettings() {
        if (!GlobalState.lazyHandlerTwo.isLoggedIn) return
        if (GlobalState.lazyHandlerTwo.isActivityLimitEnabled()) {
            timer.fetchLastActionTime()
            timer.getPrimaryTimer()?.start()
            timer.getWarningTimer()?.start()
            timer.getAlertTimer()?.start()
        }

        HttpLoader().apply {
            executeRequest("${GlobalState.getBaseUrl()}/sessionactivityapi/activityalert?action=get", HttpLoader.RequestOptions())
            // The body is read as integer text, so " 300\n" trims to 300 and restarts the timer
            // with 300; non-numeric text throws inside the callback.
            this.bytesCallback = { bytes ->
                realityCheckTimer.restartTimer(String(bytes, Charsets.UTF_8).trim().toInt())
            }
            // On a request error the timer resumes from its own state instead of a server value.
            this.errorMessageCallback = { errorMessage ->
                realityCheckTimer.resumeTimer()
                GlobalState.logger.log("RealityCheckTimer activityalert action=fetch API error", LogLevel.ERROR,
                        mapOf("Error" to errorMessage))
            }
        }
    }

    override fun getDelegates(): ArrayList<ActivityLimitDelegate> = delegateList.delegates

    companion object Companion {
        /**
         * Eager singleton, created when the companion initialises.
         */
        private val INSTANCE: ActivityLimitManager = ActivityLimitManager()

        fun getInstance(): ActivityLimitManager {
            return INSTANCE
        }
    }
}

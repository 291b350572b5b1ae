/*
 * Turns geolocation service callbacks into integer result codes and hands each one to a one-shot
 * completion callback. It also shows at most one modal warning dialog and sends diagnostics,
 * filtered by a config list of regions. onUserStatusChanged creates or drops the GeoServicesHelper
 * according to login state, and the pause and resume callbacks are forwarded to whichever helper
 * exists. Service start adds this object to MainActivity's intent listeners, and service stop
 * removes it and clears the counter bookkeeping. tamperingShown, reportedCounters and
 * completionCallback persist across callbacks for the life of the object.
 */
package com.calbeza.mainmodule.geolocation

import app.modal.MLKey
import app.modal.ModalDialog
import com.calbeza.geoservicesmodule.GeoServicesHelper
import com.calbeza.geoservicesmodule.GeoServicesListener
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.ModuleId
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import java.io.IOException
import logging.EntryType
import logging.LogLevel

class GeolocationManager : GeoServicesListener, IntentListener {
    /**
     * Null until onUserStatusChanged builds it for a logged-in user; pause, resume and close use
     * ?. so they do nothing while it is null.
     */
    private var geoServices: GeoServicesHelper? = null
    /**
     * Set by whichever of onTamperingDetected or onOutOfBoundary shows a dialog first and never
     * reset here, so at most one of the two dialogs appears per instance.
     */
    private var tamperingShown = false
    /**
     * Only read here as a log field in onServiceUnavailable.
     */
    private var appBackgrounded = false
    /**
     * Holds counter IDs seen while logging is enabled; IDs are appended on every call, duplicates
     * included, and only the first occurrence sends an event until onServiceStopped empties the
     * list.
     */
    private var reportedCounters = ArrayList<Int>()

    /**
     * Callback invoked once with the next result.
     */
    private var completionCallback: ((Int) -> Unit)? = null

    /**
     * Result of the geolocation check.
     */
    var result: Int? = null
        private set

    companion object {
        /**
         * Shared instance held by the companion; the constructor is still public, so other
         * instances can exist.
         */
        val instance = GeolocationManager()
    }

    private fun showTamperingDialog() {
        // Nothing is shown when App.appContext is null; the same applies to the out-of-boundary
        // dialog.
        App.appContext?.let {
            ModalDialog(
                it,
                MLKey("device_tamperingtitlev2", ModuleId.GeoComplyModule),
                MLKey("device_tamperingbodyv2", ModuleId.GeoComplyModule),
            ).apply {
                addButton(
                    MLKey("ok", ModuleId.GeoComplyModule)
                )
            }.show()
        }
    }

    private fun showOutOfBoundaryDialog() {
        App.appContext?.let {
            ModalDialog(
                it,
                MLKey("out_of_boundarytitle", ModuleId.GeoComplyModule),
                MLKey("out_of_boundarybody", ModuleId.GeoComplyModule),
            ).apply {
                addButton(
                    MLKey("ok", ModuleId.GeoComplyModule)
                )
            }.show()
        }
    }

    //region - App Backgrounding
    override fun onPause() {
        geoServices?.pause()
        appBackgrounded = true
    }

    override fun onResume() {
        geoServices?.resume()
        appBackgrounded = false
    }

    override fun onDestroy() {
        geoServices?.resume()
        appBackgrounded = true
    }
//endregion

    //region - Classic App GeoServices
    override fun onServiceStarting() {
        MainActivity.addIntentListener(this)

        GlobalState.logger.log("Geoservices starting.", LogLevel.INFO, entryType = EntryType.GEOLOCATION_ENTRY)
        ActionEvents.sendEvent(
            DiagnosticKey.GeoServicesStartInfo,
            "{\"${DiagnosticKey.GeoServicesUsernameInfo.code}\": \"${GlobalState.lazyHandlerTwo.username}\"}"
        )
    }

    override fun onTamperingDetected() {
        setResult(1)
        // The dialog is shown once, but the result is reported every time.
        if(!tamperingShown) {
            tamperingShown = true
            showTamperingDialog()
        }
    }

    override fun onServiceStarted() {
        // nothing to do
    }

    override fun onServiceStopped() {
        // unregister so don't pass any more events along!
        MainActivity.removeIntentListener(this)

        GlobalState.logger.log("Geoservices stopping.", LogLevel.INFO, entryType = EntryType.GEOLOCATION_ENTRY)
        // Clearing lets each counter ID send its step event again in the next service run.
        reportedCounters.clear()
    }

    override fun onServiceUnavailable(errorCode: Int, errorReason: String?) {
        setResult(1)

        // A null session or missing key gives an empty list, so nothing is logged. The value is
        // "*" for every region or a comma list matched exactly, e.g. "X,Y" splits to ["X","Y"];
        // with "X, Y" the second entry is " Y" and never equals "Y".
        val geoServicesLogging = GlobalState.session?.get(ConfigKey.GeoServicesLogging)
        val geoServiceDiagnostics = geoServicesLogging?.split(",") ?: arrayListOf()

        if (
            geoServicesLogging == "*" ||
            geoServiceDiagnostics.contains(GlobalState.lazyHandlerTwo.region)
        ) {
            GlobalState.logger.log("GeoServiceModule reported geoServicesUnavailable", LogLevel.ERROR, mapOf(
                "Error code" to errorCode.toString(),
                "Error Reason" to errorReason.orEmpty(),
                "App Backgrounded" to appBackgrounded.toString(),
            ))
        }
    }

    override fun onCounterReached(counterID: Int) {
        val geoServicesLogging = GlobalState.session?.get(ConfigKey.GeoServicesLogging)
        val strings = geoServicesLogging?.split(",") ?: arrayListOf()

        if (geoServicesLogging == "*" || strings.contains(GlobalState.lazyHandlerTwo.region)) {
            GlobalState.logger.log(
                "Got To Geoservices Step",
                LogLevel.INFO,
                mapOf("Counter ID" to counterID.toString()),
                entryType = EntryType.GEOLOCATION_ENTRY,
            )
            // Example: counters 3, 3, 5 send two events (3 and 5) and leave the list as [3, 3, 5].
            if (!reportedCounters.contains(counterID)) {
                ActionEvents.sendEvent(
                    DiagnosticKey.GeoServicesAreaSteps,
                    "{\"${DiagnosticKey.GeoServicesCounterStep}$counterID\": \"${GlobalState.lazyHandlerTwo.username}\"}"
                )
            }
            reportedCounters.add(counterID)
        }
    }

    override fun onLocationUnverified() {
        setResult(2)
    }

    override fun onOutOfBoundary() {
        // Shares the once-only flag with onTamperingDetected, so no dialog appears if one was already
        // shown.
        if(!tamperingShown) {
            tamperingShown = true
            showOutOfBoundaryDialog()
        }
        // Here the result is set after the dialog is shown, while onTamperingDetected sets it
        // before.
        setResult(1)
    }
//endregion

    //region - Completion Handling
    /**
     * Sets a callback to be invoked once with the next result.
     * @param callback Function that receives the result code.
     */
    fun setCompletionCallback(callback: (Int) -> Unit) {
        // Replaces any pending callback without invoking it; a callback set after a result has
        // arrived waits for the next setResult.
        completionCallback = callback
    }

    /**
     * Stores the result and invokes the pending callback, if any; a null result is passed on as 0.
     * @param resultCode The result code.
     */
    fun setResult(resultCode: Int?) {
        result = resultCode
        completionCallback?.let { callback ->
            callback(resultCode ?: 0)
            // This runs after the callback returns, so a callback that registers a new one from
            // inside itself has that new one cleared here.
            completionCallback = null // Clear after invoking
        }
    }
    //endregion

    @Throws(IOException::class)
    fun onUserStatusChanged() {
        // If close throws, the exception leaves this method before the log and geoServices still
        // holds the old helper.
        geoServices?.close()

        GlobalState.also {
            it.logger.log(
                "Geoservices - UserStatusChanged",
                LogLevel.INFO,
                mapOf(
                    "Logged in" to it.lazyHandlerTwo.loggedIn.toString(),
                    "Enabled" to true.toString(),
                    "Domain" to it.config.domain.toString(),
                    "Context" to App.appContext.toString(),
                ),
                entryType = EntryType.GEOLOCATION_ENTRY,
            )
            // A logged-out user or a null context leaves geoServices null.
            geoServices = if (it.lazyHandlerTwo.loggedIn) {
                App.appContext?.let { context ->
                    GeoServicesHelper(
                        it.config.domain,
                        this,
                        null,
                        context,
                    )
                }
            } else {
                null
            }
        }
    }
}

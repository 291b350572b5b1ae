/*
 * Fetches the minimum OS level and app version from the backend, checks them against the device
 * SDK level and the fixed current version string, and tells the delegate which requirement is
 * unmet. The constructor builds the update dialog, the shared HTTP client and the refresh timer,
 * derives the request URL and logs one launch diagnostic. Checks start only when the timer's
 * onFinished fires checkMinVersions. One HttpLoader serves both requests, so each request
 * reassigns bytesCallback and errorMessageCallback before it executes. When trustedFlag is not
 * YES, every min-version response chains a latest-version request that can open the update dialog.
 */
package com.calbeza.mainmodule

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.UserAgent
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TimerProvider
import com.calbeza.sportsbook.App
import logfields.LogFieldFactory.fieldOf
import logging.LogLevel
import app.modal.MLKey
import app.modal.ModalActionButton
import app.modal.ModalDialog
import timing.ResultData

// ── VersionChecker ── fetches minimum version requirements from the backend and
//   compares them with the installed app/OS version. If a mismatch is found, the
//   delegate is notified. A repeating timer triggers the checks.

class VersionChecker(context: Context, private val delegate: NativeUpdateListener) {

    /**
     * YES and NO are the only values the two flags take, and trustedFlag must equal YES exactly to
     * skip the latest-version request.
     */
    companion object {
        const val YES = "Yes"
        const val NO  = "No"

        /**
         * Parses a version string into exactly 4 integers (strips non-numeric/dots).
         * Example: "8.0.44" -> [8, 0, 44, 0]
         */
        private fun parseVersionParts(versionString: String): Array<Int> {
            val digitsAndDots = versionString.replace("[^\\d.]".toRegex(), "")
            val parts = digitsAndDots.split(".")
            // Empty or unparseable pieces are dropped rather than kept as zero, so "8..1" yields
            // [8, 1, 0, 0]; pieces past the fourth are ignored and missing ones pad with 0.
            return parts.mapNotNull { it.toIntOrNull() }
                .let { ints -> arrayOf(ints.getOrElse(0) { 0 }, ints.getOrElse(1) { 0 },
                                       ints.getOrElse(2) { 0 }, ints.getOrElse(3) { 0 }) }
        }

        /**
         * Returns true when version is strictly older than otherVersion.
         * Compares each of the four segments numerically from left to
         * right — first difference wins.  Equal or newer returns false.
         */
        fun isOlderThan(version: String, otherVersion: String): Boolean {
            val parts1 = parseVersionParts(version)
            val parts2 = parseVersionParts(otherVersion)

            for (ix in 0 until 4) {
                if (parts1[ix] > parts2[ix]) return false  // version is newer — not older
                if (parts1[ix] < parts2[ix]) return true   // version is older
            }
            return false  // versions are equal
        }
    }

    // ── Data model for the backend min-version response ──────────────────────

    @DataModel
    data class MinVersions(
        val os: String,      // Minimum OS API level.
        val version: String  // Minimum app version.
    )

    // ── State ──────────────────────────────────────────────────────────────────

    val updateDialog: ModalDialog
    /**
     * Shared by both requests, so whichever callbacks were assigned last handle the next response.
     */
    private val httpClient: HttpLoader
    
    /**
     * Set to YES in init only when the Play Store install check passes; it is publicly readable
     * and is logged.
     */
    var trustedFlag:    String = NO
        private set
    /**
     * Only logged in the launch diagnostic; it drives no decision here.
     */
    private var restrictedFlag: String = NO

    private var currentVersion: String
    /**
     * Keeps the two update buttons from being added again each time the dialog is shown.
     */
    private var updateButtonsAdded = false

    private val minVersionsUrl: String
    /**
     * Stopped when a mismatch is reported and restarted by the update-later button.
     */
    private var refreshTimer:   ResultData

    // ── Initialisation ────────────────────────────────────────────────────────

    init {
        val dialogId = MLKey("updateapp", ModuleId.MainModule)
        val msgId    = MLKey("version",   ModuleId.MainModule)
        updateDialog = ModalDialog(context, dialogId, msgId)

        httpClient     = HttpLoader()

        // The first check runs when this timer finishes, not at construction.
        refreshTimer = TimerProvider.createTimer(1_800f, true).also {
            it.onFinished = { checkMinVersions() }
            it.start()
        }

        val api    = UserAgent.userAgent
        val parts  = api.split("-")
        // For a user agent "x-eu" the suffix is "-eu", giving ".../gen6-eu/android/..."; a "row"
        // suffix, or any count of dash-separated parts other than two, gives no suffix.
        val suburl = if (parts.size == 2 && parts[1] != "row") "-${parts[1]}" else ""
        
        minVersionsUrl = "${GlobalState.getBaseUrl()}/appconfigapi/gen6$suburl/android/1/minversions/"

        // Parsed as [8, 0, 44, 0] when compared, because the "-row" suffix is stripped.
        currentVersion = "8.0.44.00-row"

        if (App.checkInstalledFromPlayStore()) trustedFlag = YES

        val appContextRef = App.appContext
        // Requires a non-null application context before Play Services availability is checked.
        if (appContextRef != null && App.isPlayServicesAvailable(appContextRef)) {
            restrictedFlag = YES
        }

        var appStandbyBuckets = ""
        // App standby buckets exist only from API 28 (P); on older devices an empty string is
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            appStandbyBuckets = standbyBucketName(
                (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket
            )
        }

        // Builds one JSON object by hand with five keys: launched version, store-install flag,
        // country, Play Services flag and standby bucket.
        ActionEvents.instance.log(
            DiagnosticKey.AppInfoLog,
            "{\"${DiagnosticKey.AppLaunchedVersion.code}\" : \"$currentVersion\"" +
                  " , \"${DiagnosticKey.InstalledFromGooglePlayStore.code}\" : \"$trustedFlag\"" +
                  " , \"${DiagnosticKey.CountryID.code}\" : \"${GlobalState.user.countryId}\"" +
                  ", \"${DiagnosticKey.GooglePlayServicesInstalled.code}\" : \"$restrictedFlag\"" +
                  ", \"${DiagnosticKey.AppStandbyBuckets.code}\" : \"$appStandbyBuckets\"}"
        )
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    /** Called by the refresh timer to fetch the minimum versions and check them. */
    fun checkMinVersions() {
        // Must be assigned before executeRequest because the client is shared. The latest-version
        // request at the end of this callback replaces it, so the next check sets it again. That
        // request runs whenever trustedFlag is not YES, even after a decode failure or a reported
        // mismatch.
        httpClient.bytesCallback = { bytes ->
            val jsonStr  = bytes.toString(Charsets.UTF_8)
            val mv: MinVersions? = try {
                JsonUtil.fromString(jsonStr, MinVersions::class.java)
            } catch (e: Exception) {
                GlobalState.AppLogger.logger.log("Failed to decode MinVersions", LogLevel.ERROR, fieldOf("Error", e.message ?: ""))
                null
            }

            if (mv != null) {
                // A non-numeric os value is logged and becomes null, which skips the OS check
                // instead of failing.
                val minVersion: Int? = try {
                    mv.os.toInt()
                } catch (e: NumberFormatException) {
                    GlobalState.AppLogger.logger.log("Cannot convert version string to Int", LogLevel.ERROR, fieldOf("Error", e.message ?: ""))
                    null
                }

                // Example: os "28" on a device with SDK_INT 26 gives 26 < 28, an OS mismatch.
                val hasOsMismatchIfAny   = minVersion != null &&
                                           Build.VERSION.SDK_INT < minVersion

                // An empty version from the backend skips the app version check.
                val currentAppOlderThanMin = mv.version.isNotEmpty() &&
                    isOlderThan(currentVersion, mv.version)

                // The OS mismatch wins when both apply, so each response reports at most one type
                // to the delegate.
                val mismatchType: PlatformType? = when {
                    hasOsMismatchIfAny  -> PlatformType.OS
                    currentAppOlderThanMin -> PlatformType.APP
                    else                -> null
                }

                // Stopping the timer ends periodic checks after the first reported mismatch.
                mismatchType?.let {
                    delegate.onTypeChanged(it)
                    refreshTimer.stop()
                }
            }

            if (trustedFlag != YES) requestLatestVersion(currentVersion)
        }

        // Network failures are only logged, and the timer and flags stay unchanged.
        httpClient.errorMessageCallback = { msg ->
            GlobalState.AppLogger.logger.log("VersionChecker failed", LogLevel.ERROR, fieldOf("Error", msg))
        }

        // The current epoch milliseconds make each request URL distinct, and the country id is
        // sent alongside.
        val cacheBuster = System.currentTimeMillis()
        val url         = "$minVersionsUrl?time=$cacheBuster&cid=${GlobalState.user.countryId}"

        // The response arrives in bytesCallback above, not as a return value.
        httpClient.executeRequest(url, HttpLoader.RequestOptions())
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    private fun requestLatestVersion(currentVer: String) {
        val api    = UserAgent.userAgent
        val parts  = api.split("-")
        // Same suffix rule as the min-versions URL built in init.
        val suburl = if (parts.size == 2 && parts[1] != "row") "-${parts[1]}" else ""
        val url    = "${GlobalState.getBaseUrl()}/appconfigapi/gen6$suburl/android/1/latestversion/"

        // The whole response body is treated as a version string; parseVersionParts strips quotes
        // and other non-digit characters before comparing.
        httpClient.bytesCallback = { jsonBytes ->
            val jsonStr = jsonBytes.toString(Charsets.UTF_8)
            if (isOlderThan(currentVer, jsonStr)) showUpdateDialog(currentVer)
        }
        httpClient.errorMessageCallback = { errMsg ->
            GlobalState.AppLogger.logger.log("Check latest version failed", LogLevel.ERROR, fieldOf("Error", errMsg))
        }
        httpClient.executeRequest(url, HttpLoader.RequestOptions())
    }

    private fun showUpdateDialog(currentVer: String) {
        // Buttons are added on the first show only, and later shows reuse them.
        if (!updateButtonsAdded) {
            updateButtonsAdded = true
            updateDialog.addButton(MLKey("updatenow",   ModuleId.MainModule), ModalActionButton.ButtonStyle.CONFIRM) { delegate.onVersionChanged(currentVer) }
            // Choosing later restarts the refresh timer so checks resume.
            updateDialog.addButton(MLKey("updatelater", ModuleId.MainModule), ModalActionButton.ButtonStyle.CANCEL) {
                refreshTimer.start()
            }
        }

        // Set on every show, so tapping outside does not dismiss the dialog.
        updateDialog.dismissOnTapOutside = false
        updateDialog.show()
    }

    /**
     * Returns the constant name for the given standby-bucket value, or "NONE".
     *
     * | Bucket int | Constant                      |
     * |------------|-------------------------------|
     * | 10         | STANDBY_BUCKET_ACTIVE         |
     * | 20         | STANDBY_BUCKET_WORKING_SET    |
     * | 30         | STANDBY_BUCKET_FREQUENT       |
     * | 40         | STANDBY_BUCKET_RARE           |
     * | 45         | STANDBY_BUCKET_RESTRICTED     |
     */
    private fun standbyBucketName(bucket: Int): String = when (bucket) {
        UsageStatsManager.STANDBY_BUCKET_ACTIVE      -> "STANDBY_BUCKET_ACTIVE"
        UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "STANDBY_BUCKET_WORKING_SET"
        UsageStatsManager.STANDBY_BUCKET_FREQUENT    -> "STANDBY_BUCKET_FREQUENT"
        UsageStatsManager.STANDBY_BUCKET_RARE        -> "STANDBY_BUCKET_RARE"
        UsageStatsManager.STANDBY_BUCKET_RESTRICTED  -> "STANDBY_BUCKET_RESTRICTED"
        else -> "NONE"
    }
}

/*
 * Sets up the whole app process when it starts and keeps a static handle to the Application for
 * code that has no Context of its own. onCreate does the setup in order: it loads the native
 * interceptor, starts Firebase and installs a crash handler, then loads preferences and the
 * connection config. It then creates the loggers, finds the WebView version, starts the feature
 * modules and registers the user-agent providers. Only after super.onCreate() does it touch the
 * injected remote config and timer factory. The companion exposes the instance-backed helpers, and
 * onTrimMemory frees bitmaps and logs heap usage under memory pressure.
 */
package com.calbeza.sportsbook

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.calbeza.ashes.AshesInterceptor
import com.calbeza.brazemodule.BrazeModule
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.locale.DateFormatRegistry
import com.calbeza.gen6.net.UserAgent
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.reporting.ProcessStateReporter
import com.calbeza.gen6.ui.DeviceType
import com.calbeza.gen6.ui.BitmapPool
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.AnalyticsLogger
import com.calbeza.gen6.util.DiagnosticEvent
import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.Logger
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.gen6.util.TimerProvider
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.AffiliateCodeProcessor
import com.calbeza.mainmodule.FlashVarsBinder
import com.calbeza.optimovemodule.OptimoveModule
import com.calbeza.pushnotificationslib.PushNotificationsManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import app.cardconfig.ConnectionConfig
import dagger.hilt.android.HiltAndroidApp
import payment.PaymentSettings
import logging.EntryType
import logging.LogLevel
import config2.RemoteConfig
import services.TimerFactory
import java.net.URL
import java.util.Locale
import javax.inject.Inject

@HiltAndroidApp
class App : Hilt_App() {
    /**
     * The instance is stored at construction, before onCreate, so companion helpers called during
     * startup already see a non-null instance.
     */
    init {
        instance = this
    }

    /**
     * Hilt fills these lateinit fields inside super.onCreate(), so reading them earlier in
     * onCreate throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var timerFactory: TimerFactory

    @Inject
    lateinit var depositInformationRepository: PaymentSettings

    var interceptor: AshesInterceptor? = null

    // Frees cached memory and logs the heap before and after the cleanup
    private fun reportTrimMemory(trimLevel: String) {
        val preMemory = MemorySnapshot()
        BitmapPool.recycleAll()
        ActionEvents.dispatch(DiagnosticEvent.MemoryWarningBackground)
        val postMemory = MemorySnapshot()
        GlobalState.logger.log(
            "Memory warning",
            LogLevel.WARN,
            mapOf(
                "Pre cleanup heap" to preMemory.maxMb.toString(),
                "Pre cleanup used" to preMemory.usedMb.toString(),
                "Pre cleanup free" to preMemory.freeMb.toString(),
                "Post cleanup heap" to postMemory.maxMb.toString(),
                "Post cleanup used" to postMemory.usedMb.toString(),
                "Post cleanup free" to postMemory.freeMb.toString()
            ),
            entryType = EntryType.USER_ACTION_ENTRY
        )
    }

    // Frees cached memory; the heap is only measured and logged when asked for
    private fun reportMemoryWarning(warningLevelName: String, didTrim: Boolean? = false) {
        // Only an explicit true turns on measuring; false and null just free memory. This is why
        // the pre-cleanup snapshot is never null when it is logged below.
        val preCleanupMemory = if (didTrim == true) MemorySnapshot() else null

        BitmapPool.recycleAll()
        ActionEvents.dispatch(DiagnosticEvent.MemoryWarningForeground)

        if (didTrim == true) {
            val postCleanupMemory = MemorySnapshot()
            GlobalState.logger.log(
                "Memory warning",
                LogLevel.WARN,
                mapOf(
                    "Pre cleanup heap" to preCleanupMemory?.maxMb.toString(),
                    "Pre cleanup used" to preCleanupMemory?.usedMb.toString(),
                    "Pre cleanup free" to preCleanupMemory?.freeMb.toString(),
                    "Post cleanup heap" to postCleanupMemory.maxMb.toString(),
                    "Post cleanup used" to postCleanupMemory.usedMb.toString(),
                    "Post cleanup free" to postCleanupMemory.freeMb.toString()
                ),
                entryType = EntryType.USER_ACTION_ENTRY
            )
        }
    }

    /**
     * Read from the package manager on first use. It falls back to "Unknown" when the manifest has
     * no versionName.
     */
    private val appVersionName by lazy {
        applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName ?: "Unknown"
    }
    private val appVersionCode by lazy {
        @Suppress("DEPRECATION")
        applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionCode.toString()
    }
    /**
     * An empty string means "not built yet". buildUserAgent fills it once, so the device type and
     * Chrome version seen on first use stay fixed for the process.
     */
    private var userAgentCache: String = ""
    /**
     * Set once in onCreate, before the user-agent provider is registered, so the cached user agent
     * includes it.
     */
    private var chromeVersion: String = ""

    companion object {
        private var instance: App? = null

        /**
         * Any assignment, null included, points UiState at the application context rather than the
         * activity itself.
         */
        var currentActivity: AppCompatActivity? = null
            set(value) {
                field = value
                UiState.context = instance?.applicationContext
            }

        val appContext: Context?
            get() = instance?.applicationContext

        fun initAnalytics() {
            instance?.let { AppEventLogger.instance.analytics = FirebaseAnalytics.getInstance(it) }
        }

        fun isPlayServicesAvailable(context: Context): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }

        fun initMainModule() {
            instance?.let { AffiliateCodeProcessor.instance.register(it) }
        }

        fun checkInstalledFromPlayStore(): Boolean {
            // Returns false without writing the preference when no App instance exists yet.
            val applicationContext = instance?.applicationContext ?: return false
            val packageManager = applicationContext.packageManager
            val validInstallerNames = listOf("com.android.vending", "com.google.android.feedback")

            // For Android R (API level 30) and above
            val installerPackageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(applicationContext.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(applicationContext.packageName)
            }

            // A null installer, as with sideloaded or adb installs, counts as not from the store.
            val isPlayStoreInstall = installerPackageName != null && validInstallerNames.contains(installerPackageName)

            // The result is written to preferences on every call, so later reads reflect the most
            // recent check.
            UserPreferences.setBooleanPref(FeatureFlagKey.INSTALLED_FROM_PLAY_STORE, isPlayStoreInstall)

            return isPlayStoreInstall
        }

        fun registerLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
            instance?.registerActivityLifecycleCallbacks(callback)
        }

        fun unregisterLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
            instance?.unregisterActivityLifecycleCallbacks(callback)
        }
    }

    /**
     * All three values are computed once when the snapshot is built. Take 512 MB max, 300 MB total
     * and 100 MB free: used is 200 and free is 312. Free here means headroom up to the max heap,
     * not Runtime.freeMemory(). Each value is truncated to whole megabytes.
     */
    data class MemorySnapshot(
        private val runtime: Runtime = Runtime.getRuntime()
    ) {
        private val bytesPerMb = 1024L * 1024L

        val maxMb: Long = runtime.maxMemory() / bytesPerMb
        val usedMb: Long = (runtime.totalMemory() - runtime.freeMemory()) / bytesPerMb
        val freeMb: Long = maxMb - usedMb
    }

    //region User Agent

    private fun buildUserAgent(): String {
        if (userAgentCache.isEmpty()) {
            val deviceTypeString: String = when (UiState.detectDeviceType()) {
                DeviceType.PHONE -> "Phone"
                DeviceType.TABLET -> "Tablet"
                DeviceType.UNKNOWN -> "Unknown"
            }

            val buildVersion = "8.0.44.00-row".split("-")[0]
            val osRelease = Build.VERSION.RELEASE
            val deviceName = Build.MODEL
            val version = chromeVersion

            userAgentCache = "Mozilla (Linux; Android $osRelease $deviceTypeString; CPU $deviceName OS $osRelease like Gecko) Chrome/$version Gen6 sportsbook/$buildVersion"

        }
        return userAgentCache
    }

    //endregion

    private fun handleUncaughtException(thread: Thread, e: Throwable) {
        // Exceptions raised while the runtime is shutting down are ignored entirely, with no stack
        // trace and no log entry.
        if (e.message?.contains("Thread starting during runtime shutdown") == true) return
        e.printStackTrace()

        // The crash log file is only written on the main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {

            val stackTrace = TextUtils.join(
                System.lineSeparator(), e.stackTrace
            )
            val errorMessage =
                "Error Message: ${e.message} -> ${e.cause}${System.lineSeparator()}$stackTrace${System.lineSeparator()}${thread.name}${System.lineSeparator()}${ReportBuilder.getDeviceInfo()}"

            try {
                // MODE_PRIVATE without MODE_APPEND replaces the file, so it holds only the latest
                // main-thread crash.
                openFileOutput("crash_log.txt", MODE_PRIVATE).use { outputStream ->
                    outputStream.write(errorMessage.toByteArray())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The logger entry is written for every thread, unlike the file.
        GlobalState.logger.log(
            "Uncaught Exception",
            LogLevel.ERROR,
            mapOf("Error" to "${e.message} -> ${e.cause}", "Thread" to thread.name),
            stackTrace = e.stackTrace
        )
    }

    override fun onCreate() {

        initAshes(this)
        // No merged manifest provider starts Firebase here, so the default app is set up from the
        // google_* string resources before Analytics, Crashlytics and Remote Config ask for it.
        FirebaseApp.initializeApp(this)

        // The previous handler is captured before the new one is installed, so the chained call
        // below cannot call back into this handler.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            if (exception is AssertionError && Looper.getMainLooper() != Looper.myLooper()) return@setDefaultUncaughtExceptionHandler
            handleUncaughtException(thread, exception)
            if (Looper.getMainLooper() == Looper.myLooper()) defaultHandler?.uncaughtException(thread, exception)
        }

        // Preferences must be ready before the stored domain is read below and before any module
        // reads flags.
        UserPreferences.initPreferences(this)
        DateFormatRegistry.setProvider(DateFormatRegistry.DefaultDateFormatProvider())

        ProcessStateReporter.initialize(this)

        // A null or empty stored domain falls back to the built-in address; otherwise the last
        // domain saved is used.
        val apiIp = UserPreferences.run {
            if (getStringPref(PreferenceKey.LAST_DOMAIN).isNullOrEmpty()) "https://www.sportsbook.example" else getStringPref(PreferenceKey.LAST_DOMAIN)
        }
        val url = URL(apiIp)

        GlobalState.config = ConnectionConfig(
            null,
            url,
            "/SportsBook.API/Web",
            arrayListOf(),
            arrayListOf()
        )

        // The loggers must exist before the Chrome lookup, because its fallback path and
        // resolveChromeUserAgent both log through GlobalState.logger.
        GlobalState.logger = Logger.getOrCreate(appVersionName, appVersionCode)
        GlobalState.analyticsLogger = AnalyticsLogger.getInstance(appVersionName, appVersionCode)

        // This local shadows the field, which is assigned once the lookup below finishes. If the
        // package has no versionName, it stays empty.
        var chromeVersion = ""
        try {
            appContext?.packageManager?.getPackageInfo("com.google.android.webview", 0)?.versionName?.let {
                chromeVersion = it
            }
        } catch (e: Exception) {
            // Reached when the package manager cannot find the WebView package. The version is
            // then parsed from a live WebView user agent, and that result ("", "unknown" or a
            // version) becomes chromeVersion.
            val userAgent = resolveChromeUserAgent()
            GlobalState.logger.log(
                "Failed to resolve Chrome from package manager",
                LogLevel.WARN,
                mapOf("Error" to (e.message ?: chromeVersion), "User agent" to userAgent),
                entryType = EntryType.GENERAL_ENTRY
            )
            chromeVersion = userAgent
        }

        this.chromeVersion = chromeVersion

        initAnalytics()
        initMainModule()
        BrazeModule.initialise()
        OptimoveModule.instance.initialise(this)
        CookieStoreManager.getInstance().init(this)
        NetworkMonitor.start(this)
        PushNotificationsManager.initialize(this)
        // The default provider is a lambda, so the user agent is built on first request rather
        // than here.
        UserAgent.setDefaultProvider { buildUserAgent() }
        UserAgent.setOverrideProvider { "8.0.44.00-row" }
        // Hilt injection runs inside this call, which is why remoteConfig and timerFactory are
        // used only after it.
        super.onCreate()
        initCrashReporting()
        remoteConfig.initialise()
        TimerProvider.setTimerFactory(timerFactory)
    }

    private fun initCrashReporting() {
        appContext?.let { CrashReporter.instance.reportPreviousCrash(it) }
    }

    private fun resolveChromeUserAgent(): String {
        // The string is lowercased so the "chrome/" split below matches however the token is
        // capitalised.
        val chromeUserAgent = try {
            WebView(this).settings.userAgentString.lowercase(Locale.ROOT)
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to get chrome version from webview",
                LogLevel.WARN,
                entryType = EntryType.GENERAL_ENTRY
            )
            return "unknown"
        }

        if (chromeUserAgent.isEmpty()) {
            GlobalState.logger.log("Failed to parse chrome version from UA -> UA doesn't exist on webview", LogLevel.ERROR)
            return ""
        }

        // For "... chrome/120.0.6099.230 mobile safari/537.36" this yields two parts, and the
        // second split on a space gives "120.0.6099.230". A user agent containing "chrome/" twice
        // gives three parts and is rejected.
        val splitData = chromeUserAgent.split("chrome/")

        if (splitData.size != 2) {
            GlobalState.logger.log(
                "Failed to parse chrome version from UA -> UA split size != 2",
                LogLevel.ERROR,
                mapOf("Split size" to splitData.size.toString(), "UA" to chromeUserAgent)
            )
            return ""
        }

        val versionNumber = splitData[1].split(" ")[0]

        if (versionNumber.isEmpty()) {
            GlobalState.logger.log(
                "Failed to parse chrome version from UA -> Parsed version Empty",
                LogLevel.ERROR,
                mapOf("UA" to chromeUserAgent)
            )
            return ""
        }

        return versionNumber
    }

    private fun initAshes(context: Context?) {
        context ?: return
        // System.loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded. Because
        // this runs first in onCreate, that error stops startup before anything else is set up.
        System.loadLibrary("ashes365");
        val ashesInterceptor = AshesInterceptor(context)
        FlashVarsBinder(ashesInterceptor)
        interceptor = ashesInterceptor
        // The same interceptor is published both on this App and on the shared networking
        // property, so either reference reaches one instance.
        com.calbeza.gen6.net.interceptor = ashesInterceptor
    }

    override fun onTrimMemory(level: Int) {
        // The RUNNING_* levels come while the app is in the foreground, and only the critical one
        // measures the heap. The background levels always measure it. Any other level, such as
        // UI_HIDDEN, only reaches super.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> reportMemoryWarning("RUNNING_MODERATE")
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> reportMemoryWarning("RUNNING_LOW")
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> reportMemoryWarning(
                "RUNNING_CRITICAL", true
            )
            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> reportTrimMemory("TRIM_BACKGROUND")
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> reportTrimMemory("TRIM_MODERATE")
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> reportTrimMemory("TRIM_COMPLETE")
        }
        super.onTrimMemory(level)
    }
}

/*
 * Acts as the app's root view. It builds the tab bar, the header, the popup layers and the
 * jalvedor, owns the lazily built tab card stacks, and swaps which stack is on screen. It also
 * turns page data, config, session and connectivity events into tab switches, card pushes and
 * reloads. Start-up work is spread over onFirstAttach (listeners, jalvedor, home tab),
 * initializeServices, onFlashVarsParsed and onClose. The first onFlashVarsParsed call builds the
 * UI through createUI, and onClose replays a tab request that showPage stored. Every content
 * change goes through setContent, which keeps currentContent, the jalvedor's web view and the
 * edit-bets link in step. Tab history lives in navigationItems; reload requests go to
 * ReloadManager and come back through onReloadBegin and onReloadEnded.
 */
package com.calbeza.mainmodule

import network.ErrorReporter
import session.AppSessionDelegate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.cardconfig.ConfigCallback
import app.back.BackDelegate
import jalvedor.JalvedorView
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.LanguageLoader
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.headermodule.HeaderView
import com.calbeza.loginmodule.LoginMode
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.openaccountmodule.OnboardingScreen
import com.calbeza.sportsbook.IntentListener
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.tabbarmodule.TabChangeListener
import timing.ResultData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import app.loadingbar.LoadingBarPresentationContext
import logging.LogLevel
import app.member.LoginController
import logfields.LogFieldFactory.create as logAttributesOf
import app.cardstack.RefreshDelegate
import config2.RemoteConfig
import renronia.MessageFlag
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.cardstack.CardPage
import com.calbeza.cardstack.FullWebviewOfferCard
import com.calbeza.cardstack.InstantGamesCard
import com.calbeza.cardstack.PopupCardView
import com.calbeza.cardstack.WebCardPage
import com.calbeza.cardstack.WebViewCard
import com.calbeza.mainmodule.PageCallbacks
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.PreferenceKey as SettingKey
import result.ConfigurationResult
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.launcher.LoginModuleHook
import app.loadingbar.LoadingBarPresenter
import logging.EntryType
import android.view.inputmethod.InputMethodManager
import com.calbeza.activitylimitmodule.ActivityLimitTracker
import com.calbeza.mainmodule.MainModuleHost
import com.calbeza.calltoactionmodule.StemUpdateObserver
import com.calbeza.gen6.config.RouteCardConfigDataPayload
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.JsonUtil as JsonParser
import com.calbeza.gen6.util.Serializable2 as PreferenceData
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab2
import com.calbeza.startupmodule.StartupPreferences
import com.calbeza.tabbarmodule.TabBarModule
import com.google.gson.reflect.TypeToken
import android.os.Bundle
import com.calbeza.brazemodule.BrazeModule
import com.calbeza.cardstack.OffersCard
import com.calbeza.editbetsmodule.EditBetsModule
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.net.monitoring.ConnectivityState
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.reporting.ProcessStateReporter
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.mainmodule.reload.ReloadManager
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.optimovemodule.OptimoveModule
import com.calbeza.sportsbook.App
import logging.EntryType as LogCategory
import tracking.WebViewTracker
import org.json.JSONObject
import android.content.SharedPreferences
import android.webkit.WebStorage
import androidx.core.view.children
import reloading.ReloadType
import app.cardconfig.CardConfigLoader
import com.calbeza.applicationpreferences.PreferencesEventHub
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.User
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.mainmodule.reload.ReloadError
import com.calbeza.membersmenumodule.MembersMenuTopic
import com.calbeza.sportsbook.MainActivity
import com.calbeza.startupmodule.DeprecatedOsView
import com.calbeza.startupmodule.ForceUpdateScreen
import com.calbeza.startupmodule.StartupView2
import android.provider.Settings
import android.text.Html
import com.calbeza.gen6.util.fractionalCache
import com.calbeza.gen6.data.SensitiveDataFilter
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.JsonUtil as JsonHelper
import com.calbeza.gen6.util.KeyValueStore
import com.calbeza.gen6.util.Serializable2 as PreferenceModel
import com.calbeza.loginmodule.LoginManager
import com.calbeza.openaccountmodule.OpenAccountPreferences
import com.calbeza.openaccountmodule.OpenAccountView
import com.calbeza.gen6.net.HttpLoader
import settings.SettingsService
import java.io.IOException
import android.app.Activity
import android.view.View
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import renronia.StemData
import com.calbeza.gen6.net.monitoring.ConnectivityStatusMonitor
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.geolocationmodule.ReachableDomainFinder
import com.calbeza.pushmessagemodule.PushMessageManager2
import com.calbeza.pushnotificationslib.PushNotificationsManager
import com.calbeza.startupmodule.UpdateInstructionsView
import lockstate.LockStateCheckerService
import logfields.LogFieldFactory
import metrics.MetricsRecorder
import android.content.res.Configuration
import app.ui.animation.SlidingBarView
import app.back.BackDelegateRegistry
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.mainmodule.geolocation.GeolocationManager
import app.cardstack.CardStackRefreshView
import app.theme.ThemePresets
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.Tap
import com.calbeza.cardstack.Replayable
import com.calbeza.startupmodule.StartupView
import com.calbeza.cardstack.CardStackHost
import app.cardconfig.ConfigStore
import com.calbeza.gen6.data.SportsConfiguration
import app.cardconfig.LifecycleListener
import androidx.core.os.trace

/**
 * Implements the listener and host interfaces so that the tab bar, header, tabs, reload manager,
 * loading bar, geolocation and session objects can call back into this one view. Several members
 * must be ready before use: loginAPI, remoteConfig and gamingConfigurationRepository are lateinit
 * and set from outside, and the first access to tabModule reads gamingConfigurationRepository.
 */
class MainModule(context: Context) : InjectableComponentView(context), ConnectivityListener2, NativeUpdateListener, SportsConfigListener,
NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener, UserPropertyListener, 
TabChangeListener, PageCallbacks, IntentListener, LoginStateListener, TabHeightListener, BackDelegate,
StartupCallbacks, ConfigCallback, PopupFactory, CasinoNavigationListener, LoadingBarPresentationContext,
MyBetsTabDelegate, LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost, MainModuleHost,
StemUpdateHandler, ConnectivityListener, SlideStateHolder, PageDataListener, ReadyListener,
PromosPageDelegate, AppSessionDelegate {
    /**
     * applyLogLevel returns early while this is null; otherwise it hands the value to the logger's
     * parseLevel.
     */
    private var contentName: String? = null
    private var button: ComponentView = ComponentView(context)
    private var button2: ComponentView = ComponentView(context)

    lateinit var loginAPI: LoginController

    lateinit var remoteConfig: RemoteConfig

    /**
     * Must be set before tabModule is first built, and before createUI or onDataCleared fetch
     * settings through it.
     */
    lateinit var gamingConfigurationRepository: SettingsService
    private var lastWidth: Float = 0f
    /**
     * Tab bar height, captured once in createUI. The jalvedor height observer and onHeightChanged
     * subtract it, so a later change to the tab bar's height does not reach this field.
     */
    private var footerHeight: Float = 0f
    /**
     * Guards the one-time block in onFlashVarsParsed. It is set true on the first call, so later
     * flash vars skip building the popup layers and calling createUI.
     */
    private var connectivityHandled: Boolean = false
    /**
     * Built on first use. createUI adds it as a child and registers as its delegates this module,
     * every tab except racing and offers, and each tab web view including racing's.
     */
    val headerContainer: HeaderView by lazy { HeaderView(context) }

    /**
     * Main-thread scope for the gaming-configuration fetches in createUI and onDataCleared. The
     * SupervisorJob keeps one failed coroutine from cancelling the others.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Handlers for page data, keyed by name
    private var pageDataHandlers: Map<String, (String) -> Unit> = mapOf(
        "WebViewEval" to ::openCardScript,
        "ExternalWebViewEval" to ::openWebCard,
        "WebViewOpenEval" to ::openWebViewUrl,
        "EBW" to ::openExternalUrl,
        "UNP" to { path -> PopupManager.addPopup(createPopup(path) {}) },
        "GamesCard" to ::showWebPage,
        "OffersCard" to ::showOffersCard,
        "SportsNewsCard" to ::showWebCard,
        "NativeOpenAccount" to ::handleAccountPage,
        "LaunchBrowser" to ::launchPageData,
        "FullWebviewOfferCard" to ::showOfferCard,
        "OffersPage" to ::openPromosPage
    )

    /**
     * The card stack on screen. Only setContent assigns it. content and slideState expose it, and
     * many helpers return early when it is null.
     */
    private var currentContent: CardStack? = null
    /**
     * The last game card opened through showWebPage, openLaunchUrl or openUrl, together with the
     * stack it went into. replaceLastCard removes it from that stack before tracking a new card,
     * and clearState drops it. While it is set, setContent's orientation observer takes the
     * landscape path that removes the tab bar.
     */
    private var activeGameCard: GameCardContainer? = null

    /**
     * Set from the PromosPageEnablement config value in onConfigUpdated ("1" means true). It gates
     * the refresh timer in onLoadingTimeout and decides whether openPromosPage builds a promos
     * page or falls back to a full offer card.
     */
    private var isLoadingVisible: Boolean = false
    /**
     * Headers from the latest onPageNavigated call, copied into each OffersCard that
     * showOffersCard pushes.
     */
    private var offersHeaders: OffersHeaders? = null

    // Hands the login API to the login module's session manager
    init {
        SessionManager.instance.setLoginApi(loginAPI)
        App.initAnalytics()
    }

    private var stateSelectScreen: ComponentView? = null
    /**
     * Shared by the loading timeout and the session-expiry ticker, so stopping it stops whichever
     * timer is held. onFlashVarsParsed stops it before starting a new ticker, and
     * checkSessionExpiry stops and clears it once expiry is reached.
     */
    private var sessionTimer: CountdownTimer? = null
    /**
     * Stopped by onReady when the CPU threshold config is missing or above 95, and by
     * stopTimerTask when a reload starts.
     */
    private var cpuMonitor: CountdownTimer? = null
    /**
     * Holds the StemListener made by subscribeToStem. onFlashVarsParsed clears it for logged-out
     * users who have a session time.
     */
    private var pageState: StemListener? = null
    /**
     * Tab history for the back button. recordTapNavigation appends to it without consecutive
     * repeats, and onBackPressed pops the last entry.
     */
    private var navigationItems = ArrayList<NavigationTab>()
    /**
     * Set by showOnboarding, which returns at once while this is non-null. It is cleared when the
     * onboarding topic has no stem, when its handler throws, or when a reload begins.
     */
    private var onboardingView: OnboardingScreen? = null
    private var promosPage: PromosPageHelper? = null
    override var noNetworkContainer: LayoutView = LayoutView(context)

    /**
     * Set by setStartupComplete. Both location-settings openers do nothing until it is true.
     */
    private var startupComplete = false
    private var startupPopup: StartupView2? = null
    /**
     * Set by openLocationSettings2. The next onPause clears it and restarts the geolocation
     * service.
     */
    private var awaitingLocationSettings = false

    /**
     * Read from flash vars (io == 1). When true, applyLogLevel forces VERBOSE logging.
     */
    private var inOffice: Boolean = false
    /**
     * The tab switch stored by showPage. It runs at once when the config store has finished;
     * otherwise onClose replays it. Each showPage call overwrites it, and navigateToTab clears it,
     * so a stored switch runs at most once.
     */
    private var onDismiss: (() -> Unit)? = null

    /**
     * Held weakly so this view does not keep the listener alive. It is told about layout
     * refreshes, readiness and required app updates.
     */
    var delegate: WeakReference<ConfigurationChangeListener>? = null

    /**
     * Coroutine for the latest connectivity change. onConnectivityStateChanged cancels the
     * previous one before launching the next.
     */
    private var connectivityJob: Job? = null
    private var isSessionClosing = false
    /**
     * Content offset below the header, written by layoutContent. setContent places non-full-screen
     * content at this y, and several size calculations subtract it.
     */
    private var bottomInset = 0f
    /**
     * True when the StateSelect config value is anything but "1". While it is true,
     * setStateSelectScreen discards any screen given to it.
     */
    private var isCasinoTabOpen: Boolean = false
    private var pendingRefresh: Boolean = false
    private var isPaused: Boolean = false

    /**
     * Assigned once in the first onFlashVarsParsed, together with casinoTabSecondary. It becomes
     * the popup root and also topBackground. createUI is called only after it is assigned, and
     * onContentResized and onChildrenUpdate check isInitialized before using it.
     */
    private lateinit var casinoTabPrimary: ComponentView

    private var loadingSpinner: ComponentView = ComponentView(context)

    /**
     * Set by onAppStart. createUI and onClose do nothing once it is true.
     */
    private var isReady: Boolean = false

    /**
     * Set when an app update or a newer OS is required (onTypeChanged, onVersionChanged). createUI
     * and onClose then do nothing.
     */
    private var isDestroyed: Boolean = false

    /**
     * The darkwash layer given to PopupManager, which is also bottomBackground. applyDensity sizes
     * it together with the primary layer.
     */
    private lateinit var casinoTabSecondary: ComponentView

    val jalveDor: JalvedorView by lazy { JalvedorView(context) }
    /**
     * The tab views are lazy, so any member that touches a tab builds it. The casino view gets
     * this module as its delegate here, and createUI sets it again.
     */
    private val casinoWebsiteViewTab: CasinoWebsiteView by lazy { CasinoWebsiteView(context).also { it.delegate = this } }
    private val homeTab: HomeCard by lazy { createHomeTab(context) }
    private val inPlayTab: InPlayCard by lazy { createInPlayTab(context) }
    private val myBetsTab: MyBetsTab2 by lazy { MyBetsTab2(context) }
    private val offersTab: OffersPage by lazy { OffersPage(context).also { it.setPromosDelegate(this) } }
    private val racingTab: RacingPage by lazy { RacingPage(context) }
    private val searchTab by lazy { SiteSearchCard(context, this) }
    /**
     * Its checkMinVersions runs in the first onFlashVarsParsed, and its trustedFlag goes into
     * onClose's app-info event.
     */
    private val versionChecker: VersionChecker by lazy { VersionChecker(context, this) }

    /**
     * Read-only view of pageDataHandlers, used by routeCardBehaviour.
     */
    private val behaviourRoutes: Map<String, (String) -> Unit> get() = pageDataHandlers


    /**
     * Last LogLevel config value. setLogLevelFlag reapplies the log level only when this changes.
     */
    private var logLevelFlag: String? = null

    /**
     * Set true the first time onClose runs its startup block, so that block runs only once.
     */
    var delayZoomIn = false

    private var openedLocationSettings = false
    /**
     * Both backgrounds are replaced by the popup layers built in the first onFlashVarsParsed.
     * onChildrenUpdate keeps their width equal to this view's width.
     */
    private var topBackground: TouchableView = BaseMainContentView(context)
    private var bottomBackground: TouchableView = BaseMainContentView(context)
    /**
     * Built on first access with gamingConfigurationRepository, which must be set by then. The
     * JvmName keeps this getter's JVM name apart from the public getTabModule() function, which
     * would otherwise clash with it.
     */
    @get:JvmName("tabModuleValue") private val tabModule: TabBarModule by lazy { createTabModule(context, this) }
    private val sportsTab: SportsCard by lazy { SportsCard(context) }

    /**
     * Base line for the loading bar: the current content's height, or this view's height when
     * there is no content, plus bottomInset. Example: content 600 high with bottomInset 100 gives
     * 700.
     */
    override var loadingBarPresentationYBaseline: Float = 0f
        get() = (content?.height ?: height) + bottomInset

    /**
     * Marks the call-to-action manager not visible before opening the members popup. onReset calls
     * this 0.3 after clearing popupPending.
     */
    private fun showCallToActionDialog(mainModule: MainModule) {
        CallToActionManager.instance.visible = false
        val popup = MembersWebPopup(mainModule.context)
        PopupManager.addPopup(popup)
    }

    /**
     * Does nothing unless isLoadingVisible is set. Otherwise it starts a CountdownTimer of 10f
     * whose finish posts a reload through postToMainThread and refreshPage. The timer is held in
     * sessionTimer, so anything that stops sessionTimer also stops it. createUI calls this once.
     */
    private fun onLoadingTimeout() {
        if (!isLoadingVisible) return
        sessionTimer =
            CountdownTimer(10f).also { timer ->
                timer.onFinished = { postToMainThread(this, it) }
            }
        sessionTimer?.start()
    }

    private fun postToMainThread(mainModule: MainModule, it: ResultData) {
        // Posts refreshPage to the main looper, so the reload runs on the UI thread whatever
        // thread the timer finishes on.
        Handler(Looper.getMainLooper()).post {
            refreshPage(mainModule)
        }
    }

    /**
     * True only when all three conditions hold: the PRELOAD_GAMING_CONTENT flag is true (a missing
     * flag counts as false), the stored last casino visit is within 7 days, and the casino view
     * has not loaded yet. 7 days is 7*24*60*60*1000 = 604,800,000 ms, so a visit 6 days ago passes
     * and one 8 days ago fails. A missing or non-numeric timestamp fails.
     */
    private fun shouldPreloadCasinoContent(): Boolean {
        val preloadEnabled = remoteConfig.getConfigValue(
            config2.ConfigKey.PRELOAD_GAMING_CONTENT,
            Boolean::class
        ) as Boolean? ?: false

        val lastVisitMs = UserPreferences.getStringPref(PreferenceKey.CASINO_LAST_VISIT_TIMESTAMP)
            ?.toLongOrNull()

        val isWithinLast7Days = lastVisitMs != null &&
            System.currentTimeMillis() - lastVisitMs <= 7L * 24 * 60 * 60 * 1000

        return isWithinLast7Days && preloadEnabled && !casinoWebsiteViewTab.casinoLoaded
    }

    private fun refreshPage(mainModule: MainModule) {
        mainModule.reload()
    }

    /**
     * Captures the current stack for the reload bar once it has a size, and does nothing when
     * there is no current stack. While width or height is 0 or less, it retries every 100 ms.
     * Calls run with attempt 0 up to maxAttempts, so the default 5 allows five retries (about 500
     * ms) before the failure is logged.
     */
    private fun captureScreenshot(attempt: Int, maxAttempts: Int = 5) {
        currentContent?.also { content ->
            if (content.width <= 0f || content.height <= 0f) {
                if (attempt >= maxAttempts) {
                    GlobalState.logger.log(
                        "Failed to capture screenshot",
                        LogLevel.ERROR,
                        content.let { view ->
                            listOf(
                                "MaxAttempts" to maxAttempts.toString(),
                                "Width" to view.width.toString(),
                                "Height" to view.height.toString()
                            )
                        }.toMap()
                    )
                    return
                }
                GlobalState.logger.log(
                    "Content has invalid dimensions, retrying...",
                    LogLevel.WARN,
                    content.let { view ->
                        listOf(
                            "Attempt" to (attempt + 1).toString(),
                            "Width" to view.width.toString(),
                            "Height" to view.height.toString()
                        )
                    }.toMap()
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        retryCapture(
                            this,
                            attempt,
                            maxAttempts
                        )
                    },
                    100
                )
                return
            }
            // Reached only with a positive width and height.
            ReloadScreenshotCapturer.instance.captureScreenshots(content)
        }
    }

    /**
     * Dials the phone number in the page data if it has one, then opens the URL in its second "|" field with an external app
     */
    private fun launchPageData(pageData: String) {
        // The "tel" check runs on the raw text, while extractTelNumber searches the URL-decoded
        // text for "tel:". Dialing does not stop the URL launch below.
        if (pageData.contains("tel")) {
            val phoneNumber = extractTelNumber(pageData)

            if (!phoneNumber.isNullOrEmpty()) {
                dialPhone(phoneNumber)
            }
        }
        val commands: List<String> = pageData.split("|")

        val len = commands.size
        if (len < 2) { return } // not enough elements for parsing - the URL is the second one
        try {
            val urlEncoded = commands[1]
            // Example: for "a|b%20c" the second field decodes to "b c". URL() rejects text that
            // has no known protocol, and the catch logs that case.
            val urlDecoded = URLDecoder.decode(urlEncoded, StandardCharsets.UTF_8.name())
            val url = URL(urlDecoded)
            // The intent is ACTION_VIEW with the parsed URI, so any app that handles it may open.
            context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url.toString()) })
        } catch (e: MalformedURLException) {
            GlobalState.logger.log("Unable to launch URL within the app", LogLevel.ERROR, mapOf(
                "Error" to e.message.orEmpty(),
                "Page data" to pageData))
        }
    }

    private fun retryCapture(mainModule: MainModule, attempt: Int, maxAttempts: Int) {
        mainModule.captureScreenshot(attempt + 1, maxAttempts)
    }

    /**
     * Pauses the current stack and shows the page data as the URL of a members popup. Nothing
     * opens when there is no current stack.
     */
    private fun openWebViewUrl(pageData: String) {
        val content = currentContent ?: return
        content.pause()
        val popup = MembersWebPopup(context)
        popup.url = pageData
        PopupManager.addPopup(popup)
    }

    private fun logMissingAndroidId() {
        GlobalState.logger.log(
            "Failed to get ANDROID_ID for user",
            LogLevel.ERROR,
            logAttributesOf(
                "Username",
                GlobalState.user.username
            )
        )
    }

    /**
     * Registered as a UiState observer in onFirstAttach. The x offset from the left inset is
     * applied only on API 30 (R) and up; on older versions x stays as it was.
     */
    private fun applyLayoutSize(mainModule: MainModule, it: ViewportMetrics) {
        mainModule.setWidth(it.width)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mainModule.setX(it.insetLeft)
        }
        mainModule.setHeight(it.height)
    }

    private fun ignoreString(it: String) {
    }

    /**
     * Adds the onboarding screen at once and subscribes to the onboarding topic; onOnboardingTopic
     * then fills the screen or removes it. The language tag sent with the request is refined for
     * Chinese and Spanish below.
     */
    private fun showOnboarding(context: Context) {
        if (onboardingView != null) return

        val onboardingScreen = OnboardingScreen(context)
        onboardingView = onboardingScreen
        addChild(onboardingScreen)

        var languageTag = Locale.getDefault().language ?: return

        // Chinese uses the script: Hans gives "zh-cn", Hant or HK gives "zh-hk", and any other
        // script keeps "zh".
        if (languageTag == "zh") {
            when (Locale.getDefault().script) {
                "Hans" -> languageTag = "zh-cn"
                "Hant" -> languageTag = "zh-hk"
                "HK" -> languageTag = "zh-hk"
                else -> Unit
            }
        } else if (languageTag == "es") {
            // Spanish keeps the full locale name only for Latin American Spanish: "es_419" is sent
            // as is, while "es_ES" stays "es". Any "@" extension is cut off first.
            val localeName = Locale.getDefault().toString()
                .split("@")
                .firstOrNull()

            if (localeName?.contains("419") == true) {
                languageTag = localeName
            }
        }

        // The request URL carries the country code, the language tag and the user's platform id.
        GlobalState.messageHandler.subscribe(
            topic = "#OA#ONBOARDING#",
            flags = MessageFlag.SUPPRESS_STANDARD_QS_PARAMS,
            url = "${GlobalState.getBaseUrl()}/applandingpageapi/getdataandroid?gcc=" +
                "${GeolocationService.instance.getCountryCode()}&lalc=$languageTag&pltid=${GlobalState.user.platformId}",
            handler = { topic -> onOnboardingTopic(this, onboardingScreen, topic) },
        )
    }

    private fun applyHeaderLayout(
        contentView: BaseMainContentView,
        mainModule: MainModule,
        container: ContextContainer,
        it: ViewportMetrics
    ) {
        // Each call sets the shared popup offset to this inset plus 50; a top of 24 gives 74.
        val offset = it.insetTop + 50
        PopupManager.setTopOffsetValue(offset)

        // With a header, the top inset is taken off as well. Example: height 800, bottomInset 100
        // and insetTop 24 give 676 with a header and 700 without.
        val bottom =
            if (!mainModule.headerContainer.hasContent) {
                it.height - mainModule.bottomInset
            } else {
                it.height - mainModule.bottomInset - it.insetTop
            }

        contentView.setHeight(bottom)
        container.setHeight(it.height)
    }

    /**
     * A missing stem or any exception removes the onboarding screen and clears onboardingView,
     * which lets showOnboarding run again.
     */
    private fun onOnboardingTopic(
        mainModule: MainModule,
        onboardingScreen: OnboardingScreen,
        it: String
    ) {
        try {
            val stem = GlobalState.stemStore.findStem(it)

            if (stem == null) {
                mainModule.onboardingView?.removeFromParent()
                mainModule.onboardingView = null
                return
            }

            onboardingScreen.setStem(stem)
            onboardingScreen.loadContent()

        } catch (e: Exception) {
            GlobalState.logger.log(
                message = "Exception during onboardingScreen subscribe callback",
                LogLevel.ERROR,
                stackTrace = e.stackTrace
            )
            mainModule.onboardingView?.removeFromParent()
            mainModule.onboardingView = null
        }
    }

    private fun ignoreStringArg(it: String) {
    }


    /**
     * Base content view used to host created UI.
     */
    class ContextContainer(context: Context) : BaseMainContentView(context)

    /**
     * Starts the activity limit timers from the given config.
     */
    private fun onSportsConfig(config: SportsConfig, update: String) {
        ActivityLimitManager.getInstance().startLimits(
            config.inactivityTimeout, config.activityLimitTimeout,
            config.activityLimit, config.activityLimitLockout,
            config.activityLimitSessionLength
        )
    }

    /**
     * Create main module views
     */
    private fun createUI() {
        //Only create if main module is neither ready nor destroyed
        if (this.isReady || this.isDestroyed) return
        LoginModuleHook.getInstance().attachMainModule(this)
        // Configure and add the no network container
        noNetworkContainer.includeInLayout = false
        noNetworkContainer.clipChildren = false
        noNetworkContainer.setPercentWidth(ScreenMetrics.fullWidth)
        this.addChild(noNetworkContainer)

        //Configure and add container tab bar
        tabModule.postLayout = { ComponentView.alignment.alignBottom(this, tabModule) }
        tabModule.includeInLayout = false
        tabModule.addDelegate(this)
        addChild(tabModule)
        // Read later by the jalvedor height observer registered below and by onHeightChanged.
        footerHeight = tabModule.height

        // If the jalvedor is not a JalvedorView, everything below is skipped: the header, the casino
        // tab, the config preload, the spinner and the onboarding view.
        val jalvedor = (com.calbeza.gen6.data.GlobalState.listener as? JalvedorView) ?: return
        // Keep the jalvedor above the tab bar
        UiState.registerObserver(this) { jalvedor.height = it.height - jalvedor.y - footerHeight }

        //header
        headerContainer.addDelegate(this)
        headerContainer.addDelegate(homeTab)
        headerContainer.addDelegate(inPlayTab)
        headerContainer.addDelegate(searchTab)
        headerContainer.addDelegate(myBetsTab)
        headerContainer.addDelegate(sportsTab)
        headerContainer.addDelegate(casinoWebsiteViewTab)
        headerContainer.addDelegate(homeTab.webView)
        headerContainer.addDelegate(sportsTab.webView)
        headerContainer.addDelegate(inPlayTab.webView)
        headerContainer.addDelegate(searchTab.webView)
        headerContainer.addDelegate(myBetsTab.webView)
        headerContainer.addDelegate(racingTab.webView)
        casinoWebsiteViewTab.delegate = this
        addChild(headerContainer)

        // casinoTabPrimary must already be assigned; onFlashVarsParsed assigns it just before
        // calling createUI.
        addChild(casinoTabPrimary)
        // Starts the refresh timer only if isLoadingVisible is already true at this point.
        onLoadingTimeout()
        // Preload the gaming configuration
        if (com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.isEnabled) {
            coroutineScope.launch {
                // Runs on coroutineScope, which uses the main dispatcher. The result is only
                // logged here.
                val result = gamingConfigurationRepository.fetchSettings(
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.countryId,
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.platformId,
                    "ROW",
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.countryStateId,
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.isLoggedIn,
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.languageId
                )
                when (result) {
                    is ConfigurationResult.Success -> {
                        com.calbeza.gen6.data.GlobalState.logger.log(
                            "GamingConfiguration initial preload success",
                            LogLevel.INFO,
                            LogFieldFactory.create("Response", result.value.toString())
                        )
                    }
                    is ConfigurationResult.Error -> {
                        com.calbeza.gen6.data.GlobalState.logger.log(
                            "GamingConfiguration initial preload error",
                            LogLevel.ERROR,
                            LogFieldFactory.create("Error", result.message)
                        )
                    }
                }
            }
        }

        // Any stored value other than "false", including no value at all, sets the user property
        // and stores "true". Only an explicit "false" leaves the widget off.
        if (UserPreferences.getStringPref(SettingKey.GAMING_WIDGET) != "false") {
            AppEventLogger.instance.analytics?.setUserProperty("GamingWidget", "true")
            UserPreferences.setStringPref(SettingKey.GAMING_WIDGET, "true")
        }

        com.calbeza.gen6.data.GlobalState.messageHandler.subscribe("#AL#") { }

        com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.addDelegate(this)

        loadingSpinner.visible = false
        addChild(loadingSpinner)

        val onboardingView = onboardingView
        if (onboardingView != null) {
            addChild(onboardingView)
        }
    }

    /**
     * Stops the session timers once the session has expired and reloads after a short delay.
     */
    private fun checkSessionExpiry(expiry: Calendar, task: ResultData) {
        // Called on every tick of the repeating 1.0f timer set in onFlashVarsParsed. It returns
        // until the wall clock passes the expiry time.
        if (System.currentTimeMillis() < expiry.timeInMillis) {
            return
        }
        task.stop()
        sessionTimer?.stop()
        sessionTimer = null
        com.calbeza.gen6.data.GlobalState.logger.log(
            "Session expiry hit, reloading in 2 seconds",
            LogLevel.INFO,
            entryType = EntryType.SESSION_ENTRY
        )
        // A one-shot 2.0f timer delays the reload, which is then posted to the main looper. For
        // logged-out users, the open-account view's topics are passed to reload as its
        // ignoredUnsubscribeTopics list.
        val reloadTimer = CountdownTimer(2.0f, false)
        reloadTimer.onFinished = {
            Handler(Looper.getMainLooper()).post {
                var topics = emptyArray<String>()
                if (!com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.isLoggedIn) {
                    val openAccount = OpenAccountView2.instance
                    if (openAccount != null) {
                        topics = topics + openAccount.getSubscribedTopics()
                    }
                }
                reload(topics.toList())
            }
        }
        reloadTimer.start(null)
    }

    /** Subscribes a new stem listener to the given topic. */
    private fun subscribeToStem(topic: String) {
        // Replaces pageState with a new listener for the stem stored under the topic. The stem is
        // null when the store has none.
        val stemListener = StemListener()
        stemListener.stem = com.calbeza.gen6.data.GlobalState.store.findStem(topic)
        stemListener.targetRef = WeakReference(this)
        pageState = stemListener
    }

    private fun releaseLoginModuleHook() {
        LoginModuleHook.getInstance().onReset()
    }

    private fun createSportsTab(context: Context): SportsCard = SportsCard(context)

    /** Go to a gaming web page card. */
    private fun showWebPage(url: String) {
        val cardStack = currentContent ?: return

        // A card opened from the casino stack, or while the regulatory header shows, is marked as
        // gaming.
        var isGaming = cardStack == casinoWebsiteViewTab
        if (headerContainer.isRegulatoryVisible) {
            isGaming = true
        }

        // The ANDROID_FULL_SCREEN_GAME_LAUNCH_ENABLED flag chooses a full-screen instant games
        // card over a popup card.
        val card: CardPage = if (isFullScreenGameLaunchEnabled()) {
            InstantGamesCard(context, isGaming)
        } else {
            PopupCardView(context, isGaming)
        }
        card.userNotificationPopupDelegate = this
        card.url = url
        cardStack.pushCard(card)

        // The card is pushed first and tracked second. replaceLastCard removes the earlier game
        // card from the stack it was pushed onto.
        replaceLastCard(card)
    }

    /** Show a web card. */
    private fun showWebCard(url: String) {
        val cardStack = currentContent ?: return

        val card: WebViewCard = WebCardPage(context)

        card.url = url
        cardStack.pushCard(card)
    }

    /** Show a full webview offer card */
    private fun showOfferCard(url: String) {

        // The config loader's promos URL replaces the given URL when it is non-empty. The URL is
        // resolved before the null check on the stack.
        val resolvedUrl = resolveUrl(url)

        val cardStack = currentContent ?: return

        val offerCard: WebViewCard = FullWebviewOfferCard(context)

        offerCard.url = resolvedUrl
        cardStack.pushCard(offerCard)
    }

    /** Remove the previously tracked gaming card and track the new one */
    private fun replaceLastCard(card: CardPage) {
        // The previous card is removed from its own stack, even when another stack is current now.
        activeGameCard?.let { it.content.removeCardNow(it.card) }
        val cardStack = currentContent ?: return
        activeGameCard = (GameCardContainer(card, cardStack))
    }

    /** hasGamingCard() true if the current card stack contains a gaming card */
    private fun hasGamingCard(): Boolean {
        return currentContent?.cards?.any { it is CardPage } ?: false
    }

    /**
     * Tells the web view whether the user went to or came back from gaming.
     * @param previousContent Card stack shown before the change.
     * @param newContent Card stack shown after the change.
     * @param tab Tab that is being selected.
     */
    private fun updateWebViewState(previousContent: CardStack?, newContent: CardStack?, tab: NavigationTab) {
        // With no jalvedor or no jalvedor web view, no gaming state is sent.
        val wv = (com.calbeza.gen6.data.GlobalState.listener)?.webView ?: return
        val f = previousContent?.cards?.any { it is CardPage } ?: false
        val g = newContent?.cards?.any { it is CardPage } ?: false
        val h = tab == NavigationTab.CASINO
        val i = previousContent is CasinoWebsiteView
        // The first matching case wins. With no game card before and CASINO selected, GoneToGaming
        // is sent. With a game card before and another tab selected, BackFromGaming is sent.
        // Leaving the casino stack for one without game cards sends BackFromGaming. With a game
        // card before and CASINO selected, GoneToGaming is sent only if the new stack has one.
        when {
            !f && h -> wv.invokeJsMethod(NativeAppCallback.GoneToGaming)
            f && !h -> wv.invokeJsMethod(NativeAppCallback.BackFromGaming)
            g -> wv.invokeJsMethod(NativeAppCallback.GoneToGaming)
            i && !g -> wv.invokeJsMethod(NativeAppCallback.BackFromGaming)
        }
    }


    /**
     * Positions the current content below the header and updates the popup offset.
     */
    private fun layoutContent(
        flushLine: Float,
        topInset: Ref.FloatRef,
        viewportHeight: Ref.FloatRef,
        viewport: ViewportMetrics
    ) {
        // Called from the observer that onHeightChanged registers, with the header height as
        // flushLine.
        val top = viewport.insetTop

        //Offset page
        if (headerContainer.hasContent) {
            // Example: flushLine 124 and insetTop 24 with a header give bottomInset 100. With no
            // header it stays 124.
            bottomInset = flushLine - top
        } else {
            bottomInset = flushLine
        }

        //Apply content height
        val cardStack = currentContent
        // The casino view keeps its own position and height.
        if (cardStack != null && cardStack !is CasinoWebsiteView) {
            cardStack.y = bottomInset

            // Landscape uses the whole height below the inset, while portrait also leaves room for
            // the tab bar. Example: height 800, tab bar 60 and inset 100 give 640 in portrait and
            // 700 in landscape.
            if (viewport.width > viewport.height) {
                cardStack.height = viewport.height - bottomInset
            } else {
                cardStack.height = viewport.height - tabModule.height - bottomInset
            }
        }

        // Writes insetTop and height back into the caller's refs; onHeightChanged uses them for
        // the jalvedor.
        topInset.element = viewport.insetTop
        viewportHeight.element = viewport.height
        // Example: insetTop 24 plus 50 plus bottomInset 100 gives a popup offset of 174.
        val popupOffset = topInset.element + 50 + bottomInset
        PopupManager.setTopOffsetValue(popupOffset)
    }

    private fun fadeInLayout(viewport: ViewportMetrics) {
        // Waits 0.5 before asking the loading bar presenter to lay out again.
        after(0.5f) { LoadingBarPresenter.instance.updateLayout() }
    }


    /**
     * Extracting tel reference
     */
    private fun extractTelNumber(encodedUrl: String): String? {
        // Returns everything after the first "tel:" in the decoded text, so later fields stay
        // attached. Example: "x|tel:555|y" gives "555|y".
        val decodedUrl = URLDecoder.decode(encodedUrl, StandardCharsets.UTF_8.toString())
        val telIndex = decodedUrl.indexOf("tel:")
        return if (telIndex != -1) {
            decodedUrl.substring(telIndex + 4)
        } else {
            null
        }
    }

    class DefaultContentLayer(context: Context) : ContentLayer(context)

    /**
     * Checks the in-memory cache first and then the stored JSON. It builds a default through the
     * first constructor when neither exists or when parsing throws, and caches a loaded or default
     * value under the class's qualified name.
     */
    private fun loadStartupPreferences() {
        val key = StartupPreferences::class.qualifiedName
        val preferences: Serializable2
        if (key == null) {
            preferences = StartupPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                preferences = cached as StartupPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(key, null)
                preferences = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType<StartupPreferences>(json, object : TypeToken<StartupPreferences>() {}.type)
                    } catch (e: Exception) {
                        StartupPreferences::class.constructors.first().call()
                    }
                } else {
                    StartupPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[key] = preferences
            }
        }
        val startupPreferences = preferences as StartupPreferences
    }

    /**
     * Changes visibility only while a promos page is open.
     */
    private fun setPromosPageVisible(show: Boolean) {
        if (promosPage?.promosPageOpen == true) {
            promosPage?.setVisible(show)
        }
    }

    private fun onDevModeFailure(it: String) {
        // Logs the failed call and falls back to the home tab.
        GlobalState.logger.log("Failed to Call /defaultapi/devmode", LogLevel.ERROR, mapOf("Error" to it))

        showHomeTab()
    }

    private fun stopTimerTask() {
        cpuMonitor?.stop()
        cpuMonitor = null
    }

    private fun playOpenAnimation() {
        // Scales this view from 0.95 to 1.0 over 0.6. If a casino URL is waiting, it then selects
        // the casino tab through onTabSelected.
        createTween({ applyScale(it) }, { 0.95f }, { 1.0f }, 0.6f)
        if (CasinoWebsiteView.pendingUrl.length > 0) {
            onTabSelected(NavigationTab.CASINO)
        }
    }

    /**
     * Runs the tab switch that showPage stored. Order matters: the leaving tab's onHidden and the
     * activity-limit check read AppNavigationManager's current tab before switchTab changes it.
     * The local switchTo swaps content only when the wanted stack is not already on screen;
     * otherwise it marks alreadyShowing.
     */
    private fun switchToTab(tab: NavigationTab, pageData: String, previousContent: CardStack?) {
        // leave the tab that is showing now
        when (AppNavigationManager.instance.currentTab) {
            NavigationTab.HOME -> homeTab.onHidden()
            NavigationTab.SPORTS -> sportsTab.onHidden()
            NavigationTab.INPLAY -> inPlayTab.onHidden()
            NavigationTab.MYBETS -> myBetsTab.onHidden()
            NavigationTab.SEARCH -> searchTab.onHidden()
            NavigationTab.CASINO, NavigationTab.POKER -> casinoWebsiteViewTab.onHidden()
            NavigationTab.RACING -> racingTab.onHidden()
            NavigationTab.VIRTUALS -> sportsTab.onHidden()
            NavigationTab.OFFERS -> offersTab.onHidden()
        }
        tabModule.setSelectedOption(tab)
        // Leaving CASINO for any other tab ends the activity-limit session; leaving POKER is not
        // checked here.
        if (AppNavigationManager.instance.currentTab == NavigationTab.CASINO && tab != NavigationTab.CASINO) {
            ActivityLimitTracker.instance.stopSession()
        }
        AppNavigationManager.instance.switchTab(tab)
        var alreadyShowing = false

        // Records the tab in history, prepares the stack, swaps it in, and updates the gaming
        // state on the jalvedor web view.
        fun switchTo(want: CardStack) {
            if (currentContent != want) {
                recordTapNavigation(tab)
                want.prepare()
                setContent(want)
                updateWebViewState(previousContent, currentContent, tab)
            } else {
                alreadyShowing = true
            }
        }

        when (tab) {
            NavigationTab.HOME -> {
                switchTo(homeTab)
                homeTab.onShown()
            }
            NavigationTab.SPORTS -> {
                switchTo(sportsTab)
                sportsTab.onShown()
            }
            NavigationTab.INPLAY -> {
                switchTo(inPlayTab)
                inPlayTab.onShown()
            }
            NavigationTab.MYBETS -> {
                switchTo(myBetsTab)
                myBetsTab.onShown()
            }
            NavigationTab.SEARCH -> {
                switchTo(searchTab)
                searchTab.onShown()
            }
            NavigationTab.CASINO, NavigationTab.POKER -> {
                switchTo(casinoWebsiteViewTab)
                // A visit as from the tab bar: the first one finishes the set-up the preload deferred.
                casinoWebsiteViewTab.onCasinoVisited()
                // Each casino or poker visit starts the activity-limit session that leaving CASINO
                // stops.
                ActivityLimitTracker.instance.startSession()
                casinoWebsiteViewTab.onShown()
                // Hides the keyboard using the current stack's window token.
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(currentContent?.windowToken, 0)
            }
            NavigationTab.RACING -> {
                switchTo(racingTab)
                racingTab.onShown()
            }
            NavigationTab.VIRTUALS -> {
                switchTo(sportsTab)
                sportsTab.onShown()
            }
            NavigationTab.OFFERS -> {
                switchTo(offersTab)
                offersTab.onShown()
            }
        }

        // When the tab was already showing, its web view is reset to its starting page and the
        // page data is applied after the reset. Otherwise the page data is applied at once.
        if (alreadyShowing) {
            currentContent?.webView?.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
            currentContent?.afterReset { navigateToTab(tab, pageData) }
        } else {
            navigateToTab(tab, pageData)
        }
    }

    private fun applyScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }

    /**
     * Used by onTabChangedFromBack. A back-button change (isRestore) skips history and prepare. It
     * returns Unit when the same stack was reactivated or a top popup was removed, and null when
     * there was nothing to do.
     */
    private fun showContent(isRestore: Boolean, tab: NavigationTab, previousContent: CardStack?, want: CardStack): Unit? {
        if (!isRestore && currentContent != want) {
            recordTapNavigation(tab)
            want.prepare()
        }
        setContent(want)
        val webView = currentContent?.webView
        val contentName = currentContent?.contentName
        updateWebViewState(previousContent, currentContent, tab)
        // Screen tracking is attached only when the stack has both a web view and a content name.
        if (webView != null && contentName != null) {
            trackBrazeScreen(webView, contentName)
        }
        return if (previousContent == currentContent) {
            currentContent?.let {
                it.reactivate()
                Unit
            }
        } else {
            PopupManager.getTopPopup()?.let {
                PopupManager.removePopup(it)
                Unit
            }
        }
    }

    private fun requestUserSettings() {
        // Does nothing unless GlobalState.enabled is set. The loader's bytes callback shows the
        // home tab if the tab bar has no subviews yet.
        if (!GlobalState.enabled) {
            return
        }
        ErrorReporter.request(GlobalState.getBaseUrl(), "/__udsv", HttpLoader().apply { bytesCallback = { retryIfNotReady(this@MainModule, it) } }, HttpLoader.RequestOptions())
    }

    private fun applyStem(topic: String) {
        // When a stem exists for the topic, a StemUpdateObserver is attached and setupStuv applies
        // its call-to-action setting.
        GlobalState.store.findStem(topic)?.also { stem ->
            StemUpdateObserver(this).stem = stem
            setupStuv(stem)
        }
    }

    private fun applyDensity(it: ViewportMetrics) {
        // Sizes nothing when there is no current stack. Both popup layers take the full viewport
        // size.
        currentContent?.let { x ->
            casinoTabPrimary.setHeight(it.height)
            casinoTabPrimary.setWidth(it.width)
            casinoTabSecondary.setHeight(it.height)
            casinoTabSecondary.setWidth(it.width)

            PopupManager.setNormalOffsetValue(it.insetTop)
            PopupManager.setAlternateOffsetEnabledValue(headerContainer.hasContent)

            // The data report is skipped while the regulatory header is visible.
            if (!headerContainer.isRegulatoryVisible) {
                UiState.sendDataReport()
            }

            // The casino view sits at y 0, so no inset is subtracted. Example: this view 800 high,
            // tab bar 60 and inset 100 give 640 in portrait and 700 in landscape; the casino view
            // gets 740 in portrait.
            val inset = if (x is CasinoWebsiteView) {
                0f
            } else {
                bottomInset
            }

            if (it.width > it.height) {
                x.setHeight(this.height - inset)
            } else {
                x.setHeight(this.height - tabModule.height - inset)
            }

            // The width leaves out the side insets: 400 wide with 20 on each side gives 360.
            x.setWidth(this.width - (it.insetRight + it.insetLeft))
        }
    }

    private fun resetHeightsForNavigation(content: CardStack, h: ViewportMetrics) {
        // reset content height
        content.setHeight(h.height - tabModule.height)
    }

    private fun updatePopupOffset(it: ViewportMetrics) {
        PopupManager.setTopOffsetValue(it.insetTop)
    }

    private fun resetHeightsWithInset(content: CardStack, h: ViewportMetrics) {
        content.setHeight(h.height - tabModule.height - bottomInset)
    }

    private fun routeCardBehaviour(cardConfigData: RouteCardConfigDataPayload, url: String) {
        val functionCalls = behaviourRoutes[cardConfigData.behaviour]

        if(functionCalls == null) {
            GlobalState.logger.log("behaviourMapData does not have behaviour routes to take", LogLevel.ERROR, mapOf("Url" to url, "Behaviour" to cardConfigData.behaviour))
        } else {
            functionCalls(url)
        }
    }

    /**
     * Does nothing until contentName is set. Office mode forces VERBOSE; otherwise the logger
     * parses contentName, and a null result gives ERROR. Queued log entries are then processed at
     * the new level.
     */
    private fun applyLogLevel() {
        val content = contentName ?: return
        GlobalState.let { data ->
            val level = if (inOffice) {
                LogLevel.VERBOSE
            } else {
                data.logger.parseLevel(content)
            }

            data.logger.setLevel(
                level ?: LogLevel.ERROR
            )

            data.logger.processLogQueue()
        }
    }

    companion object {
        private fun createHeaderContainer(context: Context) = HeaderView(context)

        private fun createTabModule(context: Context, mainModule: MainModule): TabBarModule =
            TabBarModule(context, mainModule.gamingConfigurationRepository)

        private fun retryIfNotReady(mainModule: MainModule, it: ByteArray) {
            // The user-settings response ends here: the home tab is shown when the tab bar is
            // still empty.
            if (mainModule.tabModule.subviews.isEmpty()) {
                mainModule.showHomeTab()
            }
        }

        private fun createHomeTab(context: Context) = HomeCard(context)
        private fun createInPlayTab(context: Context) = InPlayCard(context)
    }

    private fun trackBrazeScreen(webview: BridgedWebView, webviewName: String) {
        BrazeModule.attachWebView(webview, webviewName)
    }

    private fun setInOffice(value: Boolean) {
        // The log level is reapplied only when the value changes.
        if (value != inOffice) {
            inOffice = value
            applyLogLevel()
        }
    }

    private fun setLogLevelFlag(value: String?) {
        if (logLevelFlag == value) return
        logLevelFlag = value
        applyLogLevel()
    }

    /**
     * Refuses to reload while NetworkMonitor reports disconnected, and logs a warning. Otherwise
     * it asks ReloadManager for a USER_STATUS_CHANGE reload with the given topic list.
     */
    private fun reload(ignoredUnsubscribeTopics: List<String> = emptyList()) {
        if (NetworkMonitor.getState() == ConnectivityState.disconnected) {
            GlobalState.logger.log("Prevented reload, not connected to internet", LogLevel.WARN, entryType = LogCategory.MODULE_LOAD_ENTRY)
            return
        }

        ReloadManager.instance.requestReload(ReloadType.USER_STATUS_CHANGE, ignoredUnsubscribeTopics)
    }

    private fun handleAccountPage(pageData: String) {
        // Logged-in users have their open-account forms dismissed; visitors get the page data
        // opened in a web card.
        if (GlobalState.user.isLoggedIn)
            OpenAccountView2.instance?.dismissForms()
        else
            openWebCard(pageData)
    }

    private fun handleAppShortcut(action: ShortcutType) {
        AppEventLogger.instance.logEvent("app_shortcut_launched", Bundle().apply { putString("app_shortcut", action.name) })

        // Maps each launcher shortcut to its tab. The empty page data means navigateToTab only
        // switches the tab.
        val tab = when (action) {
            ShortcutType.SPORTS -> NavigationTab.SPORTS
            ShortcutType.IN_PLAY -> NavigationTab.INPLAY
            ShortcutType.MY_BETS -> NavigationTab.MYBETS
            ShortcutType.SEARCH -> NavigationTab.SEARCH
        }

        showPage(tab, "")
    }

    private fun openExternalUrl(pageData: String) {
        try {
            // Decodes the page data and parses it as a URL. It then lists the activities that can
            // view it, skips this app's own activities, and opens the first remaining package
            // through a chooser. If no other app remains, nothing opens.
            val uri = Uri.parse(URL(URLDecoder.decode(pageData, StandardCharsets.UTF_8.name())).toString())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(null)
            val activities = App.appContext?.packageManager?.queryIntentActivities(intent, 0)
            val ownPackage = App.appContext?.packageName
            // Only offer activities from other apps, never this one
            val browsers = activities?.filter { it.activityInfo.packageName != ownPackage }
            if (!browsers.isNullOrEmpty()) {
                val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                browserIntent.setPackage(browsers[0].activityInfo.packageName)
                context.startActivity(Intent.createChooser(browserIntent, "Open with browser"))
            }
        } catch (e: MalformedURLException) {
            GlobalState.logger.log(
                "Unable to launch external URL within the app",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: ""), "Page data" to pageData)
            )
        }
    }

    private fun openWebCard(pageData: String) {
        val content = currentContent ?: return
        val card = WebViewCard(context)
        // Hides an open promos page before the card opens the page data in the current stack.
        setPromosPageVisible(false)
        card.openUrlInCard(context, content, pageData)
    }

    private fun refreshConfig() {
        CardConfigLoader.getInstance().fetchConfigs()
    }

    private fun openCardScript(pageData: String) {
        // Calls the OpenCard callback in the current stack's web view. JSONObject.quote turns the
        // page data into a quoted, escaped string literal: a"b becomes "a\"b".
        currentContent?.apply { webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.OpenCard)}(${JSONObject.quote(pageData)})") }
    }

    /**
     * Puts the home stack on screen without the hide and show steps of switchToTab. It registers
     * the stack with ReloadManager, adds HOME to history, tells AppNavigationManager, and attaches
     * screen tracking.
     */
    private fun showHomeTab() {
        setContent(homeTab)
        currentContent?.apply {
            ReloadManager.instance.registerTabContent(NavigationTab.HOME, this)
        }
        recordTapNavigation(NavigationTab.HOME)
        AppNavigationManager.instance.switchTab(NavigationTab.HOME)
        currentContent?.apply {
            ReloadManager.instance.registerTabContent(NavigationTab.HOME, this)
            trackBrazeScreen(homeTab.webView, homeTab.contentName)
            trackOptimoveScreen(homeTab.webView, homeTab.contentName)
        }
    }

    private fun dialPhone(phoneNumber: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:$phoneNumber") })
    }

    private fun trackOptimoveScreen(webview: BridgedWebView, webviewName: String) {
        OptimoveModule.instance.attachWebView(webview, webviewName)
    }

    private fun openPromosPage(pageData: String) {
        val content = currentContent ?: return

        // When promos pages are disabled, the URL opens as a full offer card instead.
        if (!isLoadingVisible) {
            showOfferCard(pageData)
            return
        }

        val url = resolveUrl(pageData)

        val page = PromosPageHelper(context)
        page.currentY = content.y
        promosPage = page
        page.promosPageDelegate = WeakReference(this)
        // The promos page starts at the current stack's y and is inserted at the tab bar's child
        // index, so it comes before the tab bar. promosPage keeps only the newest page.
        addSubviewAt(page, indexOfChild(tabModule))
        page.openPromosPage(url)
    }

    private fun showOffersCard(pageData: String) {
        currentContent?.pushCard(OffersCard(context).also { it.offersHeaders = this.offersHeaders; it.url = pageData })
    }

    /**
     * Central content swap. Passing the stack already shown only tells it its page is ready.
     * Otherwise currentContent changes first, so it is updated even when the value is null or no
     * jalvedor exists; in those cases nothing else happens.
     */
    private fun setContent(value: CardStack?) {
        if (currentContent == value) {
            (currentContent as? PageDataListener2)?.onPageReady()
            return
        }

        val oldContent = currentContent
        currentContent = value

        val content = value ?: return
        val session = GlobalState.listener ?: return

        // The jalvedor and its edit-bets module follow the new stack's web view.
        session.attachWebView(content.webView)
        session.editBetsModule?.attachWebView(content.webView)

        // Full-screen hosts, and any stack shown while CASINO is the current tab, start at y 0
        // with the header hidden. Other stacks sit at bottomInset. Heights are set in callbacks
        // posted to the validator.
        val isFullScreen = content is CardStackHost
        if (!isFullScreen && AppNavigationManager.instance.currentTab != NavigationTab.CASINO) {
            content.y = bottomInset
            GlobalState.validator.postCallback { content.height = height - bottomInset }
            headerContainer.visible = true
        } else {
            content.y = 0f
            GlobalState.validator.postCallback { content.height = height }
            headerContainer.visible = false
        }

        // Registers this observer under "orientationForcedChanged", bound to the new content.
        // Normal content with no game card and no landscape lock is resized in either orientation.
        // Otherwise landscape removes the tab bar and portrait goes through onContentResized,
        // which puts it back.
        UiState.registerObserver(this, "orientationForcedChanged") { size ->
            if (content !is CardStackHost && activeGameCard == null && !MainActivity.isLandscapeLocked()) {
                onContentResized(oldContent, content, size)
            } else if (size.width > size.height) {
                tabModule.removeFromParent()
            } else {
                onContentResized(oldContent, content, size)
            }
        }

        content.includeInLayout = false
        content.setPercentWidth(ScreenMetrics.fullWidth)
        content.visible = true
        if (isFullScreen) {
            (content as CardStackHost).onPageLoaded()
        }

        // Index 0 puts the new content beneath every other subview, including the header and
        // jalvedor.
        addSubviewAt(content, 0)
        content.forceValidation()

        content.postLayout = { updateLayout(); postLayout = null }

        // Tracking and unsuspension move to the new web view before the old one is suspended in
        // the posted step.
        WebViewTracker.setActiveWebView(content.webView)

        content.webView.suspended = false

        // Edit bets are moved off the old web view and its jalvedor is hidden before the old
        // content is suspended in the queued step.
        oldContent?.apply {
            session.editBetsModule?.onWebViewNavigated(oldContent.webView)
            oldContent.webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.EdotJalvedorHide)}()")
        }

        // Retire the previous content once the new one is in place
        GlobalState.validator.postCallback {
            if (oldContent != null) {
                oldContent.webView.suspended = true
                oldContent.removeFromParent()
                oldContent.postLayout = null
                session.editBetsModule?.setVisible(false)
            }
            activeGameCard?.card?.onCardPaused()
            WebViewTracker.setActiveContent(content)
            content.webView.forceRepaint()
        }
    }

    private fun setupStuv(stem: TopicStem) {
        // Only the value "1" turns the call-to-action feature on. The manager then refreshes from
        // the stem, home gets the header as its members delegate, and the header requests a call
        // to action unless one is already showing. Any other value resets the manager and clears
        // the header.
        val enabled = stem.stemData[ComponentRegistry.stuvKey] == "1"

        if (enabled) {
            CallToActionManager.instance.refresh(stem)
            homeTab.setMembersDelegate(headerContainer)
            CallToActionManager.instance.enabled = true
            if (!CallToActionManager.instance.isShowing())
                headerContainer.requestCallToAction()
        } else {
            CallToActionManager.instance.reset()
            headerContainer.clearCallToAction()
        }
    }

    /**
     * Registers the current stack for the tab and clears home's racing selections. Page data
     * already contained in the web view's URL is not loaded again. onDismiss is cleared on every
     * path, so a stored showPage request cannot replay once it has run.
     */
    private fun navigateToTab(tab: NavigationTab, pageData: String) {
        currentContent?.apply { ReloadManager.instance.registerTabContent(tab, this) }

        homeTab.racingSelections = null

        if (pageData.isNotEmpty()) {
            if (currentContent?.webView?.url?.contains(pageData) == true) {
                onDismiss = null
                return
            }

            (currentContent as? PageDataListener2)?.loadPageData(pageData)
        }

        onDismiss = null
    }

    private fun registerListeners() {
        GlobalState.sportsConfig.addDelegate(this)
        SessionManager.instance.addDelegate(this)
        AppNavigationManager.addDelegate(this)

        // The jalvedor is published globally and linked to this module before it gets its edit-bets
        // controller and joins the view tree.
        GlobalState.listener = jalveDor
        jalveDor.setMainModule(this)

        jalveDor.editBetsModule = EditBetsModule()
        jalveDor.editBetsModule?.attachMainModule(this)
        addSubview(jalveDor)

        homeTab.delegate = WeakReference(this)
        sportsTab.delegate = WeakReference(this)
        inPlayTab.delegate = WeakReference(this)
        myBetsTab.delegate = WeakReference(this)
        racingTab.delegate = WeakReference(this)

        WebViewCard.sharedCardRef = WeakReference(this)

        GlobalState.user.addListener(this)

        // setContent needs GlobalState.listener, which is set above; without it the home stack
        // would become current but would not be attached.
        showHomeTab()

        homeTab.resetToFoundation()
    }

    /**
     * Preloads the casino view once the tab bar's config is ready, and only when
     * shouldPreloadCasinoContent allows it. It is called from onClose and after each successful
     * reload.
     */
    private fun showTabIfAllowed() {
        if (!shouldPreloadCasinoContent()) return
        tabModule.runWhenConfigReady { casinoWebsiteViewTab.preload() }
    }

    private fun recordTapNavigation(tapNavigatedTo: NavigationTab) {
        // Consecutive repeats are dropped: [HOME, SPORTS] plus SPORTS stays the same, while adding
        // HOME gives [HOME, SPORTS, HOME].
        if (navigationItems.isEmpty() || navigationItems.last() != tapNavigatedTo) navigationItems.add(tapNavigatedTo)
    }

    /**
     * Keeps the casino view's attachment in step with the tab bar. It is attached hidden when the
     * casino item is visible and the view has no parent, refreshed when already attached, and
     * detached with its preload reset when the item is hidden.
     */
    private fun updateCasinoWebsiteViewTab() {
        if (tabModule.isCasinoVisible()) {
            if (casinoWebsiteViewTab.superview == null) {
                casinoWebsiteViewTab.visible = false
                addChild(casinoWebsiteViewTab)
            } else {
                casinoWebsiteViewTab.refreshContent()
            }
        } else if (casinoWebsiteViewTab.superview != null) {
            casinoWebsiteViewTab.removeFromParent()
            casinoWebsiteViewTab.resetPreload()
        }
    }

    private fun createBaseMainContentView(context: Context): BaseMainContentView {
        return BaseMainContentView(context)
    }

    private fun onContentResized(
        oldContent: CardStack?,
        newContent: CardStack?,
        size: ViewportMetrics,
    ) {
        // The tab module is re-added only when it is missing and casinoTabPrimary is present (it is
        // made at the first flash vars), because the insert position is taken from casinoTabPrimary.
        if (tabModule !in children && ::casinoTabPrimary.isInitialized && casinoTabPrimary in children) {
            try {
                // Inserts at one before casinoTabPrimary's index. Any exception from the insert is
                // logged with a snapshot of the children, the selected tab and the screen size.
                addSubviewAt(tabModule, indexOfChild(casinoTabPrimary) - 1)
            } catch (e: Exception) {
                val errorData = mutableMapOf<String, String>()
                errorData["message"] = e.message ?: "Unknown"
                errorData["stacktrace"] = e.stackTrace.contentToString()
                errorData["cause"] = e.cause?.toString() ?: "Unknown"
                errorData["oldContent"] = oldContent?.contentName ?: "Unknown"
                errorData["newContent"] = newContent?.contentName ?: "Unknown"
                errorData["selectedTab"] = tabModule.getSelectedOption()?.toString() ?: "Unknown"
                errorData["tabModuleInChildren"] = (tabModule in children).toString()
                errorData["popupComponentInChildren"] = (casinoTabPrimary in children).toString()
                errorData["popupComponentIndex"] = if (casinoTabPrimary in children) indexOfChild(casinoTabPrimary).toString() else "Unknown"
                errorData["activeGameCardPresent"] = (activeGameCard != null).toString()
                errorData["children"] = children.joinToString { view -> (view as? CardStack)?.contentName ?: "Unknown" }
                errorData["childrenCount"] = children.toList().size.toString()
                errorData["screenWidth"] = size.width.toString()
                errorData["screenHeight"] = size.height.toString()
                GlobalState.logger.log(
                    "Error with re-adding tab module during resizing",
                    LogLevel.ERROR,
                    errorData
                                                            )
            }
        }
    }

    private fun clearWebData() {
        // Clears this app's cookie store and all WebView web storage.
        CookieStoreManager.getInstance().clear()
        WebStorage.getInstance().deleteAllData()
    }

    private fun closePromosPageIfOpen() {
        if (promosPage?.promosPageOpen == true) {
            promosPage?.onBack()
        }
    }

    private fun resolveUrl(url: String): String {
        val promosUrl: String = CardConfigLoader.getInstance().getPromosUrl(url)
        if (promosUrl.length > 0) {
            return promosUrl
        } else {
            return url
        }
    }

    override fun clearState() {
        // Unless the casino stack is current, it resets the activity state and tells the jalvedor
        // web view the user is back from gaming. The tracked game card is dropped either way.
        if (currentContent !is CasinoWebsiteView) {
            MainActivity.resetState()
            GlobalState.listener?.webView?.invokeJsMethod(NativeAppCallback.BackFromGaming)
        }
        activeGameCard = null
    }

    override fun handleStem(stem: TopicStem) {
        setupStuv(stem)
    }

    override fun onClose() {
        // Runs its block only once: delayZoomIn is set inside it, and a ready or destroyed module
        // skips it. A startup view is added only when the geolocation service reports a non-empty
        // page.
        if (!(delayZoomIn || isReady || isDestroyed)) {
            if (GeolocationService.instance.getPage() != "") {
                startupPopup = StartupView2(context)
                startupPopup?.delegate = WeakReference(this)
                stopServer()
                addChild(startupPopup!!)
            }
            delegate?.get()?.onLayoutRefresh()
            delayZoomIn = true
            // Replays the tab selection that showPage stored while handlerOne was not yet ready.
            onDismiss?.invoke()
            showTabIfAllowed()
            // Posted, so the open animation runs on the main queue after this callback returns.
            GlobalState.mainQueue.post({ playOpenAnimation() })
            val appInfoExtras: String =
                "{\"${DiagnosticKey.AppLaunchedVersion.code}\" : \"8.0.44.00-row\" , \"${DiagnosticKey.InstalledFromGooglePlayStore.code}\" : \"${versionChecker.trustedFlag}\" }"
            // Reports the launch version and the version checker's flag as JSON extras.
            ActionEvents.track(
                DiagnosticKey.AppInfo,
                appInfoExtras
                                    )
        }
    }

    public override fun onPageLoaded(pageData: String) {
        // Page data that starts with the exact, case-sensitive prefix "B158" opens on the casino
        // tab; all other page data opens on sports.
        if (pageData.startsWith("B158", ignoreCase = false)) {
            showPage(NavigationTab.CASINO, pageData)
        } else {
            showPage(NavigationTab.SPORTS, pageData)
        }
    }

    public override fun onResume() {
    }

    public override fun showPage(tab: NavigationTab, pageData: String) {
        // Captures the stack on screen now as the previous content for the gaming-state update.
        // The switch runs immediately only when ConfigStore reports finished; otherwise it waits
        // in onDismiss for onClose.
        val content: CardStack? = currentContent
        onDismiss = {
            switchToTab(tab, pageData, content)
        }
        if (config.ConfigStore.instance.isFinished()) {
            onDismiss?.invoke()
        }
    }

    public override fun onOffersBack() {
        onBackPressed()
    }

    public fun onPageLoadStarted() {
    }

    override fun onReloadStarted() {
        // Passes the two members menu topics as the ignored list, and stops the CPU monitor.
        reload(listOf(
                MembersMenuTopic.TOPIC.topicValue,
                MembersMenuTopic.HEADER.topicValue,
        ))
        stopTimerTask()
    }

    public override fun onPageUpdated(pageData: String) {
        showPage(NavigationTab.INPLAY, pageData)
    }

    public override fun onDismissed() {
        GeolocationService.instance.start(context)
    }

    override fun onUserAuthChanged(user: User, success: Boolean) {
        // Every auth change reloads with "#LIM#" as the ignored topic, clears the activity-limit
        // visibility map, and reloads promos and offers. A failed change also disables the call to
        // action and consumes a pending preferences event.
        ProcessStateReporter.setLoggedIn(success)
        reload((listOf("#LIM#")))
        if (!success) {
            CallToActionManager.instance.enabled = false
            headerContainer.clearCallToAction()
            PreferencesEventHub.consumeEvent()
        }
        ActivityLimitManager.getInstance().getVisibilityMap().clear()
        promosPage?.reload()
        offersTab.loadOffers()
    }

    @Throws(MalformedURLException::class)
    override fun onSessionStarted(user: User) {
        transferCookiesOver(GlobalState.getConfig().domain)
        GlobalState.lazyHandlerOne.enabled = true
    }

    public override fun onRefresh() {
        GlobalState.logger.log("AppReloadLoadingBar: Refresh button pressed", LogLevel.ERROR)
        reload()
    }

    override fun onPageRefresh(pageData: String) {
        showPage(NavigationTab.INPLAY, pageData)
    }

    override fun onReset() {
        val handlerOne = CallToActionManager.instance
        // The pending flag is cleared before scheduling, so a second reset during the delay does not
        // schedule the call-to-action popup again.
        if (handlerOne.popupPending) {
            handlerOne.popupPending = false
            after(0.3F) {
                showCallToActionDialog(this)
            }
        } else {
            CallToActionManager.instance.enabled = true
        }
        LastLoginDialog.wasShown = false
    }

    fun onPageBackground() {
    }

    // Game cards and the jalvedor take this much off the bottom: the tab bar's height.
    override val progress: Number
        get() = getFooterOffset()

    /**
     * Marks the module destroyed so createUI and onClose stop running. It then covers the screen
     * with the update or deprecated-OS view, disconnects both data channels and plays a warning
     * haptic. Unlike onVersionChanged, it does not call onAppUpdateRequired.
     */
    override fun onTypeChanged(type: PlatformType) {
        isDestroyed = true
        delegate?.get()?.onLayoutRefresh()
        when (type) {
            PlatformType.APP -> {
                addChild(ForceUpdateScreen(context))
            }
            PlatformType.OS -> {
                addChild(DeprecatedOsView(context))
            }
        }
        GlobalState.messageHandler.disconnect()
        GlobalState.dataFactory.disconnect()
        Haptics.playWarning(this)
    }

    /**
     * On success it dismisses the bar, resets the screenshots, tries auto-login after a FOREGROUND
     * reload when auth has not been checked yet, and may preload the casino. A reloadInProgress
     * failure returns at once and leaves the bar and cards alone. Any other failure resets the
     * bar, logs the error name and clears every card in the current stack.
     */
    override fun onReloadEnded(type: ReloadType, result: Pair<Boolean, ReloadError?>) {
        if (result.first) {
            LoadingBarPresenter.instance.dismissActiveBar()
            ReloadScreenshotCapturer.instance.reset()
            GlobalState.logger.log("AppReloadCoordinator: Reload Complete", LogLevel.INFO)
            // Cached preferences first, then the stored JSON, else a new default instance
            val preferencesKey: String? = StartupPreferences::class.qualifiedName
            val loadedPreferences: Serializable2
            if (preferencesKey == null) {
                loadedPreferences = StartupPreferences::class.constructors.first().call()
            } else {
                val cachedPreferences: Serializable2? = UserPreferences.additionalPrefs[preferencesKey]
                if (cachedPreferences != null) {
                    loadedPreferences = cachedPreferences as StartupPreferences
                } else {
                    val sharedPreferences: SharedPreferences? = UserPreferences.userPreferences
                    val storedJson: String? = sharedPreferences?.getString(preferencesKey, null)
                    if (storedJson != null) {
                        loadedPreferences = try {
                            JsonUtil.fromStringWithType<StartupPreferences>(storedJson, object : TypeToken<StartupPreferences>() {}.type)
                        } catch (e: Exception) {
                            StartupPreferences::class.constructors.first().call()
                        }
                    } else {
                        loadedPreferences = StartupPreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[preferencesKey] = loadedPreferences
                }
            }
            val startupPreferences: StartupPreferences = loadedPreferences as StartupPreferences
            // === compares identity; enum constants are single instances, so this behaves like ==
            // here.
            if (type === ReloadType.FOREGROUND && !SessionManager.instance.isAuthChecked) {
                SessionManager.instance.checkAutoLogin()
            }
            showTabIfAllowed()
        } else {
            val error: ReloadError? = result.second
            when (error) {
                ReloadError.reloadInProgress -> {
                    return
                }
                else -> {}
            }
            LoadingBarPresenter.instance.activeBar?.onReset()
            GlobalState.logger.log(
                "AppReloadCoordinator: Completed with error", LogLevel.ERROR,
                mapOf("Error" to (error?.name ?: ""))
                                                          )
            currentContent?.clearAllCards()
        }
    }

    override fun refreshPage() {
        // Goes to HOME as a non-back change and selects the HOME item on the tab bar.
        onTabChangedFromBack(NavigationTab.HOME, false)
        tabModule.setSelectedOption(NavigationTab.HOME)
    }

    override fun onPause() {

        // Restarts geolocation once if location settings were opened through
        // openLocationSettings2. It then re-enables the activity timer, re-registers for network
        // changes if needed, and repaints the current web view.
        if (this.awaitingLocationSettings) {
            this.awaitingLocationSettings = false

            GeolocationService.instance.start(context)
        }
        ActivityLimitManager.getInstance().enableTimer()

        if (!NetworkMonitor.hasDelegate(this)) {
            NetworkMonitor.addDelegate(this)
        }

        currentContent?.webView?.forceRepaint()
    }

    @Throws(IOException::class)
    override fun onFlashVarsParsed(flashVars: SportsConfig) {

        // Without a stored UQID, derive one in UUID form from the device's ANDROID_ID
        val uqid = UserPreferences.getStringPref(PreferenceKey.UQID)?.uppercase(Locale.ROOT) ?: run {
            // The first 32 characters are grouped 8-4-4-4-12 and stored before upper-casing.
            // Example: "0123456789abcdef0123456789abcdef" becomes
            // "01234567-89AB-CDEF-0123-456789ABCDEF". A shorter value does not match the pattern
            // and stays unchanged.
            App.appContext?.let { context ->
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )?.take(32)?.replace("(.{8})(.{4})(.{4})(.{4})(.{12})".toRegex(), "$1-$2-$3-$4-$5")?.also {
                    UserPreferences.setStringPref(PreferenceKey.UQID, it)
                }?.uppercase(
                    Locale.ROOT
                )
            }
        }
        // io == 1 turns office mode on; the log level is reapplied only when this changes.
        setInOffice(flashVars.io == 1)
        CookieStoreManager.getInstance().setUqid(uqid ?: "00000000-0000-0000-0000-000000000000")
        fractionalCache.clear()
        clearCache()
        if (!connectivityHandled) {
            GlobalState.messageHandler.subscribe("#AL#") { }
            this.connectivityHandled = true

            // The primary layer becomes the popup root and the top background; the secondary
            // becomes the darkwash and the bottom background. Both must exist before createUI adds
            // casinoTabPrimary.
            val primary = BaseMainContentView(context)
            casinoTabPrimary = primary
            topBackground = primary
            val secondary = ContextContainer(context)
            casinoTabSecondary = secondary
            bottomBackground = secondary
            UiState.registerObserver(this) {
                applyHeaderLayout(primary, this, secondary, it)
            }
            PopupManager.attachRoot(primary)
            PopupManager.setDarkwashViewIfAbsent(secondary)
            // A session kept from the last run is restored; a visitor stays logged out, with the
            // handler of the standard login made by reset (a login request then opens its form)
            if (!CookieStoreManager.getInstance().getSessionToken().isNullOrEmpty()) SessionManager.instance.checkAutoLogin()
            else SessionManager.instance.reset()
            // createUI returns early if the module is already ready or destroyed.
            createUI()
            UiState.setUiMode(context.resources.configuration.uiMode)
            if (Build.VERSION.SDK_INT >= 30) {
                UiState.sendDataReport()
            }

            versionChecker.checkMinVersions()
        }

        // Everything from here runs on every flash vars: log level, layout, activity limits,
        // currency, subscriptions, session timer and popups.
        applyLogLevel()
        updateLayout()

        onSportsConfig(flashVars, "")

        flashVars.currencySymbol?.let{
            // HTML entities in the symbol are decoded, so "&pound;" becomes "£". A null result
            // after decoding is logged.
            CurrencyFormatter.setSingularUnit(Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)?.toString())
            CurrencyFormatter.getSingularUnit() ?: GlobalState.logger.log("Failed to decode currency symbol", LogLevel.ERROR)
        } ?: GlobalState.logger.log("No currency symbol received", LogLevel.ERROR)

        CurrencyFormatter.setEmptyPlaceholder(flashVars.currencyPluralSymbol)
        CurrencyFormatter.setMinimumAmount(flashVars.currencyMinSepValue)
        CurrencyFormatter.setGroupingSeparator(flashVars.currencyGroupSeparator)
        CurrencyFormatter.setSpaced(flashVars.currencyPrefixSymbol ?: false)
        CurrencyFormatter.setSuffix(flashVars.currencySpaceRequired ?: false)

        // Config loading and registration are skipped while the session config is still null.
        GlobalState.messageHandler.reconnect()
        GlobalState.session?.let { CardConfigLoader.getInstance().fetchConfigs() }
        GlobalState.session?.register(ConfigKey.OpenAccount, this)
        GlobalState.session?.register(ConfigKey.AnalyticsLogging, this)
        GlobalState.session?.register(ConfigKey.StateSelect, this)
        GlobalState.dataFactory.reconnect()
        val user = GlobalState.user
        // The pattern is the username or the phone number. "+" is escaped so that a phone like
        // "+12" is matched literally as "\+12".
        SensitiveDataFilter.setPattern("(${user.username})|(${flashVars.phoneNumber.orEmpty()})".replace("+", "\\+"))
        GlobalState.messageHandler.subscribe("#LM#", url = "/apploginapi/getdata?a=1&") { }
        GlobalState.messageHandler.subscribe("#TB#", url = "/apptabbarapi/v2/getdata?a=1&rrid=${GlobalState.user.racingRegionId}&") { }
        tabModule.subscribe()
        headerContainer.updateRegulatoryHeader()
        BreachDialogueManager(context, this, flashVars.userBreachesRequired)
        // The previous ticker, or the loading timer, stops before a new one starts. With no usable
        // timeLeft, no timer is started again.
        sessionTimer?.stop()
        // timeLeft is in seconds: "1800" sets the expiry 30 minutes ahead and is logged as 30
        // minutes. A missing or non-numeric value only logs a warning.
        flashVars.timeLeft?.toIntOrNull()?.apply {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.SECOND, this)
            GlobalState.logger.log("Session will expire", LogLevel.INFO, mapOf("Time left" to "${(calendar.timeInMillis - System.currentTimeMillis()) / 60000} minutes"), entryType = LogCategory.SESSION_ENTRY)

            // Ticks every 1.0 and repeats; each tick calls checkSessionExpiry with the same fixed
            // expiry time.
            sessionTimer = CountdownTimer(1.0f, true).apply {
                onTick = { checkSessionExpiry(calendar, it) }
            }
            sessionTimer?.start()
            if (GlobalState.user.isLoggedIn) {
                // Logged-in users subscribe to a data topic named from the session token.
                GlobalState.dataFactory.subscribe("S_${CookieStoreManager.getInstance().getSessionToken() ?: ""}") {
                }
            } else {
                pageState = null
                GlobalState.user.sessionState.setSessionChanged(false)
            }
        } ?: GlobalState.logger.log("Missing session expiry information, user will not expire", LogLevel.WARN, mapOf("Time left" to (flashVars.timeLeft ?: "")))
        val id = GlobalState.user.popupMessage

        when {
            // The members popup opens only for a logged-in user with a popup message, when no
            // members popup is on top and popups are not suppressed. Otherwise, a logged-out user
            // gets the open-account view set up.
            !GlobalState.user.isLoggedIn || id.isEmpty() || PopupManager.getTopPopup() is MembersWebPopup || GlobalState.user.popupSuppressed -> {
                if (!GlobalState.user.isLoggedIn) {
                    val prefsKey = OpenAccountPreferences::class.qualifiedName
                    val preferenceModel: PreferenceModel
                    if (prefsKey == null) {
                        preferenceModel = OpenAccountPreferences::class.constructors.first().call()
                    } else {
                        val cached = UserPreferences.additionalPrefs[prefsKey]
                        if (cached != null) {
                            preferenceModel = cached as OpenAccountPreferences
                        } else {
                            val json = UserPreferences.userPreferences?.getString(prefsKey, null)
                            preferenceModel = if (json != null) {
                                try {
                                    JsonUtil.fromStringWithType<OpenAccountPreferences>(json, object : TypeToken<OpenAccountPreferences>() {}.type)
                                } catch (e: Exception) {
                                    OpenAccountPreferences::class.constructors.first().call()
                                }
                            } else {
                                OpenAccountPreferences::class.constructors.first().call()
                            }
                            UserPreferences.additionalPrefs[prefsKey] = preferenceModel
                        }
                    }
                    val openAccountPrefs = preferenceModel as OpenAccountPreferences

                    // Saved open-account data older than a day is discarded
                    openAccountPrefs.lastValue?.let {
                        // lastValue is in seconds. Data saved 90000 s ago is past 86400 s, so the
                        // stored string values are replaced with an empty map.
                        if ((System.currentTimeMillis() / 1000) - it.toDouble() >= 86400.0) {
                            openAccountPrefs.stringValues = LinkedHashMap()
                        }
                    }
                    // Reuses the current open-account view, or makes a new one, and makes it the
                    // active instance.
                    OpenAccountView2.setActiveInstance(OpenAccountView2.current ?: OpenAccountView2(context))
                    OpenAccountView2.current?.triggerLoginModal = {
                        // The program's login, which the header's Log In opens too, shows once the registration has given way
                        SessionManager.instance.login(LoginMode.DEFAULT)
                        OpenAccountView2.current?.close(false)
                    }
                }
            }
            else -> {
                PopupManager.addPopup(MembersWebPopup(context))
            }
        }

        GeolocationManager.instance.onUserStatusChanged()
        GlobalState.logger.log("Geoservices - Sports Config", LogLevel.INFO, mapOf("Logged in" to GlobalState.user.isLoggedIn.toString()), entryType = LogCategory.GEOLOCATION_ENTRY)
        // Card stacks call back into this module from here on.
        CardStack.setMainModuleDelegate(this)
        UiState.registerObserver(this) { }
        requestUserSettings()
    }

    override fun onUserValueChanged(user: User, newValue: String) {
        // If the activity limit was turned off ("0") while active, its timers stop. The members
        // menu topics are passed to reload either way.
        if (GlobalState.user.activityLimit == "0" && ActivityLimitManager.getInstance().isActivityLimitActive()) {
            ActivityLimitManager.getInstance().stopTimers()
        }
        reload(listOf(MembersMenuTopic.TOPIC.topicValue, MembersMenuTopic.HEADER.topicValue))
    }

    fun onAppStart() {
        GeolocationService.instance.addDelegate(this)
        // Once ready, later createUI and onClose calls do nothing.
        isReady = true
        addChild(StartupView(context))
        delegate?.get()?.onReady()
    }

    override fun onOffersOpen() {
        offersTab.loadOffers()
    }

    override fun onPageSelected(pageData: String, flags: Int?) {

    }

    override fun onFirstAttach() {
        // First-attach wiring: back handling, intent and network listeners, a config store if none
        // exists, a fresh user value store, the layout observer, cookies, and then
        // registerListeners, which shows the home tab.
        BackDelegateRegistry.promoteDelegate(this)
        MainActivity.addIntentListener(this)
        NetworkMonitor.addDelegate(this)
        GlobalState.session = GlobalState.session ?: ConfigStore()
        GlobalState.user.valueStore = KeyValueStore()
        // Stored preferences and cookies are wiped when a reset is pending
        if (UserPreferences.isSettingsCleared) {
            // Mode 0 is Context.MODE_PRIVATE; apply() writes the cleared preference files
            // asynchronously.
            context.getSharedPreferences("com.calbeza.gen6.util.UserPreferences", 0).edit().clear().apply()
            context.getSharedPreferences("cookieStore", 0).edit().clear().apply()
            clearWebData()
        }
        UiState.registerObserver(this) { applyLayoutSize(this, it) }
        CookieStoreManager.getInstance().init(context)
        registerListeners()
        clipsToBounds = false
        headerContainer.stuvIndicatorDelegate = homeTab.stuvIndicatorDelegate
    }

    override fun onDomainChanged() {
        reload()
    }

    open class ContentLayer(context: Context) : LayoutView(context)

    override fun openLaunchUrl(launchUrl: String) {
        /**
         * Hides the keyboard, then opens the URL as a game card the way showWebPage does. It also
         * makes this module the card's delegate and tells the jalvedor web view the user went to
         * gaming. With no current stack, only the keyboard is hidden.
         */
        val manager = context.getSystemService("input_method") as? InputMethodManager
        if (manager != null) {
            val view: View? = currentContent
            manager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
        currentContent?.let { content ->
            var isCasino = content == casinoWebsiteViewTab
            if (headerContainer.isRegulatoryVisible) {
                isCasino = true
            }
            val card: CardPage = if (isFullScreenGameLaunchEnabled()) {
                InstantGamesCard(context, isCasino)
            } else {
                PopupCardView(context, isCasino)
            }
            card.userNotificationPopupDelegate = this
            card.url = launchUrl
            content.pushCard(card)
            replaceLastCard(card)
            card.mainModuleDelegate = this
            GlobalState.listener?.webView?.invokeJsMethod(NativeAppCallback.GoneToGaming)
        }
    }

    override fun onBack() {
        // Removes an open promos page from the view tree and forgets it, while
        // closePromosPageIfOpen goes through the page's own onBack.
        val page = promosPage
        if (page != null && page.promosPageOpen) {
            promosPage?.removeFromParent()
            promosPage = null
        }
    }

    //This is the card that is currently shown
    override val content: CardStack?
        get() = currentContent

    override fun onPageNavigated(
        pageData: String,
        flags: Int?,
        offersHeaders: OffersHeaders?
    ) {
        // Re-enables the activity timer and keeps the offers headers for later cards. An active
        // route config picks a handler by its behaviour; an inactive one is logged and the page
        // data goes to the web view's OpenCard callback.
        ActivityLimitManager.getInstance().enableTimer()
        this.offersHeaders = offersHeaders

        val cardConfigData: RouteCardConfigDataPayload =
            CardConfigLoader.getInstance().getRouteConfigByUrl(pageData)

        if (cardConfigData.active) {
            routeCardBehaviour(cardConfigData, pageData)
        } else {
            GlobalState.logger.log(
                "CardConfigsLoader return an empty cardConfigData in appNavigationManagerChanged",
                LogLevel.ERROR
            )
            openCardScript(pageData)
        }
    }

    /**
     * A missing config value counts as false.
     */
    fun isFullScreenGameLaunchEnabled(): Boolean =
        (remoteConfig.getConfigValue(
            config2.ConfigKey.ANDROID_FULL_SCREEN_GAME_LAUNCH_ENABLED,
            Boolean::class
        ) as Boolean?) ?: false

    override fun popupDismissed() {
        // Reloads with the open-account topics and both members menu topics in the ignored list.
        val topics = OpenAccountView2.current?.getSubscribedTopics()?.toMutableList()
            ?: mutableListOf<String>()
        topics.add(MembersMenuTopic.TOPIC.topicValue)
        topics.add(MembersMenuTopic.HEADER.topicValue)
        reload(topics)
    }

    override fun onContentChanged(to: NavigationTab) {

    }

    fun onLoadStarted() {}

    /**
     * Exposes the casino view only while it is the current content.
     */
    override val slideState: CardStackHost?
        get() = if (currentContent == casinoWebsiteViewTab) casinoWebsiteViewTab else null

    override fun pushPageData(pagedata: String) {
        showPage(NavigationTab.SPORTS, pagedata)
    }

    override fun onPageDataLoaded(pageData: String) {
        // New page data switches to sports only while RACING is the current tab.
        if (AppNavigationManager.instance.currentTab == NavigationTab.RACING) {
            showPage(NavigationTab.SPORTS, pageData)
        }
    }

//--CONTENT SWITCHING----------------------------------------------------------------------------
    override fun onTabSwitched(
        tab: NavigationTab,
        content: Replayable?
    ) {
        (content as? CardStack)?.let {
            // Content that is not a CardStack, or is null, is logged, and the change is replaced
            // by HOME as a non-back tab change.
            setContent(it)
        } ?: run{
            GlobalState.logger.log(
                "Temporary content switch " +
                        "request contained null content for tab. Forcing switch to HOME", LogLevel.ERROR,
                LogFieldFactory.create("Tab", tab.name)
            )
            onTabChangedFromBack(NavigationTab.HOME, false)
        }

    }

    internal fun getSportsTab(): SportsCard {

        return sportsTab
    }

    fun notifyJalvedorUpdated() {
        GlobalState.listener?.let { session ->
            session.webView.let{
                it.evaluateJavaScript(
                    NativeCallbacks.nameOf(NativeAppCallback.JalvedorUpdated) + "()"
                )
            }
        }
    }

    override fun onOffersTabBarUpdated(isOffersTabBarItem: Boolean) {
        if (isOffersTabBarItem) {
            offersTab.updateHeader()
        } else {
            homeTab.refreshMembersHeader()
        }
    }

    override fun onOffersTabBarAttached(isOffersTabBarItem: Boolean) {
        if (isOffersTabBarItem) {
            offersTab.refreshContent()
        } else {
            homeTab.refreshContent()
        }
    }

    fun openLocationSettings() {
        // Opens the system location settings only after startup is complete, and sets
        // openedLocationSettings.
        if (startupComplete) {
            openedLocationSettings = true
            context.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
        }
    }

    /**
     * The tab bar's height when it is attached and visible, otherwise 0; progress returns this
     * value.
     */
    override fun getFooterOffset(): Number = if (getTabModule().superview != null && getTabModule().visible) getTabModule().height else 0

    override fun onVersionChanged(version: String) {
        // Marks the module destroyed, tells the delegate an update is required, and covers the
        // screen with update instructions for the given version.
        isDestroyed = true
        delegate?.get()?.onAppUpdateRequired()
        addChild(UpdateInstructionsView(context, version))
    }

    override fun onConfigUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // A missing LogLevel value is treated as "0". The probe-logging percentage is applied only
        // when it parses as a number.
        setLogLevelFlag(GlobalState.session?.getValue(ConfigKey.LogLevel) ?: "0")
        GlobalState.session?.getValue(ConfigKey.ContentProbeLoggingPercentage)?.toDoubleOrNull()?.run{
            MetricsRecorder.getInstance().setSamplingPercentage(this)
        }

        // Entries are separated by '¬'; "key:a,b" entries are matched against the region code, plain entries against the country code
        GlobalState.session?.getValue(ConfigKey.OpenAccount)?.let { v ->
            v.split("\u00ac")
                .filter { it.isNotEmpty() }
                .run{
                    // Each assignment overwrites openAccount, so it ends true only when an entry
                    // matched and stopped the loop. Only the part after the colon is compared.
                    // Example: "GB¬US:NJ,PA" with country US and region PA gives "GB" false, then
                    // NJ false, then PA true, and the loop ends.
                    forEach { item ->
                        (item.indexOf(":").takeIf { colonIndex -> colonIndex != -1 })?.let{ colonIndex ->
                            item.substring(colonIndex + 1)
                                .split(",")
                                .filter { it.isNotEmpty() }
                                .forEach {
                                    SportsConfiguration.openAccount = (it == GlobalState.user.regionCode)
                                    if(SportsConfiguration.openAccount)return@run
                                }
                        } ?: run {
                            SportsConfiguration.openAccount = (item == GlobalState.user.countryCode)
                        }
                        if(SportsConfiguration.openAccount)return@run
                    }
                }

        }

        GlobalState.session?.getValue(ConfigKey.LogFailedDomains)?.let {
            // Only "1" reports unreachable domains.
            if (it == "1") ReachableDomainFinder.reportUnreachableDomains()
        }
        GlobalState.session?.getValue(ConfigKey.AnalyticsLogging)?.let {
            // An empty value means level "1", and an unchanged level is not set again.
            val level = if (it.isEmpty()) "1" else it
            if (AppEventLogger.instance.loggingLevel == level) return@let
            AppEventLogger.instance.loggingLevel = level
        }

        GlobalState.session?.getValue(ConfigKey.StateSelect)?.let {
            // Any value but "1" sets isCasinoTabOpen and removes the current state select screen.
            this.isCasinoTabOpen = it != "1"
            if(it != "1"){
                stateSelectScreen?.removeFromParent()
                setStateSelectScreen(null)
            }
        }

        GlobalState.session?.getValue(ConfigKey.PromosPageEnablement)?.let {
            // Only "1" turns the promos page and the loading refresh timer on.
            isLoadingVisible = it == "1"
        }

    }

    fun initializeServices() {
        // context must be an Activity for the push notification cast. The lock-state check runs on
        // the IO dispatcher, and location services start only when location is enabled. Shortcuts
        // are created on API 25 and up, and a shortcut that launched the app is handled at once.
        ConnectivityStatusMonitor.getInstance().addDelegate(this)
        ReloadManager.instance.addDelegate(this)
        ReloadScreenshotCapturer.instance.setMainModule(this)
        LoadingBarPresenter.instance.presentationContext = this
        CoroutineScope(Dispatchers.IO).launch { LockStateCheckerService.check() }
        remoteConfig.initialise()
        // The module texts: last session's at once, then the language API's
        LanguageLoader.restoreFromCache()
        PushNotificationsManager.initialize(context as Activity)
        PushMessageManager2.initialize(context)
        GeolocationService.instance.also{
            if(it.isLocationEnabled(context)) {
                it.addDelegate(this)
                it.start(context)
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) AppShortcutRouter(context).createShortcuts()
        MainActivity.takePendingShortcut()?.let { handleAppShortcut(it) }
    }

    fun getStartupComplete(): Boolean = this.startupComplete

    fun getTabModule(): TabBarModule = this.tabModule

    fun getStateSelectScreen(): ComponentView? = this.stateSelectScreen

    override fun onPageError(pageData: String) {
        if(GlobalState.user.isCasinoEnabled && !GlobalState.user.isRestricted) {
            showPage(NavigationTab.CASINO, pageData)
        }
    }

    override fun onDestroy() {
        NetworkMonitor.removeDelegate(this)
    }

    fun refreshRemoteConfig() {
        remoteConfig.initialise()
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Both backgrounds and the current stack follow this view's width on every children
        // update, and then the tab bar is brought to the front.
        topBackground.setWidth(width)
        bottomBackground.setWidth(width)
        trace("updateDisplayList") { currentContent?.setWidth(width) }
        getTabModule().bringToFront()
        // The popup root stays above the tab bar (createUI adds it after the tab bar, onContentResized re-adds the tab bar below it)
        if (::casinoTabPrimary.isInitialized && casinoTabPrimary.superview === this) casinoTabPrimary.bringToFront()
    }

    fun setStartupComplete(value: Boolean) {
        // Setting it true plays the open animation, each time it is set.
        startupComplete = value
        if (value) {
            playOpenAnimation()
        }
    }

    override fun addCallback(callback: (Int) -> Unit) {
        GeolocationManager.instance.setCompletionCallback(callback)
    }

    override val index: Int?
        get() {
            return GeolocationManager.instance.result
        }

    override fun onConnectivityStateChanged(connectivityState: ConnectivityState) {
        // Only the latest state is handled: the earlier job is cancelled before a new one runs
        // onStateChanged.
        connectivityJob?.cancel()
        connectivityJob = CoroutineScope(Dispatchers.Main).launch {
            onStateChanged(connectivityState)
        }
    }

    fun openLocationSettings2() {
        if (startupComplete) {
            awaitingLocationSettings = true
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            context.startActivity(intent)
        }
    }

    override fun onHeightChanged(headerHeight: Float) {
        // Each call registers a layout observer under the regulatory header key with this header
        // height. The refs start at 0f, and layoutContent writes the viewport's insetTop and
        // height into them when the observer runs. The popup root follows the top offset once the
        // header is ready.
        val footerTop = Ref.FloatRef()
        val footerHeightFromConfig = Ref.FloatRef()
        UiState.registerObserver(this, "genericRegulatoryHeaderHeightChanged") {
            layoutContent(headerHeight, footerTop, footerHeightFromConfig, it)
        }
        if (headerContainer.ready) {
            PopupManager.setRootY(PopupManager.getTopOffsetValue())
        }
        val jalvedorView = (GlobalState.listener as? JalvedorView)
        jalvedorView?.apply {
            setY(headerHeight)
            // Jalvedor height is the configured footer value minus footerHeight and the header
            // height. Example: 800 - 60 - 100 = 640.
            setHeight(footerHeightFromConfig.element - footerHeight - headerHeight)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns false when history has one entry or fewer, and also after switching to CASINO,
        // POKER or VIRTUALS.
        if (navigationItems.size <= 1) return false
        val tabManager = AppNavigationManager.instance
        // The tab being left is promoted as the back delegate.
        when (tabManager.currentTab) {

            NavigationTab.HOME -> {
                BackDelegateRegistry.promoteDelegate(homeTab)
            }

            NavigationTab.SPORTS -> {
                BackDelegateRegistry.promoteDelegate(sportsTab)
            }

            NavigationTab.INPLAY -> {
                BackDelegateRegistry.promoteDelegate(inPlayTab)
            }

            NavigationTab.MYBETS -> {
                BackDelegateRegistry.promoteDelegate(myBetsTab)
            }

            NavigationTab.SEARCH -> {
                BackDelegateRegistry.promoteDelegate(searchTab)
            }

            NavigationTab.CASINO,
            NavigationTab.POKER -> {
                BackDelegateRegistry.promoteDelegate(casinoWebsiteViewTab)
            }

            NavigationTab.RACING -> {
                BackDelegateRegistry.promoteDelegate(racingTab)
            }

            NavigationTab.VIRTUALS -> {
                BackDelegateRegistry.promoteDelegate(sportsTab)
            }

            NavigationTab.OFFERS -> {
                BackDelegateRegistry.promoteDelegate(offersTab)
            }
        }
        // The last element is the tab on screen. It is popped, and the entry before it, now the
        // last, is the tab switched back to, so the history shrinks by exactly one.
        navigationItems.removeAt(navigationItems.lastIndex)
        // Example: [HOME, SPORTS, INPLAY] becomes [HOME, SPORTS] and switches to SPORTS.
        val lastTabVisited = navigationItems.reversed().first()

        AppNavigationManager.logAndSwitchTab(lastTabVisited)
        tabModule.setSelectedOption(lastTabVisited)
        when (lastTabVisited) {
            // For these tabs only the navigation manager and the tab bar selection change; no
            // content switch happens here.
            NavigationTab.CASINO, NavigationTab.POKER, NavigationTab.VIRTUALS -> {
                return false
            }

            NavigationTab.HOME -> {
                onTabChangedFromBack(NavigationTab.HOME, true)
            }

            NavigationTab.SPORTS -> {
                onTabChangedFromBack(NavigationTab.SPORTS, true)
            }

            NavigationTab.INPLAY -> {
                onTabChangedFromBack(NavigationTab.INPLAY, true)
            }

            NavigationTab.MYBETS -> {
                onTabChangedFromBack(NavigationTab.MYBETS, true)
            }

            NavigationTab.SEARCH -> {
                onTabChangedFromBack(NavigationTab.SEARCH, true)
            }

            NavigationTab.RACING -> {
                onTabChangedFromBack(NavigationTab.RACING, true)
            }

            NavigationTab.OFFERS -> {
                onTabChangedFromBack(NavigationTab.OFFERS, true)
            }
        }
        return true
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas
    ) {
        // Fills the whole area with the charcoal preset as the background.
        graphics.fillRect(rect, ThemePresets.PresetCharcoal2)
    }

    override fun onPageDataUpdated(pageData: String) {
        // Search page data is applied to the SEARCH tab without switching content.
        navigateToTab(NavigationTab.SEARCH, pageData)
    }

    override fun onUserFieldChanged(user: User, newValue: String) {
        reload(
            listOf(
                MembersMenuTopic.TOPIC.topicValue,
                MembersMenuTopic.HEADER.topicValue
            )
        )
    }

    fun onHomeTabReselected() {
        // A second tap on home lets the home tab react and then reloads.
        homeTab.onTabBarTapped()
        reload()
    }

    override fun onReloadBegin() {
        // Dismisses onboarding, then returns if a refresh bar is already active, so one reload
        // shows one bar. Otherwise it presents a new refresh bar with this module as delegate and
        // starts screenshot capture from attempt 0.
        onboardingView?.dismiss()
        onboardingView = null
        LoadingBarPresenter.instance.activeBar?.let { bar ->
            if (bar is CardStackRefreshView) {
                return
            }
        }

        GlobalState.getLogger().log("AppReloadCoordinator: Starting App Reload", LogLevel.INFO)

        CardStackRefreshView(context).also { refreshView: CardStackRefreshView ->
            refreshView.delegate = this
            LoadingBarPresenter.instance.present(refreshView)
        }
        captureScreenshot(0)
    }

    override fun onTabSelected(selectedTab: NavigationTab) {
        // Promotes the tab as back delegate and resets its web view to its starting page. Only
        // HOME swaps content here; the other tabs are only prepared, and the casino uses its own
        // resetToFoundation.
        when (selectedTab) {
            NavigationTab.CASINO, NavigationTab.POKER -> {
                BackDelegateRegistry.promoteDelegate(casinoWebsiteViewTab)
                casinoWebsiteViewTab.resetToFoundation()
            }

            NavigationTab.HOME -> {
                BackDelegateRegistry.promoteDelegate(homeTab)
                homeTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                setContent(homeTab)
            }

            NavigationTab.SPORTS -> {
                BackDelegateRegistry.promoteDelegate(sportsTab)
                sportsTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                sportsTab.prepare()
            }

            NavigationTab.SEARCH -> {
                BackDelegateRegistry.promoteDelegate(searchTab)
                searchTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                searchTab.prepare()

            }

            NavigationTab.VIRTUALS -> {
                BackDelegateRegistry.promoteDelegate(sportsTab)
                sportsTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                sportsTab.prepare()
            }

            NavigationTab.RACING -> {
                BackDelegateRegistry.promoteDelegate(racingTab)
                racingTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                racingTab.prepare()
            }

            NavigationTab.INPLAY -> {
                BackDelegateRegistry.promoteDelegate(inPlayTab)
                inPlayTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                inPlayTab.prepare()
            }

            NavigationTab.MYBETS -> {
                BackDelegateRegistry.promoteDelegate(myBetsTab)
                myBetsTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                myBetsTab.prepare()
            }

            NavigationTab.OFFERS -> {
                BackDelegateRegistry.promoteDelegate(offersTab)
                offersTab.webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.ResetToFoundation) + "()")
                offersTab.prepare()
            }
        }
    }

    override fun onReady() {
        // HighCpuUsageMeasurement is a percent threshold. A value over 95, or a missing or
        // non-numeric one, stops the CPU monitor. Otherwise, usage at or above the threshold is
        // logged; for example, threshold 80 with usage 85 logs.
        GlobalState.getSession()?.getValue(ConfigKey.HighCpuUsageMeasurement)
            ?.toFloatOrNull()?.let { cpuThreshold ->
            if (cpuThreshold > 95f) {
                cpuMonitor?.stop()
                return
            }
            val currentCpuUsage = CpuMonitor.getCpuUsage()
            if (currentCpuUsage >= cpuThreshold) {
                GlobalState.getLogger().log(
                    "CPU Monitor Log -> high CPU usage",
                    LogLevel.ERROR,
                    mapOf(
                        "Username" to GlobalState.user.username,
                        "CPU usage" to "$currentCpuUsage%"
                    )
                )
            }
        } ?: run {
            cpuMonitor?.stop()
        }
    }

    override fun onPageShown(pageData: String) {
        navigateToTab(NavigationTab.SEARCH, pageData)
    }

    override fun onStateChanged(state: ConnectivityState) {
        // Ignored until some content is on screen. A disconnect closes both channels and shows a
        // sliding no-network bar, unless one is already pending.
        if (currentContent == null) {
            return
        }

        when (state) {

            ConnectivityState.disconnected -> {
                GlobalState.getMessageHandler().disconnect()
                GlobalState.getDataFactory().disconnect()
                if (LoadingBarPresenter.instance.pendingBar is SlidingBarView) {
                    return
                }
                CoroutineScope(Dispatchers.Main).launch {
                    LoadingBarPresenter.instance.presentNoNetwork(SlidingBarView(context))
                }
            }

            else -> {
                // Every state other than disconnected counts as recovery: the no-network bar goes
                // and the visible content's web view reloads.
                CoroutineScope(Dispatchers.Main).launch {
                    LoadingBarPresenter.instance.dismissPendingBar()
                    currentContent?.webView?.reload()
                }
            }
        }
    }

    fun applyConfigurationToWebView(newConfig: Configuration) {
        currentContent?.webView?.dispatchConfigurationChanged(newConfig)
    }

    fun setStateSelectScreen(value: ComponentView?) {
        stateSelectScreen = value
        // While isCasinoTabOpen is true, the screen is removed at once and not kept.
        if (isCasinoTabOpen) {
            value?.removeFromParent()
            stateSelectScreen = null
        }
    }

    override fun openUrl(url: String) {
        // Builds the same gaming card as openLaunchUrl, but replaces the tracked game card before
        // pushing. With no current stack, the old card is still removed and nothing is pushed.
        var isOnHeader = currentContent == casinoWebsiteViewTab
        if (headerContainer.isRegulatoryVisible) {
            isOnHeader = true
        }
        val popup: CardPage = if (isFullScreenGameLaunchEnabled()) {
            InstantGamesCard(context, isOnHeader)
        } else {
            PopupCardView(context, isOnHeader)
        }
        popup.userNotificationPopupDelegate = this
        popup.url = url
        popup.mainModuleDelegate = this
        replaceLastCard(popup)
        currentContent?.pushCard(popup)
    }

    /**
     * Pairs a game card with the stack it was pushed onto, so it can later be removed from that
     * stack.
     */
    data class GameCardContainer(val card: CardPage, val content: CardStack)

    /**
     * Hidden and left out of layout on first attach. The height setter skips equal values;
     * otherwise it asks each component child to update and each layout grandchild to lay out if
     * needed.
     */
    open class BaseMainContentView(context: Context) : TouchableView(context) {

        override fun onFirstAttach() {
            includeInLayout = false
            visible = false
        }

        override var height: Float
            get() = super.height
            set(value) {
                if (super.height == value)
                    return

                super.height = value

                // Height changed, so refresh the child components and their layouts
                for (child in subviews) {
                    (child as? ComponentView)?.requestChildUpdate()

                    for (subview in child.children)
                        (subview as? LayoutView)?.requestLayoutIfNeeded()
                }
            }

        override var tapHandler: ((Tap) -> Unit)? = { }
        override var touchesBegan: () -> Unit = { }
    }

    override fun onDataCleared() {
        // Refreshes the gaming settings on coroutineScope after data is cleared.
        coroutineScope.launch {
            gamingConfigurationRepository.refreshSettings()
        }
    }

    override fun onTabChangedFromBack(selectedTab: NavigationTab, fromBackButton: Boolean) {
        // The previous stack is taken before any change, so showContent and the casino checks
        // compare against it. A back-button change restores the tab without recording history.
        val previousContent = currentContent
        // Record the tab being left unless this change comes from the back button
        if (!fromBackButton) {
            when (AppNavigationManager.instance.currentTab) {
                NavigationTab.HOME -> BackDelegateRegistry.promoteDelegate(homeTab)
                NavigationTab.SPORTS -> BackDelegateRegistry.promoteDelegate(sportsTab)
                NavigationTab.INPLAY -> BackDelegateRegistry.promoteDelegate(inPlayTab)
                NavigationTab.MYBETS -> BackDelegateRegistry.promoteDelegate(myBetsTab)
                NavigationTab.SEARCH -> BackDelegateRegistry.promoteDelegate(searchTab)
                NavigationTab.CASINO, NavigationTab.POKER -> BackDelegateRegistry.promoteDelegate(casinoWebsiteViewTab)
                NavigationTab.RACING -> BackDelegateRegistry.promoteDelegate(racingTab)
                NavigationTab.VIRTUALS -> BackDelegateRegistry.promoteDelegate(sportsTab)
                NavigationTab.OFFERS -> BackDelegateRegistry.promoteDelegate(offersTab)
            }
        }
        AppNavigationManager.instance.switchTab(selectedTab)
        // Unlike switchToTab, this checks previousTab after switchTab has run.
        if (AppNavigationManager.instance.previousTab == NavigationTab.CASINO && selectedTab != NavigationTab.CASINO) {
            ActivityLimitTracker.instance.stopSession()
        }
        when (selectedTab) {
            NavigationTab.HOME -> {
                showContent(fromBackButton, selectedTab, previousContent, homeTab)
                BackDelegateRegistry.promoteDelegate(homeTab)
                // Coming back from the casino refreshes home's content.
                if (previousContent == casinoWebsiteViewTab) {
                    currentContent?.refreshContent()
                }
                // A tap while home already shows is a tap again on its bar item.
                if (!fromBackButton && previousContent == homeTab) onHomeTabReselected()
            }
            NavigationTab.SPORTS -> {
                showContent(fromBackButton, selectedTab, previousContent, sportsTab)
                BackDelegateRegistry.promoteDelegate(sportsTab)
            }
            NavigationTab.INPLAY -> {
                showContent(fromBackButton, selectedTab, previousContent, inPlayTab)
                BackDelegateRegistry.promoteDelegate(inPlayTab)
            }
            NavigationTab.MYBETS -> {
                showContent(fromBackButton, selectedTab, previousContent, myBetsTab)
                BackDelegateRegistry.promoteDelegate(myBetsTab)
            }
            NavigationTab.SEARCH -> {
                showContent(fromBackButton, selectedTab, previousContent, searchTab)
                BackDelegateRegistry.promoteDelegate(searchTab)
                if (!fromBackButton && previousContent == searchTab) searchTab.onTabBarTapped()
            }
            NavigationTab.CASINO, NavigationTab.POKER -> {
                showContent(fromBackButton, selectedTab, previousContent, casinoWebsiteViewTab)
                // A tap while the casino already shows is a tap again on its bar item; the first
                // visit finishes the set-up the preload deferred.
                if (previousContent == casinoWebsiteViewTab) casinoWebsiteViewTab.onTabBarTapped() else casinoWebsiteViewTab.onTabSelected()
                casinoWebsiteViewTab.onCasinoVisited()
                ActivityLimitTracker.instance.startSession()
                BackDelegateRegistry.promoteDelegate(casinoWebsiteViewTab)
            }
            NavigationTab.RACING -> {
                showContent(fromBackButton, selectedTab, previousContent, racingTab)
                BackDelegateRegistry.promoteDelegate(racingTab)
            }
            NavigationTab.VIRTUALS -> {
                showContent(fromBackButton, selectedTab, previousContent, sportsTab)
                BackDelegateRegistry.promoteDelegate(sportsTab)
            }
            NavigationTab.OFFERS -> {
                showContent(fromBackButton, selectedTab, previousContent, offersTab)
                offersTab.refreshContent()
                BackDelegateRegistry.promoteDelegate(offersTab)
            }
        }
        // Any open promos page closes through its own back handling after a tab change.
        closePromosPageIfOpen()
        val content = currentContent
        if (content != null) {
            ReloadManager.instance.registerTabContent(selectedTab, content)
        }
    }

    fun onSyncRequested() {
        reload()
    }

    // Nothing to do here
    fun onLoadingComplete() {}

    override fun onNewIntent(intent: Intent) {
        val action = MainActivity.takePendingShortcut()
        if (action != null) {
            handleAppShortcut(action)
        }
    }

    override fun oddsFormatChanged(user: User, newValue: OddsFormat) {
        // Sends the numeric odds type to five tab web views and to the jalvedor. The racing,
        // offers and casino web views are not updated here.
        homeTab.webView.evaluateJavaScript("Locator.user.setOddsTypeId(${newValue.getNumericValue()})")
        sportsTab.webView.evaluateJavaScript("Locator.user.setOddsTypeId(${newValue.getNumericValue()})")
        inPlayTab.webView.evaluateJavaScript("Locator.user.setOddsTypeId(${newValue.getNumericValue()})")
        myBetsTab.webView.evaluateJavaScript("Locator.user.setOddsTypeId(${newValue.getNumericValue()})")
        searchTab.webView.evaluateJavaScript("Locator.user.setOddsTypeId(${newValue.getNumericValue()})")

        GlobalState.listener?.webView?.evaluateJavaScript("Locator.user.setOddsTypeId(${newValue.getNumericValue()})")
    }

    override fun reset() {
        // Shows the promos page again if one is open.
        setPromosPageVisible(true)
    }

    override fun createPopup(path: String, popupAcceptedCallback: () -> Unit): AnimatedVisibility {
        // Returns a members popup that loads the path, with the callback stored as its
        // popupAcceptedCallback.
        return MembersWebPopup(context).apply {
            this.popupAcceptedCallback = popupAcceptedCallback
            url = path
        }
    }

    override fun userValueChanged(user: User, newValue: String) {
        // Reloads with the members menu topics in the ignored list and makes a new open-account
        // view the active instance.
        reload(listOf(MembersMenuTopic.TOPIC.topicValue, MembersMenuTopic.HEADER.topicValue))
        OpenAccountView2.setActiveInstance(OpenAccountView2(context))
    }
}

package com.calbeza.mainmodule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.cardconfig.ConfigCallback
import app.cardconfig.LifecycleListener
import appinit.AppInitializer
import app.back.BackDelegate
import jalvedor.JalvedorView
import com.calbeza.activitylimitmodule.apiBaseUrl
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.footermodule.FooterContextTabFactory
import com.calbeza.gen6.data.DataListener
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.NetworkStateListener
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.headermodule.HeaderView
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
import com.calbeza.startupmodule.StartupPopupView
import com.calbeza.tabbarmodule.TabChangeListener
import events.EventData
import gamingconfig.GamingConfigurationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import app.loadingbar.LoadingBarPresentationContext
import logging.LogLevel
import app.member.LoginController
import logfields.LogFieldFactory.create as logAttributesOf
import app.cardstack.RefreshDelegate
import config2.ConfigKey
import config2.RemoteConfig
import request.RequestOption
import session.SessionListener
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

class MainModule(context: Context) : MainContainerView(context), NetworkStateListener, NativeUpdateListener, SportsConfigListener,
NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener, DataListener, SessionListener,
TabChangeListener, PageCallbacks, IntentListener, LoginStateListener, TabHeightListener, BackDelegate,
StartupCallbacks, ConfigCallback, PopupFactory, CasinoNavigationListener, LoadingBarPresentationContext,
MyBetsTabDelegate, LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost, ErrorView,
StemUpdateHandler, ConnectivityListener, SlideStateHolder, PaginationView, ReadyListener,
PromosPageDelegate {
    private var contentName: String? = null
    private var button: ComponentView = ComponentView(context)
    private var button2: ComponentView = ComponentView(context)

    lateinit var loginAPI: LoginController

    lateinit var remoteConfig: RemoteConfig

    lateinit var gamingConfigurationRepository: GamingConfigurationRepository
    private var lastWidth: Float = 0f
    private var footerHeight: Float = 0f
    private var connectivityHandled: Boolean = false
    private val headerView by lazy { HeaderView(context) }
    val headerContainer: HeaderView by lazy { HeaderView(context) }

    private val footerView by lazy { FooterContextTabFactory(context) }
    /**
     * With SupervisorJob, a failing child coroutine does not cancel its siblings. All of them run
     * on the main dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Handlers for page data, keyed by name
    private var pageDataHandlers: Map<String, (String) -> Unit> = mapOf(
        "WebViewEval" to WebViewEvalReference(this),
        "ExternalWebViewEval" to ExternalWebViewEvalReference(this),
        "WebViewOpenEval" to WebViewSwitchDefaultReference(this),
        "EBW" to ExternalBrowserWindowReference(this),
        "UNP" to UserNotificationsPopupReference(this),
        "GamesCard" to GamesViewCardReference(this),
        "OffersCard" to OffersViewCardReference(this),
        "SportsNewsCard" to SportsNewsViewCardReference(this),
        "NativeOpenAccount" to LaunchAppNativeOpenAccountReference(this),
        "LaunchBrowser" to LaunchBrowserReference(this),
        "FullWebviewOfferCard" to FullWebviewOfferCardReference(this),
        "OffersPage" to OffersPageReference(this)
    )

    private var currentContent: CardStack? = null
    private var activeGameCard: CardTransition? = null
    private val homeTab by lazy { LoadingScreen(context) }
    private val offersView by lazy { OffersView(context) }
    private val casinoWebsiteViewTab by lazy { CasinoWebsiteView(context) }
    private val searchTab by lazy { SiteSearchCard(context, this) }

    private var isLoadingVisible: Boolean = false
    private val footerBarView by lazy { FooterMenuScreen(context) }
    private val atoZMenuView by lazy { AtoZMenuTab(context) }
    private val promoView by lazy { PromoDetailsView(context) }
    private var offersHeaders: OffersHeaders? = null
    val bottomView by lazy { BottomView(context, this) }
    val jalveDor: JalvedorView by lazy { JalvedorView(context) }

    // Hands the login API to the login module's session manager
    init {
        SessionManager.instance.setLoginController(loginAPI)
        AppInitializer.initialize()
    }

    private var stateSelectScreen: ComponentView? = null
    private var sessionTimer: CountdownTimer? = null
    private var cpuMonitor: CountdownTimer? = null
    private var pageState: PageState? = null
    private var navigationItems = ArrayList<NavigationTab>()
    private var onboardingView: OnboardingScreen? = null
    private var promosPage: PromosPageHelper? = null
    private var noNetworkContainer = LayoutView(context)

    private var startupComplete = false
    private var startupPopup: StartupPopupView? = null
    private var awaitingLocationSettings = false

    private var inOffice: Boolean = false
    private var onDismiss: (() -> Unit)? = null

    private var delegate: WeakReference<ConfigurationChangeListener>? = null

    private var connectivityJob: Job? = null
    private var isSessionClosing = false
    private var bottomInset = 0f
    private var isCasinoTabOpen: Boolean = false
    private var pendingRefresh: Boolean = false
    private var isPaused: Boolean = false

    private fun showCallToActionDialog(mainModule: MainModule) {
        // The call-to-action is hidden before the popup is shown.
        CallToActionManager.instance.setVisible(false)
        val popup = WebViewPopup(mainModule.context)
        popup.setDelegate(object: PopupCloseListener {})
        PopupManager.show(popup)
    }

    private fun onLoadingTimeout() {
        // The reload timer is armed only while the loading view is visible. Each call replaces the
        // stored timer.
        if (!isLoadingVisible) return
        sessionTimer =
            CountdownTimer(10f, enable = true).also { timer ->
                timer.setOnComplete { postToMainThread(this, it) }
            }
        sessionTimer?.start()
    }

    private fun postToMainThread(mainModule: MainModule, it: EventData) {
        // Posting to the main looper makes the reload run on the main thread, whatever thread the
        // timer completes on.
        Handler(Looper.getMainLooper()).post {
            refreshPage(mainModule)
        }
    }

    private fun shouldPreloadCasinoContent(): Boolean {
        // An absent config value is treated as preloading disabled.
        val preloadEnabled = remoteConfig.getConfigValue(
            ConfigKey.PRELOAD_GAMING_CONTENT,
            Boolean::class
        ) as Boolean? ?: false

        val lastVisitMs = UserPreferences.read(PreferenceKey.CASINO_LAST_VISIT_TIMESTAMP)
            ?.toLongOrNull()

        // 7 days is 604,800,000 ms. A missing or non-numeric timestamp counts as no recent visit,
        // so preloading is off.
        val isWithinLast7Days = lastVisitMs != null &&
            System.currentTimeMillis() - lastVisitMs <= 7L * 24 * 60 * 60 * 1000

        // All three must hold; content that is already loaded is never preloaded again.
        return isWithinLast7Days && preloadEnabled && !casinoWebsiteViewTab.casinoLoaded
    }

    private fun refreshPage(mainModule: MainModule) {
        mainModule.reloadContent()
    }

    /**
     * Retries every 100 ms while the content has no positive width or height. Starting from
     * attempt 0 with the default of 5, that is at most five retries (about half a second) before
     * the failure is logged. Nothing happens when there is no current content.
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
                // The delay lets a layout pass give the content a real size before the next check.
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
            ReloadScreenshotCapturer.instance.capture(content)
        }
    }

    /**
     * Dials the phone number in the page data if it has one, then opens the URL in its second "|" field with an external app
     */
    private fun launchPageData(pageData: String) {
        // Matches "tel" anywhere in the string. Even after dialling, the URL in the second field
        // is still opened.
        if (pageData.contains("tel")) {
            val phoneNumber = extractPhoneNumber(pageData)

            if (!phoneNumber.isNullOrEmpty()) {
                dialPhoneNumber(phoneNumber)
            }
        }
        val commands: List<String> = pageData.split("|")

        val len = commands.size
        if (len < 2) { return } // not enough elements for parsing - the URL is the second one
        try {
            val urlEncoded = commands[1]
            // Decoding also turns '+' into a space. Only a URL that fails to parse is caught and
            // logged below.
            val urlDecoded = URLDecoder.decode(urlEncoded, StandardCharsets.UTF_8.name())
            val url = URL(urlDecoded)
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

    private fun openWebViewUrl(pageData: String) {
        // Without current content, no popup is shown at all.
        val content = currentContent ?: return
        // The card stack is paused before the popup covers it.
        content.pause()
        val popup = WebViewPopup(context)
        popup.setUrl(pageData)
        PopupManager.show(popup)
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

    private fun applyLayoutSize(mainModule: MainModule, it: ViewportMetrics) {
        mainModule.setWidth(it.width)
        // The left offset is applied only on Android R (API 30) and later. Earlier versions keep
        // their current x.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mainModule.setX(it.left)
        }
        mainModule.setHeight(it.height)
    }

    private fun ignoreString(it: String) {
    }

    private fun showOnboarding(context: Context) {
        // Only one onboarding screen may exist at a time. The field is cleared again when the
        // topic has no stem or its callback throws.
        if (onboardingView != null) return

        val onboardingScreen = OnboardingScreen(context)
        onboardingView = onboardingScreen
        // The screen is added before its data arrives. It is shown only once the subscription
        // delivers a stem.
        addChild(onboardingScreen)

        // The tag sent as lalc starts as the bare language code. Chinese with a "Hans" script
        // becomes zh-cn, and "Hant" becomes zh-hk. Any other script leaves it as "zh".
        var xitong = Locale.getDefault().language ?: return

        if (xitong == "zh") {
            when (Locale.getDefault().script) {
                "Hans" -> xitong = "zh-cn"
                "Hant" -> xitong = "zh-hk"
                "HK" -> xitong = "zh-hk"
                else -> Unit
            }
        } else if (xitong == "es") {
            // Any extension after '@' is dropped. A locale string such as "es_419" is sent whole;
            // any other Spanish locale stays "es".
            val xitong2 = Locale.getDefault().toString()
                .split("@")
                .firstOrNull()

            if (xitong2?.contains("419") == true) {
                xitong = xitong2
            }
        }

        GlobalState.subscriptionManager.subscribe(
            topic = "#OA#ONBOARDING#",
            flags = RequestOption.SUPPRESS_STANDARD_QS_PARAMS,
            endpoint = "${GlobalState.apiBaseUrl()}/applandingpageapi/getdataandroid?gcc=" +
                "${GeolocationService.instance.countryCode}&lalc=$xitong&pltid=${GlobalState.user.platformId}",
            listener = { topic -> onOnboardingTopic(this, onboardingScreen, topic) },
        )
    }

    private fun applyHeaderLayout(
        contentView: BaseMainContentView,
        mainModule: MainModule,
        container: ContextContainer,
        it: ViewportMetrics
    ) {
        // Each call adds this inset plus 50 to the shared popup offset rather than setting it, so
        // repeated calls keep growing it; from 0 with a top of 24 it becomes 74, then 148.
        val offset = PopupManager.topOffset + it.top + 50
        PopupManager.topOffset = offset

        // A collapsed header gives its top inset back to the content; for height 800, bottom inset
        // 40 and top 24 this is 760 when collapsed and 736 otherwise.
        val bottom =
            if (mainModule.headerContainer.isCollapsed()) {
                it.height - mainModule.bottomInset
            } else {
                it.height - mainModule.bottomInset - it.top
            }

        contentView.setHeight(bottom)
        // The container always takes the full viewport height; only the content view loses the
        // insets.
        container.setHeight(it.height)
    }

    private fun onOnboardingTopic(
        mainModule: MainModule,
        onboardingScreen: OnboardingScreen,
        it: String
    ) {
        try {
            val stem = GlobalState.stemStore.findStem(it)

            // With no stem for the topic, the screen is removed and the field cleared, so a later
            // call can create a new one.
            if (stem == null) {
                mainModule.onboardingView?.remove()
                mainModule.onboardingView = null
                return
            }

            onboardingScreen.setStem(stem)
            onboardingScreen.show()

        } catch (e: Exception) {
            GlobalState.logger.log(
                message = "Exception during onboardingScreen subscribe callback",
                LogLevel.ERROR,
                stack = e.stackTrace
            )
            // Any failure while applying the stem gets the same cleanup as a missing stem, so no
            // empty screen is left attached.
            mainModule.onboardingView?.remove()
            mainModule.onboardingView = null
        }
    }

    private fun ignoreStringArg(it: String) {
    }


    class ContextContainer(context: Context) : BaseMainContentView(context)
}

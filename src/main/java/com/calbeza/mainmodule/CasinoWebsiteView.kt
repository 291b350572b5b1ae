package com.calbeza.mainmodule

import android.content.Context
import android.net.Uri
import com.calbeza.activitylimitmodule.featureHost
import com.calbeza.atozmenumodule.drawStandardBackground
import com.calbeza.cardstack.CardStackHost
import com.calbeza.cardstack.CardStackWebView
import com.calbeza.gen6.cookies.CookieStore
import com.calbeza.gen6.cookies.cookieDomain
import com.calbeza.gen6.data.AppState
import com.calbeza.gen6.data.FlashVars
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.formatUrl
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab as NavigationTarget
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.reporting.AppEventLogger as AnalyticsReporter
import com.calbeza.gen6.ui.Graphics
import com.calbeza.gen6.ui.IncomingMessageType
import com.calbeza.gen6.ui.OutgoingMessageType
import com.calbeza.gen6.ui.Percentage
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScreenMetricsProvider
import com.calbeza.gen6.ui.WebMessageListener
import com.calbeza.gen6.util.ActionEvents as EventTracker
import com.calbeza.gen6.util.UserPreferences as LocalStorage
import com.calbeza.gen6.util.PreferenceKey as StorageKey
import com.calbeza.gen6.util.UserEvent as TrackedEvent
import com.calbeza.loginmodule.LoginManager
import com.calbeza.loginmodule.LoginMode
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.sportsbook.MainActivity
import demogame.DemoLauncher
import settings.SettingsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.LogLevel
import network.ApiResult
import sportssession.SportsSessionSyncRepository
import theme.Palette
import java.net.URL

class CasinoWebsiteView(context: Context) : CardStackView(context), WebMessageListener, PageDataListener2, TabHeightListener, CardStackHost, NavigationDelegate, SportsConfigListener {

    companion object {
        var pendingUrl: String = ""

        var instance: CasinoWebsiteView? = null

        /**
         * Deep links go straight to the view only while gaming is active and a view exists;
         * otherwise the URL waits in pendingUrl until onPageLoaded picks it up.
         */
        fun handleDeepLink(url: String) {
            if (AppState.user.gaming.isActive && instance != null) {
                instance?.handleUrl(url)
            } else {
                pendingUrl = url
            }
        }
    }

    var hasPreloaded: Boolean = false
    var shouldPreload: Boolean = true

    private var loginPromptShown = false

    lateinit var gamingConfigurationRepository: SettingsService

    lateinit var sportsSessionSyncRepository: SportsSessionSyncRepository

    override var webViewReady: Boolean = false
    private var viewInitialized: Boolean = false

    var delegate: MainModuleHost? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main runs results on the
     * UI thread so they can touch the WebView.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var productSwitchView: WebViewPage? = null

    var replayInProgress = false
    var reloadEnabled = true

    private val hostWithFeature: String
        get() = AppState.featureHost()

    override fun onFlashVarsChanged(flashVars: FlashVars) {
        // Only without a valid session does the WebView track the top inset after bootstrap.
        if (!AppState.user.hasSession || AppState.user.sessionExpired) {
            AppState.bootstrap.onComplete {
                ScreenMetricsProvider.observe { updateWebViewY(it) }
            }
        }
    }

    private fun updateWebViewY(it: ScreenMetrics) {
        webView.y = it.topInset
    }

    /** Stops any in-progress load and re-arms the preload. */
    fun resetPreload() {
        // Progress below 100 means a load is still running.
        if (webView.webview.progress < 100) webView.webview.stopLoading()
        hasPreloaded = false
        shouldPreload = true
    }

    override fun onAppear() {
        // Without a casino URL the cookie copy waits in the queue until the configuration arrives.
        if (AppState.config.casinoUrl != null) syncAaatCookie() else pendingActions.add { completion -> syncCookiesThen(completion) }
        super.onAppear()
    }

    override fun onForegrounded() {}

    override fun reload() {
        // While a replay is in progress or reload is disabled, the reload is skipped and the
        // replay flag is cleared, so only one reload is skipped per replay.
        if (!replayInProgress && reloadEnabled) {
            pendingActions.add { completion -> syncSportsSession(completion) }
            refreshSubdomain()
            return
        }
        replayInProgress = false
    }

    private var contentName4: String = "Casino"

    override var contentName: String
        get() = contentName4
        set(value) { contentName4 = value }

    var casinoLoaded = false

    // Queued actions, run one after another once the gaming configuration is known;
    // each receives a callback that starts the next one.
    private var pendingActions: MutableList<(() -> Unit) -> Unit> = mutableListOf()

    override fun setupView() {
        Navigator.addDelegate(this)
        AppState.user.addObserver(this)
        AppState.user.gaming.addObserver(this)
        // The companion refers to the most recently set-up view.
        instance = this

        ScreenMetricsProvider.observe(this) { updateWebViewLayout(it) }

        foundation.setPostLayout {
            delegate?.relayout()
        }

        // Prevent the WebView from going into native fullscreen
        webView.setDisableFullScreenHandler(true)

        super.setupView()

        DemoLauncher.setOnDemoLaunch {
            webView.evaluateJavaScript(buildString {
                append("window.postMessage(JSON.stringify({ message: \"Sports_DemoLaunchGame\"}))")
            })
        }

    }

    override fun registerWebViewListeners(webView: CardStackWebView) {
        webView.addWebViewListener(this)
    }

    override fun onWebViewCreated(webView: CardStackWebView) {
        MainActivity.enterGamingMode()
        registerWebViewListeners(webView)
        webView.percentWidth = Percentage.hundred()
        webView.addObserver(this)

        // Set Gen6 user agent
        webView.setCustomUserAgent(webView.webview.settings.userAgentString + " gen6em")

        addWebView(webView)

        webView.setBackgroundColor(Palette.webViewBackground())
        webView.setUp()
        // First creation preloads the site and defers message handlers and the full load until
        // onCasinoVisited.
        if (shouldPreload && !lastVisitRecorded) {
            // Casino not visited yet — preload the site
            preload()
            shouldPreload = false
            hasPreloaded = true
        } else {
            // Otherwise initialise the WebView normally
            initWebView()
        }
    }

    /** Records the first casino visit and finishes initialisation if the site was preloaded. */
    fun onCasinoVisited() {
        if (!lastVisitRecorded) {
            lastVisitRecorded = true
            LocalStorage.write(StorageKey.CASINO_LAST_VISIT_TIMESTAMP, System.currentTimeMillis().toString())
            // A preloaded view still needs initWebView; otherwise it already ran in
            // onWebViewCreated.
            if (hasPreloaded) {
                initWebView()
            }
        }
    }

    private fun initWebView() {
        // Guarded so handlers, the product switch page and the session sync are set up once per
        // view.
        if (!viewInitialized) {
            webView.registerMessageHandler(CasinoMessageHandler(this, context), IncomingMessageType.Gaming)
            productSwitchView = WebViewPage(context)
            productSwitchView!!.y = 0f
            productSwitchView?.includeInLayout = false
            productSwitchView?.height = height
            productSwitchView?.percentWidth = Percentage.hundred()
            productSwitchView?.setWebview(webView)

            productSwitchView?.setTargetUrl("productswitchapi")
            productSwitchView?.let { addChild(it) }

            pendingActions.add { completion -> syncSportsSession(completion) }
            refreshSubdomain()
            webViewReady = true
            viewInitialized = true


            webView.evaluateJavaScript(buildString {
                append("window.postMessage(JSON.stringify({ message:\"Sports_Gaming_Visible\" }),\"*\")")
            })

        }
    }

    override fun onTabBarTapped() {
        // A tap first closes the top card; the casino URL reloads only when no card was open.
        if (closeTopCard()) {
            EventTracker.track(TrackedEvent.CloseCardByTappingTabBar)
            return
        }
        loadCasinoUrl()
    }

    override fun onTabSelected() {
        if (closeTopCard()) {
            EventTracker.track(TrackedEvent.CloseCardByTappingTabBar)
            return
        }
        loadCasinoUrl()
    }

    override fun loadPageData(pageData: String) {
        closeAllCards()
        // Empty page data only closes the cards.
        if (pageData != "") {
            val casinoSubdomain = AppState.config.casinoSubdomain
            if (casinoSubdomain != null) {
                val casinoHost = hostWithFeature.replace("www", casinoSubdomain)
                webView.loadUrl(casinoHost + pageData)
            } else {
                // Subdomain not known yet: the load waits in the queue and reads the subdomain
                // when it runs.
                pendingActions.add { completion ->
                    val casinoHost = hostWithFeature.replace("www", AppState.config.casinoSubdomain.toString())
                    webView.loadUrl(casinoHost + pageData)
                    completion()
                }
            }
        }
    }

    override fun onNavigated(to: NavigationTarget) {
        if (to == NavigationTarget.CASINO) {
            MainActivity.enterGamingMode()
            webView.evaluateJavaScript(buildString {
                append("window.postMessage(JSON.stringify({ message:\"Sports_Gaming_Visible\" }),\"*\")")
            })
        } else {
            MainActivity.exitGamingMode()
        }
    }

    override fun onFailureCallback(callback: String) {}

    override fun onSuccessCallback(callback: String) {}

    private var lastVisitRecorded = false

    override fun onLoggedInChanged(user: User, newValue: Boolean) {

        if (!newValue) {
            // Re-arms the login prompt so a logged-out user sees it again on the next play link.
            loginPromptShown = false
        }
        if (AppState.user.isLoggedIn) {
            // Consumed by buildCasinoUrl on the next casino load.
            sessionLinkPending = true
        }
    }

    private var sessionLinkPending = false

    override fun onPageLoaded() {
        productSwitchView?.setBottomPage()
        // A pending deep link is not handled while the product switch page is loaded.
        if (pendingUrl != "" && !webView.url.contains("productswitchapi")) {
            productSwitchView?.setTopPage()
            handleUrl(pendingUrl)
        }

    }

    private fun handleUrl(url: String) {
        // Play links need a logged-in user; otherwise the URL is kept and retried after the next
        // page load.
        if (url.lowercase().contains("/play")) {
            if (AppState.user.isLoggedIn) {
                pendingUrl = ""
                closeTopCard()
                instance?.delegate?.openGame(url)
            } else {
                pendingUrl = url
                // The login prompt is shown at most once until the user logs out again.
                if (!loginPromptShown) {
                    loginPromptShown = true
                    LoginManager.shared().showLogin(LoginMode.DEFAULT)
                }
            }
        } else {
            pendingUrl = ""
            if (isSiteUrl(url)) {
                instance?.webView?.loadUrl(url)
            } else {
                AppState.logger.log("Deep link not loaded - host not recognised", LogLevel.INFO)
            }
        }
    }

    /** Whether [url] points to the casino or Sports host of the current configuration. */
    private fun isSiteUrl(url: String): Boolean {
        // Unknown casino URL means nothing counts as a site URL, so the deep link is only logged.
        val casinoUrl = AppState.config.casinoUrl ?: return false
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        // Accepts https, or whatever scheme the configured casino URL uses.
        if (scheme != "https" && scheme != casinoUrl.protocol.lowercase()) return false
        val host = uri.host?.lowercase() ?: return false
        return host == casinoUrl.host.lowercase() || host == AppState.config.sportsUrl.host.lowercase()
    }

    private fun buildCasinoUrl(domain: String): String {
        var result = domain
        val separator = if (result.contains("?")) "&" else "?"

        // Adds the session-link flag once after login; otherwise strips it
        if (AppState.user.isLoggedIn && sessionLinkPending) {
            // Cleared here so the flag goes on only the first casino load after login.
            sessionLinkPending = false
            result += "${separator}sl=1"
        } else if (result.contains("?sl=1")) {
            result = result.replace("?sl=1", "")
        } else if (result.contains("&sl=1")) {
            result = result.replace("&sl=1", "")
        }

        if (queryString.isNotEmpty()) {
            result = appendQueryString(result)
        }

        return result
    }

    /**
     * Actions run strictly in order: each one gets a callback that starts the next, so an action
     * that never calls it stalls every action queued behind it. An empty queue just returns.
     */
    private fun runNextPendingAction() {
        if (pendingActions.isEmpty()) {
            return
        }
        pendingActions.removeAt(0).invoke { runNextPendingAction() }
    }

    private var casinoPath: String = ""
    private var queryString: String = ""
    private var subdomain: String = ""

    /** Loads the preload page of the cached gaming configuration. */
    fun preload() {
        // Once the full casino site has loaded, a preload would replace it.
        if (casinoLoaded) return

        coroutineScope.launch {
            val configuration = gamingConfigurationRepository.cachedConfiguration()
            // With no cached configuration, nothing is preloaded.
            if (configuration != null) {
                val casinoHost = AppState.featureHost().replace("www", configuration.subdomain)
                webView.loadUrl(casinoHost + configuration.preloadPath)
                AnalyticsReporter.shared().logEvent("gaming_preload", null)
            }
        }
    }

    /** Fetches the GamingConfiguration and updates the casino host, path and query settings. */
    private fun refreshSubdomain() {
        coroutineScope.launch {
            when (val res = gamingConfigurationRepository.fetchGamingConfiguration(
                AppState.user.countryCode,
                AppState.user.languageCode,
                "ROW",
                AppState.user.currencyCode,
                AppState.user.isLoggedIn,
                AppState.user.regulatorCode
            )) {
                is ApiResult.Success -> {
                    val configuration = res.data
                    if (configuration != null) {
                        AppState.gamingRegion = configuration.gamingRegion
                        subdomain = configuration.platform
                        AppState.user.gamingAccess = configuration.gamingAccess
                        AppState.config.casinoSubdomain = configuration.subdomain
                        AppState.config.casinoUrl = URL(AppState.featureHost().replace("www", configuration.subdomain))
                        queryString = configuration.queryParameters ?: ""
                        casinoPath = configuration.casinoPath
                        // Only a successful, non-empty configuration drains the queue; on an error
                        // or null response queued actions stay until a later fetch succeeds.
                        runNextPendingAction()
                    } else {
                        AppState.logger.log("GamingConfiguration returned empty response - gaming not available", LogLevel.INFO)
                    }
                }
                is ApiResult.Error -> {
                    AppState.logger.log("GamingConfiguration fetch API error", LogLevel.ERROR, mapOf("Error" to res.message))
                }
            }
        }
    }

    /** Loads the casino URL, or queues the load until the casino URL is known. */
    private fun loadCasinoUrl() {
        val domain = AppState.config.casinoUrl
        if (domain != null) {
            webView.loadUrl(buildCasinoUrl(formatUrl(domain)))
        } else {
            pendingActions.add { completion -> loadCasinoUrlAndNotify(completion) }
        }
    }

    /** Loads the casino URL if it is known, then runs [completion]. */
    private fun loadCasinoUrlAndNotify(completion: () -> Unit) {
        val domain = AppState.config.casinoUrl
        if (domain != null) {
            webView.loadUrl(buildCasinoUrl(formatUrl(domain)))
        }
        completion()
    }

    /** Copies the `aaat` cookie onto the Sports host domain. */
    private fun syncAaatCookie() {
        val cookie = CookieStore.shared().getCookie("aaat", null, CookieStore.shared().appCookieDomain)
        // No aaat cookie on the app domain means nothing is copied.
        if (cookie != null) {
            val host = AppState.config.sportsUrl.host
            CookieStore.shared().setCookie("aaat", "", cookie, cookieDomain(host))
        }
    }


    /** Syncs the Sports session, then loads the casino site. */
    private fun syncSportsSession(completion: () -> Unit = {}) {
        val params = if (!queryString.isBlank()) "&${queryString}" else ""
        val domain = "${AppState.config.casinoUrl}${casinoPath}" +
            "?country=${AppState.user.countryCode}" +
            "&platform=${subdomain}$params"

        coroutineScope.launch {
            when (val res = sportsSessionSyncRepository.sync()) {

                is ApiResult.Success -> {
                    webView.loadUrl(domain)
                    casinoLoaded = true
                    completion()
                }

                is ApiResult.Error -> {
                    AppState.logger.log("Casino site load error", LogLevel.ERROR, mapOf("Error" to res.message, "URL" to domain))
                    // Completion runs on error too, so a failed sync does not block the rest of
                    // the queue.
                    completion()
                }
            }
        }
    }

    /** Syncs the `aaat` cookie if the casino URL is known, then runs [completion]. */
    private fun syncCookiesThen(completion: () -> Unit) {
        if (AppState.config.casinoUrl != null) {
            syncAaatCookie()
        }
        completion()
    }

    private fun appendQueryString(url: String): String {
        val separator = if (url.contains("?")) "&" else "?"
        return url + separator + queryString
    }

    override fun onSessionStarted() {}

    override fun onActiveChanged(active: Boolean) {}

    override fun onSessionEnded() {}

    override fun onRefresh() {}

    override fun onTabBarHeightChanged(h: Float) {
        webView.height = height - h
    }

    override fun onBackgrounded() {}

    override fun navigateToPageData(pageData: String, flags: Int?) {}

    override fun onWebMessage(type: IncomingMessageType, message: String) {
        when (type) {
            IncomingMessageType.GetActiveTab -> webView.sendMessage(OutgoingMessageType.SendActiveTab, contentName)
            else -> {}
        }
    }

    override fun render(rect: ScaledRect, graphics: Graphics) {
        if (!useSolidBackground()) {
            Palette.drawStandardBackground(graphics, rect)
            return
        }
        graphics.fillRect(rect, Palette.background())
    }

    override fun setY(y: Float) {
        // Always anchor at y=0.
        super.setY(0f)
    }

    private fun updateWebViewLayout(it: ScreenMetrics) {
        val offsetY = (delegate?.tabBarHeight ?: 0).toFloat()
        // Example: screen height 800 with a 56 tab bar gives height 744; with a top inset of 24
        // the WebView gets 720.
        height = it.screenHeight - offsetY
        width = it.screenWidth - (it.rightInset + it.leftInset)
        webView.height = height - it.topInset
    }
}

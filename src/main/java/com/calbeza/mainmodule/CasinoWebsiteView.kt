/*
 * Shows a casino site in a shared WebView inside a card-stack tab and keeps it in step with login,
 * navigation and deep links. Attaching the WebView either preloads a cached configuration or runs
 * full setup, which queues a session sync and then fetches the gaming configuration. A successful
 * fetch writes the casino host, subdomain, path and query into GlobalState and this view's fields,
 * and only then drains the queue of pending actions. So any load that needs the casino URL before
 * it is known waits in that queue. The companion's `instance` and `pendingUrl` hold deep links
 * until a page load or login lets them run.
 */
package com.calbeza.mainmodule

import android.content.Context
import android.net.Uri
import com.calbeza.activitylimitmodule.ModuleUtils
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.cardstack.CardStackHost
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.cookies.getHostDomain
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab as NavigationTarget
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.reporting.AppEventLogger as AnalyticsReporter
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.JsMessageType as IncomingMessageType
import com.calbeza.gen6.ui.NativeAppCallback as OutgoingMessageType
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.ActionEvents as EventTracker
import com.calbeza.gen6.util.UserPreferences as LocalStorage
import com.calbeza.gen6.util.PreferenceKey as StorageKey
import com.calbeza.gen6.util.UserEvent as TrackedEvent
import com.calbeza.loginmodule.SessionManager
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
import result.ConfigurationResult as ApiResult
import com.calbeza.sportsdatamodule.sportssession.SportsSessionSyncRepository
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ViewportMetrics
import java.net.URL

/**
 * Acts as bridge, navigation, user and layout listener; onFirstAttach and onWebViewAttached
 * register it with the sources that call these overrides.
 */
class CasinoWebsiteView(context: Context) : InjectableCardView(context), WebBridgeListener, PageDataListener2, TabHeightListener, CardStackHost, NavigationDelegate, SportsConfigListener, UserPropertyListener {

    companion object {
        /**
         * A deep link waiting to be handled, with an empty string meaning none; handleUrl clears
         * it once the link is used and keeps it while login is still needed.
         */
        var pendingUrl: String = ""

        /**
         * Set to the most recently attached view in onFirstAttach; handleUrl also reaches the
         * delegate and WebView through it.
         */
        var instance: CasinoWebsiteView? = null

        /**
         * A link is routed at once only when the user has gaming and a view exists; otherwise it
         * is stored and picked up by onPageLoaded.
         */
        fun handleDeepLink(url: String) {
            if (GlobalState.user.gaming && instance != null) {
                instance?.handleUrl(url)
            } else {
                pendingUrl = url
            }
        }
    }

    /**
     * Set once the preload page has been requested, so that onCasinoVisited knows full setup was
     * skipped and must run now.
     */
    var hasPreloaded: Boolean = false
    /**
     * Starts true and is cleared after the first preload, so later attaches go straight to
     * initWebView.
     */
    var shouldPreload: Boolean = true

    /**
     * Limits a logged-out user to a single login prompt for play links; onLoggedInChanged resets
     * it on logout.
     */
    private var loginPromptShown = false

    lateinit var gamingConfigurationRepository: SettingsService

    lateinit var sportsSessionSyncRepository: SportsSessionSyncRepository

    override var webViewReady: Boolean = false
    /**
     * Guards initWebView so the handler registration, child page and config fetch happen only
     * once.
     */
    private var viewInitialized: Boolean = false

    var delegate: MainModuleHost? = null

    /**
     * SupervisorJob keeps one failed fetch from cancelling the other coroutines, and the Main
     * dispatcher keeps WebView calls in launched blocks on the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var productSwitchView: WebViewPage? = null

    var replayInProgress = false
    var reloadEnabled = true

    private val hostWithFeature: String
        get() = ModuleUtils.toDisplayText(GlobalState)

    /**
     * Only without a session, or with an expired one, is an observer posted that keeps the
     * WebView's top at the viewport inset.
     */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        if (!GlobalState.user.hasSession || GlobalState.user.sessionExpired) {
            GlobalState.validator.postCallback {
                UiState.registerObserver { updateWebViewY(it) }
            }
        }
    }

    private fun updateWebViewY(it: ViewportMetrics) {
        webView.y = it.insetTop
    }

    /** Stops any in-progress load and re-arms the preload. */
    fun resetPreload() {
        // Progress below 100 means a page is still loading, so it is stopped before the preload is
        // re-armed.
        if (webView.webview.progress < 100) webView.webview.stopLoading()
        hasPreloaded = false
        shouldPreload = true
    }

    override fun prepare() {
        // If the casino URL is already known the cookie is copied now; otherwise a queued action
        // copies it after the configuration arrives and then passes control on.
        if (GlobalState.config.casinoUrl != null) syncAaatCookie() else pendingActions.add { completion -> syncCookiesThen(completion) }
        super.prepare()
    }

    fun onForegrounded() {}

    override fun refreshContent() {
        // A refresh queues a session sync and re-fetches the configuration; when suppressed by a
        // replay, the replay flag is consumed so the next refresh runs.
        if (!replayInProgress && reloadEnabled) {
            pendingActions.add { completion -> syncSportsSession(completion) }
            refreshSubdomain()
            return
        }
        replayInProgress = false
    }

    /**
     * Backing value for contentName, which onMessage sends back when the page asks for the active
     * tab.
     */
    private var contentName4: String = "Casino"

    override var contentName: String
        get() = contentName4
        set(value) { contentName4 = value }

    /**
     * Set only after a successful session sync; once set, preload does nothing.
     */
    var casinoLoaded = false

    // Queued actions, run one after another once the gaming configuration is known;
    // each receives a callback that starts the next one.
    private var pendingActions: MutableList<(() -> Unit) -> Unit> = mutableListOf()

    override fun onFirstAttach() {
        Navigator.addDelegate(this)
        GlobalState.user.addObserver(this)
        GlobalState.user.addObserver(this)
        // Makes this view the target of companion deep-link handling.
        instance = this

        // Each viewport change resizes this view and the WebView through updateWebViewLayout.
        UiState.registerObserver(this) { updateWebViewLayout(it) }

        // After layout, the delegate is asked to update its children only if it is a
        // ComponentView.
        foundation.postLayout = {
            (delegate as? ComponentView)?.requestChildUpdate()
        }

        // Prevent the WebView from going into native fullscreen
        webView.disableFullScreenHandler = true

        super.onFirstAttach()

        // Launching a demo game is forwarded to the page as a posted Sports_DemoLaunchGame
        // message.
        DemoLauncher.setOnDemoLaunch {
            webView.evaluateJavaScript(buildString {
                append("window.postMessage(JSON.stringify({ message: \"Sports_DemoLaunchGame\"}))")
            })
        }

    }

    fun registerWebViewListeners(webView: WebFooterView) {
        webView.addDelegate(this)
    }

    override fun onWebViewAttached(webView: WebFooterView) {
        MainActivity.enterGamingMode()
        registerWebViewListeners(webView)
        webView.percentWidth = ScreenMetrics.fullWidth()
        webView.delegate = this

        // Set Gen6 user agent
        webView.customUserAgent = webView.webview.settings.userAgentString + " gen6em"

        super.onWebViewAttached(webView)

        webView.backgroundColor = ThemePresets.PresetDarkNavy0
        webView.forceValidation()
        // lastVisitRecorded is held only in memory, so each new view starts by preloading until
        // onCasinoVisited runs.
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
            LocalStorage.setStringPref(StorageKey.CASINO_LAST_VISIT_TIMESTAMP, System.currentTimeMillis().toString())
            if (hasPreloaded) {
                initWebView()
            }
        }
    }

    private fun initWebView() {
        if (!viewInitialized) {
            // Gaming-type bridge messages are handled by a presenter bound to this view.
            webView.registerMessageHandler(CasinoWebsitePresenter(this, context), IncomingMessageType.Gaming)
            productSwitchView = WebViewPage(context)
            // The product-switch page sits at the top, is kept out of normal layout and shares
            // this view's WebView, so it overlays the casino content.
            productSwitchView!!.y = 0f
            productSwitchView?.includeInLayout = false
            productSwitchView?.height = height
            productSwitchView?.percentWidth = ScreenMetrics.fullWidth()
            productSwitchView?.webview = webView

            productSwitchView?.setTargetURL("productswitchapi")
            productSwitchView?.let { addChild(it) }

            // The session sync is queued before the fetch, so it runs only once casinoPath,
            // queryString and subdomain hold the fetched values.
            pendingActions.add { completion -> syncSportsSession(completion) }
            refreshSubdomain()
            webViewReady = true
            viewInitialized = true


            // Tells the page it is now visible.
            webView.evaluateJavaScript(buildString {
                append("window.postMessage(JSON.stringify({ message:\"Sports_Gaming_Visible\" }),\"*\")")
            })

        }
    }

    override fun onTabBarTapped() {
        // A tap first closes the top card if there is one; only when nothing was closed is the
        // casino root reloaded.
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

    /**
     * Closes all cards first; an empty pageData loads nothing.
     */
    override fun loadPageData(pageData: String) {
        closeAllCards()
        if (pageData != "") {
            val casinoSubdomain = GlobalState.config.casinoSubdomain
            if (casinoSubdomain != null) {
                val casinoHost = hostWithFeature.replace("www", casinoSubdomain)
                webView.loadUrl(casinoHost + pageData)
            } else {
                // Without a subdomain the load waits in the queue; refreshSubdomain sets the
                // subdomain before draining, so the queued block reads the fetched value.
                pendingActions.add { completion ->
                    val casinoHost = hostWithFeature.replace("www", GlobalState.config.casinoSubdomain.toString())
                    webView.loadUrl(casinoHost + pageData)
                    completion()
                }
            }
        }
    }

    override fun onContentChanged(to: NavigationTarget) {
        // Enters gaming mode and notifies the page when the casino tab becomes active, and leaves
        // gaming mode for any other tab.
        if (to == NavigationTarget.CASINO) {
            MainActivity.enterGamingMode()
            webView.evaluateJavaScript(buildString {
                append("window.postMessage(JSON.stringify({ message:\"Sports_Gaming_Visible\" }),\"*\")")
            })
        } else {
            MainActivity.exitGamingMode()
        }
    }

    fun onFailureCallback(callback: String) {}

    fun onSuccessCallback(callback: String) {}

    private var lastVisitRecorded = false

    override fun onLoggedInChanged(user: User, newValue: Boolean) {

        if (!newValue) {
            loginPromptShown = false
        }
        // Reads the global login state rather than newValue; when logged in, the next built casino
        // URL carries the session-link flag.
        if (GlobalState.user.isLoggedIn) {
            sessionLinkPending = true
        }
    }

    private var sessionLinkPending = false

    /**
     * After any page load the product-switch page drops behind; a waiting deep link brings it
     * forward and is handled unless the current URL is the product-switch page itself.
     */
    override fun onPageLoaded() {
        productSwitchView?.setBottomPage()
        if (pendingUrl != "" && !webView.url.contains("productswitchapi")) {
            productSwitchView?.setTopPage()
            handleUrl(pendingUrl)
        }

    }

    /**
     * Play links are matched case-insensitively, so ".../Play/12" counts; they need login and are
     * opened through the delegate, while other links load in the WebView only for a recognised
     * host.
     */
    private fun handleUrl(url: String) {
        if (url.lowercase().contains("/play")) {
            if (GlobalState.user.isLoggedIn) {
                pendingUrl = ""
                closeTopCard()
                instance?.delegate?.openUrl(url)
            } else {
                pendingUrl = url
                if (!loginPromptShown) {
                    loginPromptShown = true
                    SessionManager.instance.login(LoginMode.DEFAULT)
                }
            }
        } else {
            pendingUrl = ""
            if (isSiteUrl(url)) {
                instance?.webView?.loadUrl(url)
            } else {
                GlobalState.logger.log("Deep link not loaded - host not recognised", LogLevel.INFO)
            }
        }
    }

    /** Whether [url] points to the casino or Sports host of the current configuration. */
    private fun isSiteUrl(url: String): Boolean {
        val casinoUrl = GlobalState.config.casinoUrl ?: return false
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != casinoUrl.protocol.lowercase()) return false
        val host = uri.host?.lowercase() ?: return false
        return host == casinoUrl.host.lowercase() || host == GlobalState.config.domain.host.lowercase()
    }

    private fun buildCasinoUrl(domain: String): String {
        var result = domain
        val separator = if (result.contains("?")) "&" else "?"

        // Adds the session-link flag once after login; otherwise strips it
        if (GlobalState.user.isLoggedIn && sessionLinkPending) {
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
     * The head is removed before it runs, so its completion call moves to the next action; an
     * action that never calls completion stops the chain, and only a successful configuration
     * fetch starts it.
     */
    private fun runNextPendingAction() {
        if (pendingActions.isEmpty()) {
            return
        }
        pendingActions.removeAt(0).invoke { runNextPendingAction() }
    }

    /**
     * casinoPath, queryString and subdomain are empty until refreshSubdomain fills them from the
     * fetched configuration.
     */
    private var casinoPath: String = ""
    private var queryString: String = ""
    private var subdomain: String = ""

    /** Loads the preload page of the cached gaming configuration. */
    fun preload() {
        if (casinoLoaded) return

        // Uses only the cached settings, so nothing loads when no configuration has been cached; a
        // null preloader path loads the bare host.
        coroutineScope.launch {
            val configuration = gamingConfigurationRepository.cachedSettings
            if (configuration != null) {
                val casinoHost = ModuleUtils.toDisplayText(GlobalState).replace("www", configuration.subDomain)
                webView.loadUrl(casinoHost + (configuration.preloaderPath ?: ""))
                AnalyticsReporter.instance.logEvent("gaming_preload", null)
            }
        }
    }

    /** Fetches the GamingConfiguration and updates the casino host, path and query settings. */
    private fun refreshSubdomain() {
        // On success, all global and local casino values are written before the queue is drained,
        // because queued loads read them; an empty result or error only logs and leaves the queue
        // waiting.
        coroutineScope.launch {
            when (val res = gamingConfigurationRepository.fetchSettings(
                GlobalState.user.countryId,
                GlobalState.user.platformId,
                "ROW",
                GlobalState.user.countryStateId,
                GlobalState.user.isLoggedIn,
                GlobalState.user.languageId
            )) {
                is ApiResult.Success -> {
                    val configuration = res.value
                    if (configuration != null) {
                        GlobalState.gamingRegion = configuration.name
                        subdomain = configuration.membersPlatform
                        GlobalState.user.gamingAccess = true
                        GlobalState.config.casinoSubdomain = configuration.subDomain
                        GlobalState.config.casinoUrl = URL(ModuleUtils.toDisplayText(GlobalState).replace("www", configuration.subDomain))
                        queryString = configuration.queryParam ?: ""
                        casinoPath = configuration.path
                        runNextPendingAction()
                    } else {
                        GlobalState.logger.log("GamingConfiguration returned empty response - gaming not available", LogLevel.INFO)
                    }
                }
                is ApiResult.Error -> {
                    GlobalState.logger.log("GamingConfiguration fetch API error", LogLevel.ERROR, mapOf("Error" to res.message))
                }
            }
        }
    }

    /** Loads the casino URL, or queues the load until the casino URL is known. */
    private fun loadCasinoUrl() {
        val domain = GlobalState.config.casinoUrl
        if (domain != null) {
            webView.loadUrl(buildCasinoUrl(domain.hostWithScheme()))
        } else {
            pendingActions.add { completion -> loadCasinoUrlAndNotify(completion) }
        }
    }

    /** Loads the casino URL if it is known, then runs [completion]. */
    private fun loadCasinoUrlAndNotify(completion: () -> Unit) {
        val domain = GlobalState.config.casinoUrl
        if (domain != null) {
            webView.loadUrl(buildCasinoUrl(domain.hostWithScheme()))
        }
        completion()
    }

    /** Copies the `aaat` cookie onto the Sports host domain. */
    private fun syncAaatCookie() {
        val cookie = CookieStoreManager.getInstance().getCookieValue("aaat", null, CookieStoreManager.getInstance().getActiveUrl())
        if (cookie != null) {
            val host = GlobalState.config.domain
            CookieStoreManager.getInstance().setCookie("aaat", "", cookie, getHostDomain(host))
        }
    }


    /** Syncs the Sports session, then loads the casino site. */
    private fun syncSportsSession(completion: () -> Unit = {}) {
        val params = if (!queryString.isBlank()) "&${queryString}" else ""
        val domain = "${GlobalState.config.casinoUrl}${casinoPath}" +
            "?country=${GlobalState.user.countryCode}" +
            "&platform=${subdomain}$params"

        // completion is called after both outcomes so the queue continues, but only a successful
        // sync loads the site and marks it loaded.
        coroutineScope.launch {
            when (val res = sportsSessionSyncRepository.syncSession()) {

                is ApiResult.Success -> {
                    webView.loadUrl(domain)
                    casinoLoaded = true
                    completion()
                }

                is ApiResult.Error -> {
                    GlobalState.logger.log("Casino site load error", LogLevel.ERROR, mapOf("Error" to res.message, "URL" to domain))
                    completion()
                }
            }
        }
    }

    /** Syncs the `aaat` cookie if the casino URL is known, then runs [completion]. */
    private fun syncCookiesThen(completion: () -> Unit) {
        if (GlobalState.config.casinoUrl != null) {
            syncAaatCookie()
        }
        completion()
    }

    private fun appendQueryString(url: String): String {
        // Uses "&" when the URL already has a query, otherwise "?".
        val separator = if (url.contains("?")) "&" else "?"
        return url + separator + queryString
    }

    fun onSessionStarted() {}

    fun onActiveChanged(active: Boolean) {}

    fun onSessionEnded() {}

    fun onRefresh() {}

    /**
     * The WebView takes the view's height minus the tab height given.
     */
    override fun onHeightChanged(h: Float) {
        webView.height = height - h
    }

    fun onBackgrounded() {}

    override fun onPageSelected(pageData: String, flags: Int?) {}

    override fun onMessage(type: IncomingMessageType, message: String) {
        // Only requests for the active tab are answered, with contentName; every other message
        // type is ignored here.
        when (type) {
            IncomingMessageType.GetActiveTab -> webView.invokeJsMethod(OutgoingMessageType.SendActiveTab, contentName)
            else -> {}
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // A fully transparent background draws the theme's rectangle instead of a fill.
        if (backgroundColor.alpha == 0) {
            RectApplier.applyRect(ThemePresets, graphics, rect)
            return
        }
        graphics.fillRect(rect, backgroundColor)
    }

    override fun setY(y: Float) {
        // Always anchor at y=0.
        super.setY(0f)
    }

    private fun updateWebViewLayout(it: ViewportMetrics) {
        // With viewport height 800 and delegate progress 50, the view is 750 high and the WebView
        // 750 minus the top inset; no delegate counts as 0 progress.
        val offsetY = (delegate?.progress ?: 0).toFloat()
        height = it.height - offsetY
        width = it.width - (it.insetRight + it.insetLeft)
        webView.height = height - it.insetTop
    }
}

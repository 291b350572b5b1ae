/*
 * Hosts the My Bets tab as a header bar stacked above a shared web view. At most one overlay pane
 * (web page, login view or unavailable message) is tracked in currentPane and laid over the web
 * view. onWebViewAttached wires the web view in, registers its handlers once and picks the first
 * pane. prepare picks the pane again on each call and, when logged in, starts a
 * session-then-CONFIG topic subscription. The CONFIG stem's status then drives onStemUpdated.
 * Height changes go to the foundation at full height and to the web view minus the header height.
 * JavaScript messages from the page are routed in onMessage to login, sharing, delegate calls and
 * card animations.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.cardstack.PagedSwitcherView
import com.calbeza.cardstack.WebFooterView
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.mainmodule.PageDataListener2
import com.calbeza.mainmodule.WebViewHandlersInstaller
import com.calbeza.mainmodule.tabs.TabHeightListener
import java.lang.ref.WeakReference
import app.launcher.LoginModuleHook
import app.theme.ThemePresets

class MyBetsTab2(context: Context) : MyBetsBaseView(context), WebBridgeListener, PageDataListener2,
    MyBetsNavigationListener, StemListener, TabHeightListener, LifecycleListener {

    /**
     * Must be assigned before the first onWebViewAttached, which calls registerWebViewHandlers on
     * it.
     */
    lateinit var defaultWebViewHandlersInstaller: WebViewHandlersInstaller
    private var attachedWebView: BridgedWebView? = null
    /**
     * Set once the CONFIG stem is found. While it is set, loadSessionConfig returns early.
     * onStemRemoved clears it so that a later prepare can subscribe again.
     */
    private var dataStem: TopicStem? = null
    /**
     * Set in runScriptWithArgument and cleared in activityLimitModuleDismissed.
     */
    private var isCallbackPending = false
    /**
     * The one overlay pane; showPane detaches the previous pane before storing a new one.
     */
    private var currentPane: ComponentView? = null
    /**
     * Guards the one-time setup below, so handlers and delegates are not registered again when a
     * web view is attached a second time.
     */
    private var webViewInitialized = false
    private val headerBar = MyBetsTab(context)
    override var contentName: String = "MyBets"
    var delegate: WeakReference<MyBetsTabDelegate>? = null

    /**
     * resetToFoundation tests the current URL for this string, ignoring case.
     */
    override val foundationPageData: String
        get() = "/MB/"

    override fun onWebViewAttached(webView: WebFooterView) {
        this.attachedWebView = webView
        webView.addDelegate(this)

        slidingItems = arrayOf<ComponentView>(webView, headerBar)

        refreshVisibility()

        this.requestChildUpdate()

        // The web view takes the tab height minus the header height; for example, a 600 tab with a
        // 55 header leaves 545.
        webView.setHeight(this.getHeightValue() - headerBar.height)

        webView.setPercentWidth(ScreenMetrics.fullPercent())
        foundation.addChild(webView)

        webView.requestChildUpdate()

        // Records whether the first-attach branch already showed the login view, so the check
        // further down does not add a second one.
        var loginShown = false
        if (!webViewInitialized) {
            webViewInitialized = true
            defaultWebViewHandlersInstaller.registerWebViewHandlers(webView)

            val activityLimitManager = ActivityLimitManager.getInstance()
            webView.addDelegate(activityLimitManager)
            ActivityLimitManager.getInstance().addDelegate(this)

            if (GlobalState.getLazyHandlerTwo().isLoggedIn) {
                val page = MyBetsWebPage(context)
                page.setHeight(webView.height)
                // attachedWebView was set to this same web view at the top of this method.
                page.webview = attachedWebView
                this.showPane(page)
            } else {
                if (!SportsConfiguration.enhancedNav) {
                    val login = MyBetsLoginView(this.context)
                    login.delegate = this
                    this.showPane(login)
                    loginShown = true
                }
            }
            // Loads the My Bets route. After rendering ends, the page receives the user's odds
            // type as a number through a JavaScript call.
            webView.loadHash("/MB/")
            webView.addRenderEndCallback {
                webView.evaluateJavaScript(
                    "Locator.user.setOddsTypeId(" +
                        GlobalState.getLazyHandlerTwo().oddsType.getNumericValue() + ")"
                )
            }
        }

        // Covers later attaches: a logged-out user who got no login view above is shown one now,
        // unless enhancedNav is set.
        if (!GlobalState.getLazyHandlerTwo().isLoggedIn && !loginShown) {
            if (!SportsConfiguration.enhancedNav) {
                val login = MyBetsLoginView(this.context)
                login.delegate = this
                this.showPane(login)
            }
        }
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        super.onFlashVarsParsed(flashVars)
        this.refreshVisibility()
    }

    /**
     * Header visibility follows SportsConfiguration.enhancedNav. The web view is then re-sized and
     * placed under the header.
     */
    private fun refreshVisibility() {
        val visible = !SportsConfiguration.enhancedNav
        headerBar.setVisible(visible)
        this.foundation.markLayoutPending()
        this.requestChildUpdate()

        layoutWebView()
    }

    fun layoutWebView() {
        // The y offset equals the header height, so the web view starts just below the header; a
        // 600 tab with a 55 header gives y 55 and height 545.
        this.webView.setHeight(this.getHeightValue() - headerBar.height)
        val y = headerBar.height
        this.webView.setY(y)
    }

    private fun showPane(pane: ComponentView) {
        // The local copy allows a smart cast on the nullable property; the old pane is detached
        // before the new one takes its place.
        val currentPane = currentPane
        currentPane?.removeFromParent()
        // Kept out of the foundation's layout; its size and y are set by hand here and in
        // onChildrenUpdate.
        pane.setIncludeInLayout(false)
        this.currentPane = pane
        pane.setPercentWidth(ScreenMetrics.fullPercent())
        // Starts at full tab height; onChildrenUpdate then shrinks it by the header height and
        // moves it below the header.
        pane.setHeight(this.getHeightValue())
        this.foundation.addChild(pane)
        this.requestChildUpdate()
        this.markLayoutPending()
        pane.markGraphicsInvalidated()
        pane.requestChildUpdate()
    }

    private fun loadSessionConfig() {
        if (dataStem != null) {
            return
        }
        val dataFactory = GlobalState.getDataFactory()
        val sessionTokenManager = CookieStoreManager.getInstance()
        val token = sessionTokenManager.getSessionToken()
        // With no session token the topic is just "S_". The CONFIG subscription is made only
        // inside the session topic's callback, so CONFIG is looked up after the session topic is
        // set up.
        dataFactory.subscribe("S_" + (token ?: "")) {
            GlobalState.getDataFactory().subscribe("CONFIG") { topic ->
                val stem = GlobalState.lazyHandlerOne.findStem(topic)
                this.dataStem = stem
                if (stem != null) {
                    stem.addDelegate(this)
                    // A status of "0" found at subscription time shows the login view, while the
                    // same status in later updates shows the unavailable message through
                    // onStemUpdated.
                    if (stem.stemData.getString(ComponentRegistry.AttributeKey.statusKey()) == "0") {
                        if (!SportsConfiguration.enhancedNav) {
                            this.showPane(MyBetsLoginView(this.context).also { it.delegate = this })
                        }
                    }
                }
            }
        }
    }

    override fun onLoginRequested() {
        // Opens the login overlay and records a TappedLoginMB event.
        run {
            LoginModuleHook.getInstance().showLoginOverlay()
            ActionEvents.report(UserEvent.TappedLoginMB)
        }
    }

    /**
     * When logged in, a web page pane is shown and config loading starts, but only while attachedWebView
     * is set. Otherwise nothing is shown. When logged out, the login view is shown unless sports
     * configuration is hidden.
     */
    override fun prepare() {
        val user = GlobalState.getLazyHandlerTwo()
        if (user.isLoggedIn) {
            val webView = this@MyBetsTab2.attachedWebView
            if (webView != null) {
                val page = MyBetsWebPage(this@MyBetsTab2.context)
                page.webview = webView
                page.setHeight(webView.height)
                this@MyBetsTab2.showPane(page)
                loadSessionConfig()
            }
        } else {
            if (!SportsConfiguration.enhancedNav) {
                val login = MyBetsLoginView(this.context)
                login.delegate = this
                run { this.showPane(login) }
            }
        }
        // The base prepare runs only after the pane has been chosen.
        super.prepare()
    }

    override fun onWebPageReady() {
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        // An insert is handled as an update carrying the stem's own full data.
        this.onStemUpdated(stem, stem.stemData)
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        super<WebBridgeListener>.onData(type, data)
    }

    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        // Always reports the URL as not handled here, whatever the interface default returns.
        return false
    }

    override fun onPageData(pageData: String) {
        // Removes every '#' and then turns each '/' into '#'; for example, "#/MB/open" becomes
        // "/MB/open" and then "#MB#open".
        AppNavigationManager.navigateTo(pageData.replace("#", "").replace("/", "#"))
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val statusKey = ComponentRegistry.AttributeKey.statusKey()
        // Status is read from stem.stemData, not from updateData.
        val statusValue = stem.stemData.getString(statusKey)
        // "0" shows a new unavailable message. Any other status removes the current pane only if
        // that pane is an unavailable message.
        if (statusValue == "0") {
            if (!SportsConfiguration.enhancedNav) {
                val unavailable = MyBetsUnavailableMessage(this.context)
                this.showPane(unavailable)
            }
        } else {
            (this.currentPane as? MyBetsUnavailableMessage)?.removeFromParent()
        }
    }

    override fun onStemRemoved(stem: TopicStem) {
        stem.removeDelegate(this)
        // Clearing dataStem lets the next prepare run loadSessionConfig again.
        this.dataStem = null
    }

    override fun onStemDataUpdated(stem: TopicStem, updateData: AttributeBlock) {
        this.onStemUpdated(stem, updateData)
        this.markLayoutPending()
    }

    override fun onFinishLoad() {
    }

    override fun onFirstAttach() {
        // The header is added to the foundation's vertical stack first and starts hidden;
        // refreshVisibility then shows it if enhancedNav is off.
        cardType = PagedSwitcherView::class
        headerBar.setPercentWidth(ScreenMetrics.fullPercent())
        headerBar.setVisible(false)
        this.foundation.addChild(headerBar)
        this.foundationLayout = verticalStack()
        super.onFirstAttach()
        this.refreshVisibility()
        val session = GlobalState.getSession()
        // With no session, no OpenBetsEnabled listener is registered.
        session?.addListener(ConfigKey.OpenBetsEnabled, this)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        val pane = this.currentPane ?: return
        // Keeps the overlay pane below the header; a 600 tab with a 55 header gives y 55 and
        // height 545.
        pane.setHeight(this.getHeightValue() - headerBar.height)
        pane.setY(headerBar.height)
    }

    override fun onHeightChanged(headerHeight: Float) {
        // The header receives the new height first, then both the header and this tab lay out
        // their children again.
        headerBar.onHeightChanged(headerHeight)
        headerBar.requestChildUpdate()
        this.requestChildUpdate()
    }

    override fun onSuspendChanged(status: Boolean) {
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCharcoal2)
    }

    override fun activityLimitModuleDismissed(callback: String) {
        super.activityLimitModuleDismissed(callback)
        isCallbackPending = false
        // Does nothing without a CONFIG stem or a current pane. While CONFIG status is still "0",
        // showPane detaches and re-adds the same pane, which resets its size.
        val stem = GlobalState.lazyHandlerOne.findStem("CONFIG") ?: return
        val p = currentPane ?: return
        if (stem.stemData.getString(ComponentRegistry.AttributeKey.statusKey()) == "0") {
            showPane(p)
        }
    }

    override fun onRemoved() {
        this.requestChildUpdate()
        val pane = this.currentPane
        if (pane != null) {
            pane.requestChildUpdate()
            pane.markGraphicsInvalidated()
        }
    }

    override fun runScriptWithArgument(callback: String) {
        // Does nothing while the web view is suspended. Otherwise it closes a top web card,
        // removes the overlay pane and runs the script in the web view.
        if (this.webView.suspended) {
            return
        }
        this.isCallbackPending = true
        dismissTopCardAfterDelay()
        this.currentPane?.removeFromParent()
        this.webView.evaluateJavaScript(callback)
    }

    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            // After each page render, the page receives the language code and the platform id by
            // concatenating each value into a named native callback call.
            JsMessageType.PageRenderEnd -> {
                val webView = this.webView
                val native = NativeCallbacks
                val callbackName = native.nameOf(NativeAppCallback.SetCCRMOfferStatus)
                val lazyHandlerTwo = GlobalState.getLazyHandlerTwo()
                val langCode = lazyHandlerTwo.languageCode
                val js = callbackName + "(" + langCode + ")"
                webView.evaluateJavaScript(js)
                this.webView.evaluateJavaScript(
                    native.nameOf(NativeAppCallback.SetPlatformID) + "(" + GlobalState.getLazyHandlerTwo().platformId + ")"
                )
            }

            // Share requests go to a new MyBetsShareManager bound to this tab and its web view.
            JsMessageType.MyBets_ShareBet ->
                MyBetsShareManager(this, this.webView).loadThemes(message)

            JsMessageType.NavigateToCasinoTab -> {
                // The delegate is held weakly, so the message is dropped when it is unset or
                // already collected; this message type goes to onPageError.
                val ref = delegate
                if (ref != null) ref.get()?.onPageError(message)
            }
            JsMessageType.LaunchEmbeddedGame -> {
                val ref = delegate
                if (ref != null) ref.get()?.openLaunchUrl(message)
            }
            JsMessageType.ResetToFoundationURL -> {
                this.resetToFoundation()
            }
            JsMessageType.LaunchNativeLogin -> {
                LoginModuleHook.getInstance().showLoginOverlay()
            }
            JsMessageType.LaunchNativeMembersMenu -> {
                this.showMembersMenu()
            }
            JsMessageType.GetActiveTab -> {
                val webView = this.webView
                // Replies with contentName, which is "MyBets" unless it is reassigned.
                webView.invokeJsMethod(NativeAppCallback.SendActiveTab, this.contentName)
            }
            JsMessageType.AnimateGoingForward -> {
                this.animateForward()
            }
            JsMessageType.AnimateGoingBackward -> {
                this.animateBackward()
            }
            else -> return
        }
    }

    override fun onWebViewClose() {
    }

    override fun onPageReload() {
    }

    override fun onWebViewUrlChanged(url: String, previousURL: String) {
        super<WebBridgeListener>.onWebViewUrlChanged(url, previousURL)
        // Each URL change re-applies header visibility and web view layout.
        this.refreshVisibility()
    }

    override fun onWebViewDetached(webView: WebFooterView) {
        super.onWebViewDetached(webView); webView.removeDelegate(this)
        // With attachedWebView cleared, prepare skips the logged-in pane until the next attach.
        this.attachedWebView = null
    }

    fun getHeightValue(): Float {
        return height
    }

    override fun onWebViewPause() {
    }

    override fun onPageReady() {
        this.requestChildUpdate()
        // If closeTopCard reports a card was closed, the close is logged; otherwise the attached
        // web view, if any, scrolls to the top.
        if (this.closeTopCard()) {
            ActionEvents.report(UserEvent.CloseCardByTappingTabBar)
        } else if (attachedWebView != null) {
            this.attachedWebView!!.scroll(0)
        }
    }

    private fun dismissTopCardAfterDelay() {
        // Only a WebViewCard on top is closed; the scroll to the top is scheduled with
        // after(0.5f).
        if (this.topCard !is WebViewCard) return

        this.closeTopCard()
        after(0.5f) { this.webView.scroll(0) }
    }

    /**
     * Acts only on a real change. The foundation then takes the full height and the web view takes
     * that height minus the header.
     */
    override var height: Float get() = super.height; set(value) {
        val heightValue = super.height
        if (heightValue != value) {
            super.height = value
            this.foundation.setHeight(this.getHeightValue())
            this.webView.setHeight(this.getHeightValue() - headerBar.height)
        }
    }

    fun runCompletion(completion: () -> Unit) {
        // While attached, closes top cards one at a time, re-checking after(0.5f) until none is
        // left, then scrolls and runs completion. When detached, it clears all cards at once
        // instead.
        if (this.superview != null) {
            if (this.topCard != null) {
                this.closeTopCard()
                after(0.5f) { this.runCompletion(completion) }
                return
            }
        } else {
            this.clearAllCards()
        }
        this.webView.scroll(0)
        completion.invoke()
    }

    override fun resetToFoundation() {
        val s = this.webView.currentURL
        val contains = s.contains(this.foundationPageData, true)
        if (contains) {
            // Already on the foundation page: only reset the web view.
            this.clearAllCards()
            this.webView.scroll(0)
            return
        }

        // Off the foundation page, this clears cards, animates backward, runs the base reset and
        // reloads the My Bets route.
        this.clearAllCards()
        this.animateBackward()
        super.resetToFoundation()
        this.webView.loadHash("/MB/")
    }
}

/*
 * Hosts the home tab: a header module stacked above a bridged web view, with the header shown only
 * while the web view's URL contains foundationPageData, or never when full-page whitelabel is on.
 * The height setter, onChildrenUpdate and updateHeaderPosition share the header's visibility and
 * height to size and place the attached web view. Messages from the page are routed by onMessage
 * to delegate callbacks, sharing, login, racing selections and animations. The first web view
 * attachment loads "/HO/" and installs bridge handlers once GlobalState.validator runs its
 * callback. Going to the background saves the user id and URL fragment, and coming back reloads if
 * either has changed.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.cardstack.Card
import com.calbeza.cardstack.RacingSelections
import com.calbeza.cardstack.WebFooterView
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserEvent
import com.calbeza.headermodule.HeaderActions
import com.calbeza.headermodule.HeaderColorListener
import com.calbeza.headermodule.HeaderModule
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.sharemodule.ShareModule
import com.calbeza.teamkitslib.TeamKitsManager
import config.ConfigStore
import config.ResponseType
import java.lang.ref.WeakReference
import logging.LogLevel
import app.launcher.LoginModuleHook

class HomeCard(context: Context) : InjectableLayoutView(context), WebBridgeListener, PageDataListener2, TabHeightListener {

    /**
     * Becomes true only inside the validator callback, so an attachment that happens before that
     * callback has run loads "/HO/" and posts the installation again.
     */
    private var handlersInstalled = false
    private val header = HeaderModule(context)
    private var attachedWebView: BridgedWebView? = null
    /**
     * Equal values return early, so repeated identical inset updates from UiState do not trigger
     * relayouts of the header and this view.
     */
    private var insetTopHeight = 0F
        set(value) {
            if (field == value) return
            field = value
            header.requestChildUpdate()
            requestChildUpdate()
        }

    override var contentName: String = "Home"

    lateinit var defaultWebViewHandlersInstaller: WebViewHandlersInstaller

    var delegate: WeakReference<PageCallback>? = null

    /**
     * Path fragment that marks the home page; refreshHeaderLayout and resetToFoundation match
     * currentURL against it ignoring case.
     */
    override var foundationPageData: String = "/HO/"
        set(value) {
            field = value
        }

    override var height: Float
        get() {
            return super.height
        }
        set(value) {
            // Returns early on an unchanged height. Otherwise it defers the foundation height sync
            // to the next layout and gives the web view the height left below the header, e.g. 800
            // - 60 = 740, even when the header is hidden; onChildrenUpdate corrects that case.
            if (super.height == value) return
            super.height = value
            foundation.postLayout = { syncFoundationHeightAction() }
            attachedWebView?.height = height - header.height
            requestChildUpdate()
        }

    val stuvIndicatorDelegate: HeaderColorListener
        get() {
            return header.stuvIndicatorDelegate
        }

    override var tapHandler: ((Tap) -> Unit)? = {}


    /**
     * Page data without "/HO/" is converted to hash form by dropping "#" and turning "/" into "#",
     * e.g. "/AS/B6/" becomes "#AS#B6#". Inside home, only data containing "/HO/K%5E" is loaded;
     * any other home data is ignored.
     */
    override fun navigateToPageData(pageData: String) {
        // Anything outside the home page is handed to the app navigation
        if (!pageData.contains("/HO/")) {
            AppNavigationManager.navigateTo(pageData.replace("#", "").replace("/", "#"))
            return
        }
        if (pageData.contains("/HO/K%5E")) {
            webView.loadHash(pageData)
        }
    }

    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            // The header is dismissed at once, and the delegate is closed and this card
            // unregistered from the web view 0.3 s later.
            JsMessageType.PageBlocked -> {
                header.onDismiss()
                after(0.3F) { releaseDelegateAndWebView() }
            }

            // Once home has rendered, the metric is recorded, any delegate page is closed, and the
            // user's offer status and platform id are pushed into the page.
            JsMessageType.PageRenderEnd -> {
                ConfigStore.instance().record(ResponseType.PAGE_RENDER_END_HOME)
                delegate?.get()?.onClose()
                GlobalState.listener?.editBetsModule?.setSource(LayoutType.Card)
                webView.invokeJsMethod(NativeAppCallback.SetCCRMOfferStatus, GlobalState.user.ccrmOfferStatus)
                webView.invokeJsMethod(NativeAppCallback.SetPlatformID, GlobalState.user.platformId)
            }

            // The page sends paths with "#" separators; they are turned back into "/" page data
            // before reaching the delegate.
            JsMessageType.NavigateFromHomeToInplay ->
                delegate?.get()?.onPageUpdated(message.replace("#", "/"))

            JsMessageType.NavigateToInplayTab ->
                delegate?.get()?.onPageUpdated(message.replace("#", "/"))

            JsMessageType.ClassificationRibbonNavigateToSports -> {
                // "^" is also encoded as "%5E" here, matching the "/HO/K%5E" form that
                // navigateToPageData looks for.
                delegate?.get()?.onPageLoaded(message.replace("#", "/").replace("^", "%5E"))
                ActionEvents.track(UserEvent.RibbonAccessed)
            }

            JsMessageType.NavigateToSports, JsMessageType.SpecialEventsNavigationToSports, JsMessageType.NavigateToSportsSplash ->
                delegate?.get()?.onPageLoaded(message.replace("#", "/").replace("^", "%5E"))

            JsMessageType.SpecialEventsNavigateToInPlay ->
                delegate?.get()?.onPageRefresh(message.replace("#", "/"))

            JsMessageType.NavigateToSearchTab, JsMessageType.ClassificationRibbonNavigateToSearch ->
                delegate?.get()?.onPageShown(message.replace("#", "/").replace("^", "%5E"))

            JsMessageType.SwitchToLottoSplash ->
                delegate?.get()?.onPageLoaded("/AS/B6/")

            JsMessageType.PodNavigateToFantasySports ->
                delegate?.get()?.onPageLoaded(message.replace("#", "/").replace("^", "%5E"))

            JsMessageType.NavigateToCasinoTab ->
                delegate?.get()?.onPageError(message)

            JsMessageType.ShareReferralCode -> {
                // An empty payload is ignored, and a payload that fails to decode is logged with
                // the exception message and dropped.
                if (message.isEmpty()) return
                var content: ShareModule.ShareContent? = null
                try {
                    content = JsonUtil.fromString(message, ShareModule.ShareContent::class.java)
                } catch (e: Exception) {
                    GlobalState.logger().log("Failed to decode ReferAFriendShareContent", LogLevel.ERROR,
                        mapOf("Error" to (e.message ?: "")))
                }
                if (content == null) return
                ShareModule.shareRaf(context, content)
            }

            JsMessageType.LaunchEmbeddedGame ->
                delegate?.get()?.openLaunchUrl(message)

            JsMessageType.ResetToFoundationURL ->
                resetToFoundation()

            JsMessageType.LaunchNativeLogin ->
                LoginModuleHook.getInstance().showLoginOverlay()

            JsMessageType.LaunchNativeMembersMenu ->
                showMembersMenu()

            // Each GetAppInset message registers another observer, and every later UiState update
            // then sends the top inset back to the page.
            JsMessageType.GetAppInset ->
                UiState.registerObserver { sendReturnAppInset(it) }

            JsMessageType.RacingSelectionsUpdated -> {
                // The message mixes race numbers with region codes such as "au" and "row"
                val components = message.split(",")
                // For "1,3,au", raceNumbers is ["1","3"], au is true and row is false; a component
                // holding both digits and letters lands in both lists.
                val raceNumbers = components.filter { it.contains("\\d+".toRegex()) }
                val aus = components.filter { it.contains("[a-zA-Z]+".toRegex()) }
                val au = aus.indexOf("au") > -1
                val row = aus.indexOf("row") > -1
                racingSelections = RacingSelections(raceNumbers, au, row)
            }

            JsMessageType.GetActiveTab -> webView.invokeJsMethod(NativeAppCallback.SendActiveTab, contentName)
            JsMessageType.UpdateUserOffersCount -> header.dispatchMessage(message)
            JsMessageType.AnimateGoingForward -> animateForward()
            JsMessageType.AnimateGoingBackward -> animateBackward()
            // Shows a dialog built from the user's last login time.
            JsMessageType.LastLoginAvailable -> LastLoginDialog(context, GlobalState.user.epochLastLoginTime).show()
            else -> return
        }
    }


    override fun onCardRemoved(card: Card, isHomeView: Boolean) {
        // The scroll offset is applied now and again after the next render end, since a re-render
        // can move the page after the first scroll.
        if (attachedWebView != null) {
            webView.scrollToOffset(card.returningScroll?.y)
            webView.addRenderEndCallback { restoreScroll(card) }
        }
        // Always passes true as isHomeView, whatever value was received.
        super.onCardRemoved(card, true)
    }

    override fun onSuspendChanged(suspended: Boolean) {}

    override fun onPageLoadStarted() {}

    override fun onFinishLoad() {}

    private fun applyInsetTop(h: ViewportMetrics) {
        insetTopHeight = h.insetTop
    }

    private fun releaseDelegate() {
        delegate?.get()?.onClose()
    }

    private fun refreshHeaderLayout() {
        // With whitelabel the header is hidden and its height zeroed; otherwise only visibility
        // changes and the header keeps its height.
        if (GlobalState.fullPageWhitelabelEnabled()) {
            header.visible = false
            header.height = 0F
            foundation.requestLayoutIfNeeded()
            requestChildUpdate()
            return
        }
        header.visible = webView.currentURL.contains(foundationPageData, ignoreCase = true)
        foundation.requestLayoutIfNeeded()
        requestChildUpdate()
    }

    /**
     * Installed as the foundation's postLayout action by the height setter, so the foundation
     * matches this view's height after layout.
     */
    private fun syncFoundationHeightAction() {
        foundation.height = height
    }

    private fun sendReturnAppInset(h: ViewportMetrics) {
        webView.invokeJsMethod(NativeAppCallback.ReturnAppInset, h.insetTop)
    }

    private fun restoreScroll(card: Card) {
        webView.scrollToOffset(card.returningScroll?.y)
    }

    /**
     * Closes the delegate first, then stops this card from receiving the web view's callbacks.
     */
    private fun releaseDelegateAndWebView() {
        releaseDelegate()
        webView.removeDelegate(this)
    }

    private fun closeTopWebViewCard() {
        // Acts only when the top card is a WebViewCard; the web view is scrolled to the top 0.5 s
        // after the card closes.
        if (topCard as? WebViewCard != null) {
            closeTopCard()
            after(0.5F) { webView.scroll(0) }
        }
    }

    /**
     * Runs after each vertical-stack layout. The header stays at y 0, and the web view sits
     * directly below it when it is visible (y 60 for a 60-high header) or at 0 when it is not.
     */
    private fun updateHeaderPosition() {
        val bridgedWebView = attachedWebView ?: return
        if (header.visible) {
            header.y = 0F
            bridgedWebView.y = header.height
        } else {
            header.y = 0F
            bridgedWebView.y = 0F
        }
    }

    override fun onWebViewDetached(webView: WebFooterView) {
        // Dropping the reference makes the height setter, onChildrenUpdate and
        // updateHeaderPosition skip the web view.
        webView.removeDelegate(this)
        attachedWebView = null
    }

    override fun onWebViewAttached(webView: WebFooterView) {
        // attachedWebView is set before the layout is built, so updateHeaderPosition can find the
        // web view on the first layout pass.
        attachedWebView = webView
        foundationLayout = withAfterCallback(verticalStack()) { updateHeaderPosition() }
        slidingItems = arrayOf(webView, header)
        webView.percentWidth = ScreenMetrics.fullWidth()
        webView.height = height
        addChild(webView)
        refreshHeaderLayout()
        webView.addDelegate(this)
        // The web view is unsuspended so that runScriptWithArgument will run scripts.
        webView.suspended = false
        requestChildUpdate()
        foundation.requestLayoutIfNeeded()
        if (!handlersInstalled) {
            webView.loadHash("/HO/")
            // Handlers are installed once the app state is ready
            GlobalState.validator.postCallback {
                webView.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.SetCCRMOfferStatus) + "(" + GlobalState.user.ccrmOfferStatus + ")")
                handlersInstalled = true
                // Handlers go on this web view and, when one exists, on the global listener's web
                // view as well.
                defaultWebViewHandlersInstaller.registerWebViewHandlers(webView)
                GlobalState.listener?.webView?.let {
                    defaultWebViewHandlersInstaller.registerWebViewHandlers(it)
                }
                webView.registerMessageHandler(BytesMessageBridge(), JsMessageType.SportsConfig)
                webView.registerMessageHandler(WebsiteConfigHandler(), JsMessageType.WebsiteConfig)
                webView.addDelegate(ActivityLimitManager.getInstance())
                ActivityLimitManager.getInstance().addDelegate(this@HomeCard)
                TeamKitsManager.registerWebBridge(webView)
                LateralSwitcher2.registerHeaderConfig(webView)
            }
        }
    }

    override fun onWebPageReady() {}

    override fun onPageReload() {}

    override fun onWebViewPause() {}

    override fun onWebViewUrlChanged(url: String, previousURL: String) {
        // Header visibility depends on the URL, so it is refreshed after the inherited URL
        // handling.
        handleUrlChange(url, previousURL)
        refreshHeaderLayout()
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        refreshHeaderLayout()
    }


    override fun resetToFoundation() {
        // Already on home: overlays are dismissed and the page scrolls to the top without
        // reloading.
        if (webView.currentURL.contains(foundationPageData, ignoreCase = true)) {
            dismissOverlays()
            webView.scroll(0)
            refreshHeaderLayout()
        } else {
            dismissOverlays()
            animateBackward()
            super.resetToFoundation()
            val port = GlobalState.store.port
            if (port != null) {
                // A URL change to the local home URL is reported before the load, so the header
                // logic sees the home page at once; with no port, the error is logged and home is
                // not loaded.
                onWebViewUrlChanged("http://localhost:$port/#/HO/", webView.currentURL)
                webView.loadHash("/HO/")
                refreshHeaderLayout()
            } else {
                GlobalState.logger().log("Port not determined at the point of launching web server", LogLevel.ERROR)
            }
        }
    }

    /**
     * Both values are saved in onEnterBackground and compared in onEnterForeground.
     */
    private var lastAccountKey: String? = null
    private var lastUrlFragment: String? = null

    override fun onEnterBackground() {
        super.onEnterBackground()
        lastAccountKey = GlobalState.user.userId
        val menu = webView.url.split("#")
        if (menu.size > 1) {
            lastUrlFragment = menu[1]
        } else {
            GlobalState.logger().log("URL didn't contain a fragment", LogLevel.ERROR, mapOf("Url" to webView.url))
            lastUrlFragment = null
        }
    }

    override fun onEnterForeground() {
        val urlFragment = run {
            val menu = webView.url.split("#")
            if (menu.size > 1) {
                menu[1]
            } else {
                ""
            }
        }
        val accountMatches = lastAccountKey == GlobalState.user.userId
        val urlMatches = lastUrlFragment == urlFragment
        // Reloads when either the account key or the fragment differs from those saved on
        // entering the background. A URL with no fragment compares "" against the saved value, so
        // a saved null never matches it.
        if (!(accountMatches && urlMatches)) {
            webView.loadHash(urlFragment)
            // The top card is told it was restored after the reload.
            topCard?.onCardRestored()
        }
        super.onEnterForeground()
    }

    fun resetCards(completion: () -> Unit) {
        // The completion always runs synchronously. Without a superview all cards are closed
        // regardless; otherwise only when a top card exists.
        if (superview == null) {
            closeAllCards()
            completion()
            return
        }
        if (topCard != null) {
            closeAllCards()
        }
        completion()
    }

    fun refreshMembersHeader() {
        header.showIndicatorIfAttached()
    }

    fun reloadWebView() {
        webView.reload()
    }

    override fun handleBackPressed(): Boolean {
        // Going back can change the URL, so the header is refreshed after the inherited handling.
        val result = super.handleBackPressed()
        refreshHeaderLayout()
        return result
    }

    override fun onHeightChanged(h: Float) {
        // The height value is not used; the layout is rebuilt so positions are recomputed through
        // updateHeaderPosition.
        foundationLayout = withAfterCallback(verticalStack()) { updateHeaderPosition() }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The web view gets the height left after a visible header, e.g. 800 - 60 = 740, or the
        // full 800 when the header is hidden.
        attachedWebView?.height = height - if (header.visible) header.height else 0F
    }

    fun resetMembersHeader() {
        header.onReset()
    }

    override fun onTabBarTapped() {
        // Tapping the tab bar closes all cards, tracks the event and scrolls the home page to the
        // top.
        closeAllCards()
        ActionEvents.track(UserEvent.CloseCardByTappingTabBar)
        attachedWebView?.scroll(0)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // The header is added hidden, and refreshHeaderLayout then decides its visibility from the
        // current URL.
        UiState.registerObserver { applyInsetTop(it) }
        addChild(header)
        header.visible = false
        refreshHeaderLayout()
    }

    override fun runScriptWithArgument(callback: String) {
        // Scripts are skipped while the web view is suspended; after a run, the members header
        // indicator is shown again if the header is attached.
        if (!webView.suspended) {
            super.runScriptWithArgument(callback)
            refreshMembersHeader()
        }
    }

    fun setMembersDelegate(delegate: HeaderActions) {
        header.setMembersDelegate(delegate)
    }

}

/*
 * Drives a sports route card that hosts a web view together with an A-to-Z menu view, plus a
 * header that is added once the session's SportsRestricted config contains the secondary brand.
 * onFirstAttach subscribes to that config, and the first onWebViewAttached does the one-time web
 * view setup, which includes a promo overlay that is dropped after the first render end. Messages
 * from the page arrive in onMessage and turn into in-card navigation, delegate calls or JavaScript
 * sent back to the page. Height changes flow from this card to the foundation, the menu and the
 * web view, minus the header height whenever the header is a child.
 * defaultWebViewHandlersInstaller must be assigned before the first web view attach.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardconfig.LifecycleListener
import app.launcher.LoginModuleHook
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.atozmenumodule.AtoZMenuController
import com.calbeza.atozmenumodule.AtoZMenuView
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.RacingSelections
import com.calbeza.cardstack.WebFooterView
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.headermodule.HeaderModule
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.teamkitslib.TeamKitsManager
import logging.LogLevel
import java.lang.ref.WeakReference

class SportsCard(context: Context) : InjectableRouteView(context), WebBridgeListener, PageDataListener2, TabHeightListener, DirectionListener, LifecycleListener {

    /**
     * These properties delegate to AtoZMenuController's properties, so every SportsCard instance
     * and the controller read and write the same menu flags.
     */
    companion object {
        var atoZMenuOpen by AtoZMenuController::atoZMenuOpen
        var atoZMenuPinned by AtoZMenuController::atoZMenuPinned
        var atoZMenuClosedByUser by AtoZMenuController::atoZMenuClosedByUser
    }

    /**
     * Held weakly, so any delegate?.get() call silently does nothing when the delegate is unset or
     * has been collected.
     */
    var delegate: WeakReference<WebViewCallbacks>? = null
    /**
     * Makes the handler registration, manager wiring and promo overlay in onWebViewAttached happen
     * only on the first attach.
     */
    private var handlersInstalled = false
    private var sportsRestricted = false

    /**
     * Reading this before it is assigned throws, and the first onWebViewAttached reads it.
     */
    lateinit var defaultWebViewHandlersInstaller: WebViewHandlersInstaller

    /**
     * Created on the first web view attach and set back to null by applyOddsType after the first
     * render end.
     */
    private var promoView: WebPageView? = null

    private val atoZMenu = AtoZMenuView(context)

    /**
     * An unchanged value returns early to skip relayout. With height 800, header 60 and menu
     * header offset 40, the menu gets 740 and the web view 700. The header only counts while it is
     * a child.
     */
    override var height : Float = super.height
        set(value) {
            if(field == value) return
            super.height = value
            field = value
            foundation.height = this.height
            val headerHeight = if(children.contains(header)) header.height else 0f
            atoZMenu.height = this.height - headerHeight
            webView.height = this.height - headerHeight - atoZMenu.getHeaderOffset()
        }

    private val header: HeaderModule = HeaderModule(context)

    override var contentName: String = "Sports"

    /**
     * Registering for SportsRestricted is what lets onDataUpdated switch the card into restricted
     * mode later.
     */
    override fun onFirstAttach() {
        super.onFirstAttach()
        val key = ConfigKey.SportsRestricted
        GlobalState.session?.addListener(key,this)
        foundation.addChild(atoZMenu)
        atoZMenu.sportsViewDelegate = this
    }

    /**
     * This is recomputed on every read, so URL checks follow the current session config: "/AZ/" by
     * default, and "/AVR/B144/" when the restricted value contains the secondary brand.
     */
    override val foundationPageData: String
        get() {
            val view = GlobalState.session
            var path = "/AZ/"
            val keyed = ConfigKey.SportsRestricted
             view?.getValue(keyed)?.let {
                if(it.contains(GlobalState.lazyHandlerTwo.secondaryBrand)) {
                    path = "/AVR/B144/"
                }
            }
            return path
        }

    override fun onWebViewAttached(webView: WebFooterView) {
        atoZMenu.attachWebView(webView)
        slidingItems = arrayOf<ComponentView>(webView)
        webView.addDelegate(this)
        promoView?.onLayoutPass()
        // Everything below runs once per card, even if web views are attached again later.
        if(!handlersInstalled) {
            handlersInstalled = true
            defaultWebViewHandlersInstaller.registerWebViewHandlers(webView)
            // The wiring goes both ways: the manager listens to the web view, and this card
            // listens to the manager.
            ActivityLimitManager.getInstance().apply {
                webView.addDelegate(this)
                this.addDelegate(this@SportsCard)
            }
            TeamKitsManager.registerWebBridge(webView)
            LateralSwitcher2.registerHeaderConfig(webView)
            // The overlay stays out of layout, covers the card's full height and is released by
            // applyOddsType once the first render finishes.
            promoView = WebPageView(context).also {
                it.includeInLayout = false
                it.height = this.height
                it.percentWidth = ScreenMetrics.percentWidth()
                it.y = 0f
                it.webview = webView
                this.addChild(it)
                val doThis: () -> Unit = { applyOddsType(webView, this) }
                webView.addRenderEndCallback(doThis)
            }
        }
    }

    /**
     * The menu is closed through navigation only when it is open and the user did not close it.
     * Both flags are then cleared either way.
     */
    override fun onReloadRequested() {
        if(!atoZMenuClosedByUser && atoZMenuOpen) {
            navigate(CardStack.NavigationDirection.AtoZMenuClose)
        }
        atoZMenuClosedByUser = false
        atoZMenuOpen = false
    }

    override fun onWebViewDetached(webView: WebFooterView) {
        super.onWebViewDetached(webView)
        webView.removeDelegate(this)
        atoZMenu.detachWebView()
    }

    override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        super<WebBridgeListener>.onWebViewUrlChanged(url, previousUrl)
        handleUrlChange(url,previousUrl)

        // This is a substring match, so any URL that contains the foundation path counts as the
        // foundation page.
        if(url.contains(foundationPageData)) {
            GlobalState.listener?.hide()
        } else {
            GlobalState.listener?.show()
        }
    }

    /**
     * Page payloads use '#' in place of '/', and '^' is percent-encoded. For example, "#AS#B1^x"
     * becomes "/AS/B1%5Ex".
     */
    override fun onMessage(type: JsMessageType, message: String) {
        when(type) {
            JsMessageType.GetAppInset -> UiState.registerObserver { sendReturnAppInset(this, it) }
            JsMessageType.LaunchNativeMembersMenu -> showMembersMenu()
            JsMessageType.LaunchNativeLogin -> LoginModuleHook.getInstance().showLoginOverlay()
            JsMessageType.NavigateWithinSports -> onPageData(message.replace("#", "/").replace("^", "%5E"))
            JsMessageType.NavigateToCasinoTab -> delegate?.get()?.onPageError(message)
            JsMessageType.NavigateToInplayTab -> delegate?.get()?.onPageRefresh(message.replace("#", "/"))
            JsMessageType.ResetToFoundationURL -> resetToFoundation()
            JsMessageType.PodNavigateToFantasySports -> onPageData(message.replace("#","/").replace("^", "%5E"))
            JsMessageType.AtoZNavigateToSearchTab, JsMessageType.NavigateToSearchTab -> delegate?.get()?.onPageDataUpdated(message.replace("#", "/").replace("^", "%5E"))
            JsMessageType.LaunchEmbeddedGame -> delegate?.get()?.openLaunchUrl(message)
            JsMessageType.AnimateGoingForward -> animateForward()
            JsMessageType.AnimateGoingBackward -> animateBackward()
            JsMessageType.GetActiveTab -> webView.invokeJsMethod(NativeAppCallback.SendActiveTab, contentName)
            // Numeric tokens become racing locations and alphabetic tokens become states. For
            // example, "12,34,au" gives locations [12, 34] with au true and row false. A mixed
            // token such as "a1" matches neither filter.
            JsMessageType.RacingSelectionsUpdated -> {
                val selections = message.split(",")
                val racingLocations = selections.filter { it.matches(Regex("\\d+"))}
                val states = selections.filter { it.matches(Regex("[a-zA-Z]+"))}
                racingSelections = RacingSelections(racingLocations, states.indexOf("au") > -1, states.indexOf("row") > -1)
            }
            JsMessageType.PreloadHeaderImage -> LateralSwitcher2.loadHeaderImage(context, message)
            // After each render end, the offer status and platform id are pushed into the page
            // through the named native callbacks.
            JsMessageType.PageRenderEnd -> {
                webView.evaluateJavaScript("${NativeCallbacks.nameOf(
                    NativeAppCallback.SetCCRMOfferStatus)}(${GlobalState.lazyHandlerTwo.ccrmOfferStatus})")
                webView.evaluateJavaScript("${NativeCallbacks.nameOf(
                    NativeAppCallback.SetPlatformID)}(${GlobalState.lazyHandlerTwo.getPlatformId()})")
            }
            else -> return
        }
    }

    override fun onSwipe(direction: CardStack.NavigationDirection) {
        // Swipes are ignored while fromBackButton is set.
        if(!fromBackButton) {
            navigate(direction)
        }
    }

    /**
     * Open cards are cleared first. Paths outside /AS/, /AVR/ and /AB/ go to app-wide navigation
     * with '#' dropped and '/' turned into '#', so "/XY/1" becomes "#XY#1". "/AS/B1" splits into
     * ["", "AS", "B1"], which is three parts, so it gets loaded.
     */
    override fun onPageData(pageData: String) {
        clearAllCards()

        if(!(pageData.contains("/AS/") || pageData.contains("/AVR/") || pageData.contains("/AB/"))) {
            AppNavigationManager.instance.navigateTo(pageData.replace("#", "").replace("/", "#"))
            return
        }
        atoZMenu.openSport(pageData.replace("#", ""))
        if(pageData.split("/").count() >= 3) {
            // Already showing this page
            if(webView.currentURL != "" && webView.currentURL.split("#")[1].substringAfter('/') == pageData.substringAfter('/')) return
            webView.loadHash(if(pageData.contains("#/")) pageData.replace("#","") else pageData)
        }
    }

    /**
     * Only the change to true alters layout: it adds the header, shrinks the menu and the web
     * view, and moves the foundation down by the header height.
     */
    private fun setSportsRestricted(restricted: Boolean) {
        if(sportsRestricted == restricted) return
            sportsRestricted = restricted
        if(sportsRestricted) {
            addChild(header)
            val headerHeight = if(children.contains(header)) header.height else 0f
            atoZMenu.height = this.height - headerHeight
            webView.height = this.height - headerHeight - atoZMenu.getHeaderOffset()
            foundation.y = headerHeight
        }
    }

    private fun resetWebViewState(sports: SportsCard) {
        sports.webView.reload()
    }

    private fun clearAtoZMenu(sports: SportsCard) {
        sports.atoZMenu.hideMenu()
    }

    /**
     * Sends the user's numeric odds type to the page, then gives the promo overlay a last layout
     * pass and releases it.
     */
    private fun applyOddsType(webView: WebFooterView, sports: SportsCard) {
        webView.evaluateJavaScript("Locator.user.setOddsTypeId(${GlobalState.lazyHandlerTwo.oddsType.getNumericValue()})")
        promoView?.onLayoutPass()
        promoView = null
    }

    override fun onData(pathHash: JsMessageType, jsonObject: ByteArray) {
        super<WebBridgeListener>.onData(pathHash, jsonObject)
    }

    /**
     * The menu fills the viewport width and the height above the bottom inset.
     */
    private fun applyAtoZInset(atoZ: AtoZMenuView, viewport: ViewportMetrics) {
        atoZ.setWidth(viewport.width)
        atoZ.setHeight(viewport.height - viewport.insetBottom)
    }

    /**
     * Only the top inset is sent back to the page.
     */
    private fun sendReturnAppInset(sportsCard: SportsCard, viewport: ViewportMetrics) {
        sportsCard.webView.invokeJsMethod(NativeAppCallback.ReturnAppInset, viewport.insetTop)
    }

    override fun onWebViewPause() {
    }

    override fun activityLimitModuleDismissed(callback: String) {
        super.activityLimitModuleDismissed(callback)
        atoZMenu.requestChildUpdate()
    }

    override fun runScriptWithArgument(callback: String) {
        // Skipped entirely while the web view is suspended. With no top card open, the menu also
        // recomputes its height.
        if(webView.suspended) return
        super.runScriptWithArgument(callback)
        if(topCard == null) {
            atoZMenu.updateHeight()
        }
    }

    /**
     * The super call still runs, but this card always reports false.
     */
    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    override fun onFinishLoad() {
    }

    /**
     * This applies only while the header is a child, and it subtracts just the header height, not
     * the menu header offset.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        if(children.contains(header)) {
            webView.height = height - header.height
        }
    }

    fun isOnFoundationPage(): Boolean {
        return webView.url.contains(foundationPageData)
    }

    /**
     * The first update whose restricted value contains the secondary brand turns on restricted
     * mode and unsubscribes, so this switch happens at most once. A missing value changes nothing.
     */
    override fun onDataUpdated(stem: TopicStem, updateData: AttributeBlock) {
        super.onDataUpdated(stem, updateData)
        GlobalState.session?.let {
            val key = ConfigKey.SportsRestricted
            val restrictedSports = it.getValue(key) ?: return@let
            if(restrictedSports.contains(GlobalState.lazyHandlerTwo.secondaryBrand)) {
                setSportsRestricted(true)
                GlobalState.session?.removeListener(key, this@SportsCard)
            }
        }
    }

    /**
     * Restricted users get the foundation page and the completion synchronously. Otherwise, a card
     * with no superview gets its own extra menu view sized from the viewport, and the original
     * menu is hidden until showAtoZMenu runs.
     */
    fun showSportsPage(completion: () -> Unit) {
        // Restricted users go straight to the foundation page
        if (GlobalState.session?.getValue(ConfigKey.SportsRestricted)?.contains(GlobalState.lazyHandlerTwo.secondaryBrand) == true) {
            val foundationData = foundationPageData
            webView.loadHash(foundationData)
            val doThis: () -> Unit = { completion() }
            doThis()
            return
        }

        var atoZNew: AtoZMenuView? = null
        if(superview == null) {
            val atoZ = AtoZMenuView(context)
            UiState.registerObserver(this) { applyAtoZInset(atoZ, it) }
            addChild(atoZ)
            atoZNew = atoZ
            atoZMenu.setVisible(false)
        }

        atoZMenu.hideMenu()
        atoZMenu.showMenu(true)
        atoZMenu.showMenu(true)

        val doThis: () -> Unit = { showAtoZMenu(this, atoZNew, completion) }
        // Half a second later, showAtoZMenu makes the menu visible, lays out the extra menu if one
        // exists, and calls completion.
        after(0.5f, doThis)
    }

    /**
     * Only a WebViewCard on top gets closed, and the web view is reloaded half a second
     * afterwards.
     */
    private fun dismissTopCard() {
        if(topCard is WebViewCard) {
            closeTopCard()
            val doThis : () -> Unit = { resetWebViewState(this) }
            after(0.5f, doThis)
        }
    }

    private fun showAtoZMenu(sports: SportsCard, atoZNew: AtoZMenuView?, completion: () -> Unit) {
        sports.atoZMenu.setVisible(true)
        atoZNew?.onLayoutPass()
        completion()
    }

    override fun onPageReady() {
        // Ignored while replaying. The menu is shown now and hidden again after the next render
        // end.
        if(replaying) return
        clearAllCards()
        val doThis: () -> Unit = { clearAtoZMenu(this) }
        webView.addRenderEndCallback(doThis)
        ActionEvents.track(UserEvent.CloseCardByTappingTabBar)
        atoZMenu.showMenu(true)
    }

    override fun onSuspendChanged(suspended: Boolean) {
    }

    override fun onWebViewClose() {
    }

    override fun onWebPageReady() {
    }

    override fun onPageReload() {
    }

    override fun resetToFoundation() {
        if(webView.currentURL.contains(foundationPageData, ignoreCase = true)) {
            dismissOverlays()
            webView.reload()
            return
        }
        dismissOverlays()
        animateBackward()
        super.resetToFoundation()
        GlobalState.store.port?.let {
            handleUrlChange("http://localhost:${it}/#${foundationPageData}", webView.currentURL)
            webView.loadHash(foundationPageData)
        } ?: run {
            GlobalState.logger.log("Port not determined at the point of launching web server", LogLevel.ERROR)
        }
    }

    /**
     * The incoming value is ignored, and the web view is sized from the card's own height minus
     * the header when the header is present.
     */
    override fun onHeightChanged(h: Float) {
        webView.height = height - if(children.contains(header)) header.height else 0f
    }
}

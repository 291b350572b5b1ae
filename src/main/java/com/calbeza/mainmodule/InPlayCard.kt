/*
 * Hosts the in-play page in a bridged web view that loads the "/IP/" foundation hash, with a
 * CasinoWebScreen overlay laid over it. When the web view attaches, it is added to the foundation,
 * and a one-time setup installs handlers, the overlay and the activity-limit wiring. Messages from
 * the page then go to the delegate, login, navigation or animation. Page data starting "/IP/B"
 * loads straight into the web view; any other page data subscribes to an in-play topic and
 * navigates once a matching event node turns up in the stem tree. Height changes reach the
 * foundation and the web view, less the top inset unless dynamicClassificationCards is set.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.cardstack.WebFooterView
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.data.BranchNode
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil as JsonUtils
import com.calbeza.gen6.util.UserEvent
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.overviewstatsmodule.SortOrderCache
import com.calbeza.overviewstatsmodule.SortOrderMessage
import app.theme.ThemePresets
import app.launcher.LoginModuleHook
import app.favourites.FavouritesManager
import logging.LogLevel
import java.lang.ref.WeakReference

class InPlayCard(context: Context): InjectableHostView(context), WebBridgeListener, PageDataListener2, TabHeightListener {
    /**
     * Weak so this card does not keep the web view alive; it is cleared on detach, and every use
     * goes through safe calls that do nothing once it is gone.
     */
    private var webViewRef: WeakReference<BridgedWebView>? = null
    /**
     * Overlay created on first attach and again in startReplay; it sits outside layout, so its
     * size and position are set by hand.
     */
    private var overlayView: CasinoWebScreen? = null

    /**
     * When unset or collected, casino-tab and game-launch messages are dropped silently.
     */
    var delegate: WeakReference<CasinoNavigationListener>? = null
    /**
     * Guards the one-time setup in onWebViewAttached, so a reattach only re-adds the web view to
     * the foundation.
     */
    private var webViewInstalled = false


    /**
     * Must be assigned before the first onWebViewAttached, or the handler registration there
     * throws.
     */
    lateinit var defaultWebViewHandlersInstaller: WebViewHandlersInstaller


    override var contentName: String = "Inplay"

    override val foundationPageData: String
        get() = "/IP/"

    /**
     * Prefix that resetToFoundation checks, ignoring case, to tell whether an event page is
     * showing.
     */
    val eventPageData: String
        get() = "/IP/EV"

    override var height: Float
        get() { return super.height }
        set(value) {
            // An unchanged height returns early, which skips the relayout and avoids registering
            // another inset observer.
            if (super.height == value) { return }
            super.height = value

            foundation.height = height
            // With dynamic classification cards the web view takes the full height; otherwise the
            // inset observer subtracts the top inset, so a height of 800 with an inset of 40 gives
            // 760.
            if (SportsConfiguration.dynamicClassificationCards) {
                webView.height = height
            }
            else {
                UiState.registerObserver(updater = { webView.height = height - it.insetTop })
            }
            requestChildUpdate()
        }

    override fun shouldHandleUrl(url: String): Boolean {
        // The interface default runs for its side effects, but false is always returned, so this
        // card claims no URL.
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        if (SportsConfiguration.dynamicClassificationCards) {
            // The foundation's top margin follows the same inset rule as the web view height.
            foundationLayout = verticalStack()
        }
        else {
            UiState.registerObserver(updater = { foundationLayout = verticalStack(topMargin = it.insetTop) })
        }
    }

    override fun onWebViewDetached(webView: WebFooterView) {
        super.onWebViewDetached(webView)
        // Removing the delegate and clearing the reference stop a detached web view from calling
        // back into this card.
        webView.removeDelegate(this)
        webViewRef = null
    }

    override fun onSuspendChanged(suspended: Boolean) {
        // nothing
    }

    override fun onWebViewUrlChanged(url: String, previousURL: String) {
        handleUrlChange(url, previousURL)
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        // Only sort-order changes are handled: the UTF-8 JSON is decoded to a SortOrderMessage and
        // cached under its classification.
        if (type == JsMessageType.SortOrderChanged) {
            val json = String(data, Charsets.UTF_8)
            val message = JsonUtils.fromString(json, SortOrderMessage::class.java)
            SortOrderCache.sortOrderMessages.put(message.classification, message)
        }
    }

    override fun onWebViewAttached(webView: WebFooterView) {
        webViewRef = WeakReference(webView)
        webView.backgroundColor = ThemePresets.PresetZinc0
        webView.setPercentWidth(ScreenMetrics.fullWidth)
        webView.addDelegate(this)
        foundation.addChild(webView)
        // Only the web view slides during card animations.
        slidingItems = arrayOf<ComponentView>(webView)
        requestChildUpdate()

        // On the first attach this is still null, so nothing happens until the overlay is created
        // below.
        overlayView?.onLayoutPass()

        if (!webViewInstalled) {
            webViewInstalled = true

            defaultWebViewHandlersInstaller.registerWebViewHandlers(webView)
            webView.loadHash("/IP/")

            overlayView = CasinoWebScreen(context).apply {
                setIncludeInLayout(false)
                height = this@InPlayCard.height
                percentWidth = ScreenMetrics.fullWidth
                y = 0f
                webview = webView
            }

            addSubview(overlayView!!)

            // Both directions are wired: the web view reports to ActivityLimitManager, and the
            // manager reports back to this card.
            webView.addDelegate(ActivityLimitManager.getInstance())
            ActivityLimitManager.getInstance().addDelegate(this)
            // After every render end the numeric odds type is pushed into the page.
            webView.addRenderEndCallback { sendOddsTypeId(webView) }
        }
    }

    override fun onMessage(type: JsMessageType, message: String) {
        // Message types not listed below are ignored.
        when(type) {

            // On render end, the CCRM offer status and platform ID are pushed to the page through
            // named callbacks, and the edit-bets source is marked as the card layout.
            JsMessageType.PageRenderEnd -> {
                webView.evaluateJavaScript("${NativeCallbacks.nameOf(
                    NativeAppCallback.SetCCRMOfferStatus)}(${GlobalState.lazyHandlerTwo.ccrmOfferStatus})")

                webView.evaluateJavaScript("${NativeCallbacks.nameOf(
                    NativeAppCallback.SetPlatformID)}(${GlobalState.lazyHandlerTwo.platformId})")

                GlobalState.listener?.editBetsModule?.setSource(LayoutType.Card)
            }
            // The message text is passed on unchanged to the delegate.
            JsMessageType.NavigateToCasinoTab -> delegate?.get()?.onPageError(message)
            JsMessageType.LaunchEmbeddedGame -> delegate?.get()?.openLaunchUrl(message)
            JsMessageType.ResetToFoundationURL -> resetToFoundation()
            JsMessageType.LaunchNativeLogin -> LoginModuleHook.getInstance().showLoginOverlay()
            JsMessageType.LaunchNativeMembersMenu -> showMembersMenu()
            JsMessageType.GetActiveTab -> webView.invokeJsMethod(NativeAppCallback.SendActiveTab, contentName)
            // The top inset goes back to the page through ReturnAppInset once the observer
            // delivers it.
            JsMessageType.GetAppInset -> UiState.registerObserver(updater = { sendResponseApi(it, this) })
            JsMessageType.AnimateGoingForward -> animateForward()
            JsMessageType.AnimateGoingBackward -> animateBackward()
            else -> { }
        }
    }

    override fun onPageData(pageData: String) {
        // Bet-related page data closes any open card first, then loads straight into the web view.
        if (pageData.startsWith("/IP/B")) {
            closeTopCard()
            webViewRef?.get()?.loadHash(pageData)
        }
        else {
            // The trailing slash is dropped and everything after the first "C" becomes the
            // classification id. For example, "/IP/EV15C13/" trims to "/IP/EV15C13", finds "C" at
            // index 8 and yields "13".
            val trimmedPageData = pageData.removeSuffix("/")
            val classificationIndex = trimmedPageData.indexOf("C")
            val classificationId: String
            // With no "C" present, an error is logged and classification "1" is used.
            if (classificationIndex == -1) {
                GlobalState.logger.log(
                    "Unable to get classification id for in-play event",
                    LogLevel.ERROR,
                    mapOf("Trimmed page data" to trimmedPageData)
                )
                // Fall back to the default classification
                classificationId = "1"
            }
            else {
                classificationId = trimmedPageData.substring(classificationIndex + 1 until trimmedPageData.length)
            }

            // The subtopic is built from the language and zone ids, and the handler resolves the
            // event once topic data arrives.
            val subtopic = "OVInPlay_${GlobalState.lazyHandlerTwo.languageId}_${GlobalState.lazyHandlerTwo.zoneId}"
            GlobalState.messageHandler.subscribe(subtopic, handler = {
                openInPlayEvent(it, classificationId, trimmedPageData, subtopic)
            })
        }

    }

    override fun onPageReady() {
        // Page-ready events are ignored while replaying.
        if (replaying){ return }
        // A tap that closed a card is tracked as closing by the tab bar; with no card to close,
        // the web view scrolls to the top.
        if (!closeTopCard()){
            webViewRef?.get()?.scroll(0)
        }
        else {
            ActionEvents.trackEvent(UserEvent.CloseCardByTappingTabBar)
        }
    }

    override fun onWebPageReady() {
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCobalt0)
    }

    private fun closeTopCardAfterDelay() {
        // Acts only when the top card is a WebViewCard, scrolling the web view to the top half a
        // second after closing it.
        val topCard = this.topCard
        if ((topCard != null) && (topCard is WebViewCard)) {
            closeTopCard()
            after(0.5F) { webView.scroll(0) }
        }
    }

    override fun endReplay() {
        // Favourites are republished before the base class ends the replay.
        FavouritesManager.getInstance().publishAllFavourites()
        super.endReplay()
    }

    override fun resetToFoundation() {
        // Outside an event page, overlays are dismissed and the page scrolls to the top. On an
        // event page, the view also animates back, resets the base and reloads the "/IP/"
        // foundation hash.
        if (!webView.currentURL.startsWith(eventPageData, ignoreCase = true)){
            dismissOverlays()
            webView.scroll(0)
        }
        else {
            dismissOverlays()
            animateBackward()
            super.resetToFoundation()

            webView.loadHash("/IP/")
        }
    }

    override fun resetToFoundation(completion: () -> Unit) {
        // While attached, a top card is closed and the reset retried after 0.5 s, repeating until
        // no card remains, so completion runs only once, at the end. When detached, all cards are
        // cleared at once.
        if (superview != null) {
            if (topCard != null) {
                closeTopCard()
                // Retry once the top card has been closed
                after(0.5F) { resetToFoundation(completion) }
                return
            }
        }
        else {
            clearAllCards()
        }
        webView.scroll(0)
        completion()
    }

    fun refreshLayout() {
        // Relays out the foundation and reapplies the web view height with the same inset rule as
        // the height setter.
        foundation.requestChildUpdate()
        if (SportsConfiguration.dynamicClassificationCards) {
            webView.height = height
        }
        else {
            UiState.registerObserver(updater = { webView.height = height - it.insetTop })
        }
    }

    override fun onHeightChanged(height: Float) {
        // The reported tab height becomes this view's y offset, so a height of 56 places the card
        // at y = 56.
        setY(height)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Goes through the weak reference, so nothing changes once the web view has been detached.
        if (SportsConfiguration.dynamicClassificationCards) {
            webViewRef?.get()?.height = height
        }
        else {
            UiState.registerObserver(updater = { inset -> webViewRef?.get()?.height = height - inset.insetTop })
        }
    }

    override fun startReplay() {
        // re add the overlay webview

        // dont re add the webview if it has been temporarily suspended
        if (!webView.suspended){
            // A new overlay is built over the current web view and added as a subview before the
            // base replay starts.
            overlayView = CasinoWebScreen(context).apply {
                setIncludeInLayout(false)
                height = this@InPlayCard.height
                percentWidth = ScreenMetrics.fullWidth
                y = 0f
                webview = this@InPlayCard.webView
            }

            addSubview(overlayView!!)
        }
        super.startReplay()
    }

    companion object {
        private fun sendResponseApi(inset: ViewportMetrics, instance: InPlayCard) {
            // Returns the top inset to the page through the ReturnAppInset callback.
            instance.webView.invokeJsMethod(NativeAppCallback.ReturnAppInset, inset.insetTop)
        }

        private fun sendOddsTypeId(webView: WebFooterView) {
            // Sets the odds type on the page's user object, using its numeric value.
            webView.evaluateJavaScript("Locator.user.setOddsTypeId(${GlobalState.lazyHandlerTwo.oddsType.getNumericValue()})")
        }

        private fun openInPlayEvent(topicData: String, inStyle: String, trimmedPageData: String, subTopic: String) {
            // Each child whose ID equals the classification id is searched for the event, and no
            // match means no navigation. A hit turns "/IP/EV15C13" and "OV42" into
            // "/IP/EV15C13+OC;IT=OV42;", which becomes "#IP#EV15C13+OC;IT=OV42;" once "#" is
            // removed and each "/" becomes "#".
            val topic = GlobalState.lazyHandlerOne.findStem(topicData)
            if (topic != null) {
                val topicChildren = topic.getChildren()
                topicChildren.forEach {
                    if (it.stemData.getString(ComponentRegistry.AttributeKey.ID) == inStyle) {
                        val foundOvPageData = it.findTopic(trimmedPageData)
                        if (foundOvPageData != null) {
                            AppNavigationManager.navigateTo("$trimmedPageData+OC;IT=$foundOvPageData;".replace("#", "").replace("/", "#"))
                        } else {
                            GlobalState.logger.log("Unable to send user to in play event", LogLevel.ERROR, mapOf("Trimmed page data" to trimmedPageData))
                        }
                    }
                }
            } else {
                GlobalState.logger.log("Unable to get OV topic", LogLevel.ERROR, mapOf("Subtopic" to subTopic))
            }
        }

        // Returns the OV page id of the event node whose page data matches, searching the stem tree depth first
        private fun TopicStem.findTopic(pageData: String): String? {
            val children = getChildren()
            for (i in children.indices) {
                // Branch nodes are compared but not descended into; every other child is searched
                // recursively, and the first hit wins.
                if (children[i] is BranchNode) {
                    val branchChildren = children[i] as BranchNode
                    if (pageData.replace("#", "") == "/IP/EV${branchChildren.cKey}") {
                        // A branch with no ID yields just "OV".
                        return ("OV" + (branchChildren.stemData.getString(ComponentRegistry.AttributeKey.ID) ?: ""))
                    }

                } else {
                    val found = children[i].findTopic(pageData)
                    if (found != null) { return found }
                }
            }
            return null
        }
    }
}

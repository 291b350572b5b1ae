/*
 * Racing page built on InjectableCommandView that hosts a bridged web view, loads the foundation
 * hash /AS/B2488/ into it and reacts to messages from the page's JavaScript. When the web view
 * first attaches, the page lays a WebPageScreen overlay over itself and installs the shared
 * message handlers through defaultWebViewHandlersInstaller on a posted callback. It drops the
 * overlay reference when the render-end callback fires. Incoming JS messages drive forward and
 * backward animation, login and members-menu launch, racing selection state, and navigation
 * reported to the weak delegate. resetToFoundation either reloads the page in place or clears
 * cards and navigates back to the foundation hash.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.cardstack.RacingSelections
import com.calbeza.cardstack.WebFooterView
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.after
import app.cardconfig.LifecycleListener
import com.calbeza.lateralswitcher.LateralSwitcher2
import app.launcher.LoginModuleHook
import com.calbeza.tabbarmodule.TabBarModule
import logging.LogLevel
import java.lang.ref.WeakReference

class RacingPage(context: Context) : InjectableCommandView(context), WebBridgeListener, PageDataListener2, LifecycleListener {
    /**
     * Held weakly so the page does not keep its listener alive; each use goes through get() and is
     * skipped once the reference is cleared.
     */
    var delegate: WeakReference<PageDataListener>? = null
    private var overlay: WebPageScreen? = null
    /**
     * Guards the first-attach block; it is set when the posted installWebViewHandlers runs, not
     * when the block is entered.
     */
    private var webViewHandlersInstalled = false

    /**
     * Must be assigned before the web view attaches, because the posted install step reads it;
     * reading an unset lateinit property throws.
     */
    lateinit var defaultWebViewHandlersInstaller: WebViewHandlersInstaller

    override var contentName: String = "Racing"
    /**
     * resetToFoundation compares this case-insensitively with webView.currentURL to choose between
     * reloading and navigating.
     */
    override var foundationPageData: String = "/AS/B2488/"

    override fun onPageReady() {}

    override fun onPageLoadStarted() {}

    override fun onWebViewClose() {}

    override fun onPageReload() {}

    override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        super.onWebViewUrlChanged(url, previousUrl)
        handleUrlChange(url, previousUrl)
    }

    override fun onWebViewDetached(webView: WebFooterView) {
        super.onWebViewDetached(webView)
        webView.removeDelegate(this)
    }

    override fun onSuspendChanged(suspended: Boolean) {}

    override fun onWebPageReady() {}

    override fun onWebViewPause() {}

    override fun onPageData(data: String) {
        super.onPageData(data)
    }

    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.AnimateGoingForward -> animateForward()
            JsMessageType.AnimateGoingBackward -> animateBackward()
            JsMessageType.PageRenderEnd -> {
                // On each render end, pushes the CCRM offer status and platform ID into the page
                // by calling the named JS callbacks, with the values written directly into the
                // script text.
                webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.SetCCRMOfferStatus)}(${GlobalState.lazyHandlerTwo.ccrmOfferStatus})")
                webView.evaluateJavaScript("${NativeCallbacks.nameOf(NativeAppCallback.SetPlatformID)}(${GlobalState.lazyHandlerTwo.platformId})")
            }
            JsMessageType.ResetToFoundationURL -> resetToFoundation()
            JsMessageType.AtoZNavigateToSearchTab, JsMessageType.NavigateToSearchTab -> {
                // Converts the message into a path before handing it to the delegate: "#search^x"
                // becomes "/search%5Ex", since %5E is the percent-encoding of "^".
                delegate?.get()?.onPageDataUpdated(message.replace("#", "/").replace("^", "%5E"))
            }
            JsMessageType.LaunchNativeLogin -> LoginModuleHook.getInstance().showLoginOverlay()
            JsMessageType.LaunchNativeMembersMenu -> showMembersMenu()
            JsMessageType.RacingSelectionsUpdated -> {
                val parts = message.split(",")
                // Splits the comma list into digit-only selections and letter-only bet types:
                // "12,7,au" gives selections ["12","7"], expandAU true and expandROW false. Parts
                // such as " 7" or "a1" fall into neither list.
                val selections = parts.filter { it.matches("\\d+".toRegex()) }
                val betTypes = parts.filter { it.matches("[a-zA-Z]+".toRegex()) }
                val expandAU = betTypes.indexOf("au") > -1
                val expandROW = betTypes.indexOf("row") > -1
                racingSelections = RacingSelections(selections, expandAU, expandROW)
            }
            JsMessageType.GetActiveTab -> {
                // Answers with contentName, which is "Racing" unless it is reassigned.
                webView.invokeJsMethod(NativeAppCallback.SendActiveTab, contentName)
            }
            else -> {}
        }
    }

    private fun reloadAfterDelay() {
        if (topCard is WebViewCard) {
            closeTopCard()
            after(.5f) { reloadWebView() }
        }
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Subscribes this page to both config keys; if there is no session at first attach,
        // nothing is subscribed.
        GlobalState.session?.subscribe(ConfigKey.ImprovedRacingEnablement, this)
        GlobalState.session?.subscribe(ConfigKey.RaceRegionID, this)
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        super.onData(type, data)
    }

    override fun onFinishLoad() {}

    override fun onWebViewAttached(webView: WebFooterView) {

        // The web view becomes the only sliding item and takes the full width and the page's
        // current height.
        slidingItems = arrayOf<ComponentView>(webView)
        webView.percentWidth = ScreenMetrics.fullWidthPercent
        webView.height = height
        foundation.addChild(webView)
        // Listens to the web view while it is in the foundation; onWebViewDetached stops it.
        webView.addDelegate(this)

        // On a re-attach, lays out the existing overlay again before the first-attach check.
        overlay?.onLayoutPass()

        if (!webViewHandlersInstalled) {
            webView.loadHash("/AS/B2488/")
            overlay = WebPageScreen(context).apply {
                includeInLayout = false
                height = this@RacingPage.height
                percentWidth = ScreenMetrics.fullWidthPercent
                y = 0f
                webview = webView
            }.also { addChild(it) }

            // Handler installation is deferred to the validator's posted callback, which also sets
            // webViewHandlersInstalled.
            GlobalState.validator.postCallback {
                this@RacingPage.installWebViewHandlers(webView)
            }

            webView.addRenderEndCallback {
                this@RacingPage.dismissOverlay()
            }
        }
    }

    private fun dismissOverlay() {
        overlay?.onLayoutPass()
        // Drops the reference, so later attaches no longer lay out the overlay.
        overlay = null
    }

    private fun reloadWebView() {
        webView.reload()
    }

    override fun shouldHandleUrl(url: String): Boolean {
        super.shouldHandleUrl(url)
        // Returns false whatever the base implementation returns.
        return false
    }

    override fun onDataUpdate(stem: TopicStem, updateData: AttributeBlock) {
        super.onDataUpdate(stem, updateData)
        // While racing is disabled for the tab bar, each data update reports the foundation path
        // to the delegate as loaded.
        if (!TabBarModule.isRacingEnabled()) {
            delegate?.get()?.onPageDataLoaded("/AS/B2488/")
        }
    }

    private fun installWebViewHandlers(webView: WebFooterView) {
        webViewHandlersInstalled = true
        defaultWebViewHandlersInstaller.registerWebViewHandlers(webView)
        LateralSwitcher2.registerHeaderConfig(webView)
    }

    override fun resetToFoundation(completion: () -> Unit) {
        isResettingToFoundation = true
        clearAllCards()
        webView.loadHash("/AS/B2488/")
        // Completion runs right after loadHash is called, without waiting for any page callback.
        completion()
    }

    override fun resetToFoundation() {
        // Already at the foundation: clear pending state and reload in place instead of
        // navigating.
        if (webView.currentURL.equals(foundationPageData, true)) {
            clearPendingState()
            reloadWebView()
        } else {
            clearPendingState()
            animateBackward()
            super.resetToFoundation()

            clearAllCards()
            GlobalState.store.port?.let { port ->
                handleUrlChange("http://localhost:$port/#/AS/B2488/", webView.currentURL)
                webView.loadHash("/AS/B2488/")
            } ?: GlobalState.logger.log("Port not determined at the point of launching web server", LogLevel.ERROR)
        }
    }
}

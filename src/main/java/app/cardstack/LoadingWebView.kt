/*
 * Hosts a bridged web view inside a component view and reacts to its bridge events, mainly to show
 * a refresh loading bar and to reload or hand off once a page finishes rendering. renderLoadingBar
 * builds the bar by reflection, wires it back to this view as delegate and gives it to the shared
 * presenter; onWebPageReady later stops the active bar's animations. When the bridge reports
 * PageRenderEnd, the page delegate is told if one is set; otherwise reloadPage runs, dismissing
 * the active bar unless a screenshot capture is in progress and then posting a callback that
 * re-enables scrolling.
 */
package app.cardstack

import android.content.Context
import app.loadingbar.LoadingBarPresenter
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer
import logfields.LogFieldFactory
import logging.LogLevel
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

open class LoadingWebView(context: Context) : ComponentView(context), WebBridgeListener, RefreshDelegate {
    open var webview: BridgedWebView? = null
    open var loadingBar: CardStackRefreshView? = null
    open var baseline: Float? = null
    open var delegate: PageDelegate? = null

    open var targetUrl = ""

    open fun requestLayoutIfNeeded() {
        LoadingBarPresenter.instance.dismissActiveBar()
    }

    fun renderLoadingBar(webview: BridgedWebView, loadingBarType: KClass<CardStackRefreshView> = CardStackRefreshView::class) {
        // Nothing to do while a loading bar is already active
        if (LoadingBarPresenter.instance.activeBar != null) {
            return
        }
        // Both early returns end quietly, when the class has no primary constructor or the call
        // yields null, leaving loadingBar unchanged and nothing presented.
        val constructor = loadingBarType.primaryConstructor ?: return
        val componentView = constructor.call(context) ?: return

        componentView.webview = webview
        componentView.delegate = this
        loadingBar = componentView
        LoadingBarPresenter.instance.present(componentView)
        // Shown only when a jalvedor is present.
        val editBetsModule = GlobalState.listener?.editBetsModule
        editBetsModule?.setVisible(true)
    }

    open fun reloadPage() {
        val view = webview ?: return
        // Only URLs with a '#' fragment are reloaded: "page#top" splits into two parts and goes
        // on, while "page" gives one part and stops here.
        if (view.currentURL.split("#").size < 2) {
            return
        }
        if (!ReloadScreenshotCapturer.instance.isCapturing()) {
            requestLayoutIfNeeded()
        }
        view.addDelegate(this)
        GlobalState.validator.postCallback {
            view.allowScrolling = true
            requestChildUpdate()
        }
    }

    fun setTargetURL(targetUrl: String) {
        this.targetUrl = targetUrl
    }

    override fun onMessage(message: JsMessageType, value: String) {
        super<WebBridgeListener>.onMessage(message, value)
    }

    override fun onWebPageReady() {
        (LoadingBarPresenter.instance.activeBar as? CardStackRefreshView)?.stopAnimations()
    }

    override fun onPageReload() {
    }

    override fun onRefresh() {
        // An empty string is logged as the current url when there is no web view.
        GlobalState.logger().log("Refreshing SportsConfiguration, content unavailable", LogLevel.ERROR, LogFieldFactory.of("Current url", webview?.currentURL ?: ""))
        GlobalState.sportsConfig.reload()
    }

    override fun onWebViewUrlChanged(url: String, value: String) {
        super<WebBridgeListener>.onWebViewUrlChanged(url, value)
    }

    override fun onSuspendChanged(state: Boolean) {
    }

    override fun onWebViewPause() {
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        if (type == JsMessageType.PageRenderEnd) {
            val del = delegate
            if (del != null) {
                del.onPageRendered()
            } else {
                reloadPage()
            }
        }
    }

    override fun onFinishLoad() {
    }

    override fun onWebViewClose() {
    }

    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        // The super call runs only for its side effects; its result is dropped, and this view
        // always declines the URL.
        return false
    }
}

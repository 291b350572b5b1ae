/*
 * Implements a card in a card stack that shows a bridged web view below its own header and reports
 * URL, layout and lifecycle events back to the stack. scrollWebViewTo takes in a web view, becomes
 * its delegate and sizes it from the card height minus slideState.measureOnUi(). onWebViewAttached
 * hands the web view back and drops the reference. Page data moves between a decoded form with #
 * and ^ and an encoded form with / and %5E: onWebViewUrlChanged decodes and loadPageData encodes.
 * On a URL change, a bitmap snapshot covers the card until the web view finishes rendering.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import logfields.LogFieldFactory
import logging.LogLevel
import java.lang.ref.WeakReference

class WebCard(context: Context) : LayoutView(context), Card, WebBridgeListener {

    override var requiresPageControl: Boolean
        get() = false
        set(value) {}

    override val overScroll: Float
        get() = 0f

    companion object {
        /**
         * Used only by onDrawGraphics to draw the card background shape.
         */
        private val CORNER_RADII =
            floatArrayOf(7f, 7f, 0f, 0f)
    }

    override val supportsFullScreenPresentation: Boolean
        get() = false
    override val allSwipeTopics: List<String> by lazy { emptyList() }
    override val cardSwitcherColour: Color2 by lazy { ThemePresets.PresetGreyDark0 }

    override var pageControlFeatureEnabled: Boolean
        get() = false
        set(value) {}

    /**
     * Holds page data in decoded form; onWebViewUrlChanged and loadPageData both write it.
     */
    override var initPageData: String = ""
    override var delegate: WeakReference<CardStackListener>? = null
    override val sideSwipeable: Boolean = false
    override var backgroundColor: Color2 = ThemePresets.PresetSlateGrey0

    override var webView: BridgedWebView? = null
    override var savedSwipeTopics: SwipeTopics? = null
    override var slideState: ScrollState = ScrollState()

    override var blackground: ComponentView? = null
    override var screenshot: SnapshotCardView? = null
    override var cardstack: CardStack? = null

    private val header = CardHeaderView(context)

    override fun onWebPageReady() {}

    override fun onPageReload() {}

    /**
     * Renders the card to a bitmap, sizes the container to the image and excludes it from layout.
     */
    override fun createBackground(context: Context): ComponentView {
        val background = ComponentView(context)
        val image = BitmapImageView.fromBitmap(renderToBitmap(), context)
        image.preserve = true
        image.pool = true
        background.addChild(image)
        background.setWidth(image.width)
        background.setHeight(image.height)
        background.setIncludeInLayout(false)
        return background
    }

    override fun onWebViewUrlChanged(url: String, previousURL: String) {

        // URLs starting with "OC" change nothing: no page data update and no snapshot.
        if (url.startsWith("OC")) return

        // Example: "x#a/b%5E1" gives initPageData "a#b^1"; any segment after a second # is
        // dropped, since only components[1] is read.
        val components = url.split("#")
        if (components.size > 1) {
            var fullTopic = components[1]
            initPageData = fullTopic.replace("/", "#").replace("%5E", "^")
            topic = ""

            val webElement = ComponentView(context)
            val bitmap = renderToBitmap()
            val view = BitmapImageView.fromBitmap(bitmap, context)
            webElement.addChild(view)
            view.pool = true
            webElement.setWidth(view.width)
            webElement.setHeight(view.height)
            addChild(webElement)

            // Keep the snapshot on screen until the web view has rendered the new page
            webView?.addRenderEndCallback {
                // The Skeleton source switch and the snapshot removal are posted together to the
                // main queue rather than run inside the render callback.
                GlobalState.mainQueue.post {
                    GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
                    webElement.removeFromParent()
                }
            }
        } else {
            // A URL with no # is only logged, and card state stays unchanged.
            GlobalState.logger
                .log(
                    "Webview changed to an invalid URL",
                    LogLevel.ERROR,
                    mapOf<String, String>(
                        "Current url" to (webView?.currentURL ?: ""),
                        "Previous url" to (webView?.previousURL ?: "")
                    )
                )
        }
    }

    override val switcherMenuOpen: Boolean = false

    override var customUrl: String? = ""

    override var topic: String = ""

    override var returningURL: String = ""
    override var returningScroll: Point2? = null
    override var lockNavigation: Boolean = false

    /**
     * Example: returningURL "x#a/b" yields "a/b+CC;"; a URL without # logs an error and yields "".
     */
    override val removalNavigationURL: String
        get() {
            val components = returningURL.split("#")
            if (components.size <= 1) {
                GlobalState.AppLogger.logger()
                    .log(
                        "Webview return URL is invalid, card will show blank",
                        LogLevel.ERROR,
                        LogFieldFactory.of("Returning url", returningURL)
                    )
                return ""
            }
            return components[1] + "+CC;"
        }

    override fun onScrollRatio(ratio: Float) {
    }

    override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {
    }

    override fun onCardPaused() {}

    override val swipeTopics: SwipeTopics
        get() = super<Card>.swipeTopics

    override fun onCardDismissed() {
        // Notifies observers registered with this card as key, including the viewport observer
        // added in onFirstAttach.
        UiState.notifyObservers(this)
    }

    override fun onCardCreated() {}

    override fun getUrlForWebView(webView: WebFooterView): String {
        return extractRouteKey(webView.previousURL)
    }

    /**
     * The header is added before any web view; the registered observer reruns layoutWebView on
     * every viewport change.
     */
    override fun onFirstAttach() {
        markTransparent()
        setClipsToBounds(true)
        addChild(header)
        UiState.registerObserver(
            this, "", { viewport: ViewportMetrics -> layoutWebView(viewport) }
        )
        slideState.animating = true
    }

    override fun onWebViewPause() {}

    override fun onSuspendChanged(suspended: Boolean) {}

    override fun onFinishLoad() {}

    /**
     * Keeps the web view's height at the card height minus the slide measure, for example 800 −
     * 100 = 700.
     */
    override var height: Float
        get() = super.height
        set(value) {
            super.height = value
            webView?.setHeight(this@WebCard.height - slideState.measureOnUi())
        }


    override fun selectTopic(
        newTopic: String,
    ) {
        return super<Card>.selectTopic(newTopic)
    }

    override fun isNavigationLocked(): Boolean {
        return false
    }

    /**
     * After this card becomes the delegate and sizes the web view, the web view is inserted at
     * child index 0; the optional scroll callback runs only once it is in place.
     */
    override fun scrollWebViewTo(
        newWebView: BridgedWebView,
        scrollToPosition: (() -> Unit)?,
    ) {

        webView = newWebView
        newWebView.addDelegate(this@WebCard)
        newWebView.setPercentWidth(ScreenMetrics.percentWidth())
        newWebView.setY(0f)
        newWebView.setHeight(this@WebCard.height - slideState.measureOnUi())
        addSubviewAt(newWebView, 0)
        scrollToPosition?.invoke()
    }

    override fun setY(y: Float) {

        // Positions at or below the slide measure are ignored. Example with measure 50: y 40 does
        // nothing, and y 120 is applied only when the web view is scrolled to the top; otherwise
        // the card is pinned at 50.
        if(y <= slideState.measureOnUi())
            return

        if (webView?.scrollIsAtTop == true) {
            super.setY(y)
        } else {
            super.setY(slideState.measureOnUi())
        }
    }

    override fun navigateTo(switcherHash: String, locationHash: String) {
        loadPageData(locationHash)
    }

    /**
     * With no web view attached this does nothing, not even updating initPageData. Example:
     * "a#b^1" is loaded as "a/b%5E1".
     */
    private fun loadPageData(pageData: String) {
        webView?.let { webView_ ->
            this.initPageData = pageData
            webView_.loadHash(pageData.replace("#", "/").replace("^", "%5E"))
        }
    }

    /**
     * After the Card default runs, this card stops listening to the web view and clears its
     * reference, so later height changes and loads no longer reach it.
     */
    override fun onWebViewAttached(newWebView: BridgedWebView) {
        super<Card>.onWebViewAttached(newWebView)
        newWebView.removeDelegate(this)
        this.webView = null
    }

    /**
     * The inset goes through setY, so it only takes effect above the slide measure; the web view
     * is placed below the header at the card's full height.
     */
    private fun layoutWebView(viewport: ViewportMetrics) {
        setY(viewport.insetTop)

        webView?.setY(header.height)
        webView?.setHeight(this@WebCard.height)
    }

    override fun onCardRestored() {}

    override fun onWebViewClose() {}

    override fun onMessage(messageType: JsMessageType, message: String) {
        super<WebBridgeListener>.onMessage(messageType, message)
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        super<WebBridgeListener>.onData(type, data)
    }

    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        // The default implementation runs, but its result is discarded and the card never claims
        // the URL.
        return false
    }

    override fun onPageRatio(ratio: Float) {}

    fun notifyDelegate() {
        // Returns silently when there is no delegate or the weak reference has been cleared.
        val delegate_ = delegate?.get() ?: return
        delegate_.onCardRemoved(this)
    }

    override fun onCardReleased() {
        notifyDelegate()
    }

    override fun onCardReset() {}

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetBrown1, CORNER_RADII)
    }
}

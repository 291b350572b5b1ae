/*
 * Implements a card that places a bridged web view under a header bar and reacts to messages and
 * URL changes from the page. scrollWebViewTo hands in the web view: it registers the card as
 * delegate, sizes the view to the space between the header and the slide offset, and inserts it
 * first in the child list. onWebViewAttached later drops that link. Page data travels encoded in
 * the URL hash: loadPage encodes it and onWebViewUrlChanged decodes it back into initPageData.
 * Header config and render-end messages arrive through onData.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.JsonUtil as GsonHelper
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets
import java.lang.ref.WeakReference

/**
 * Card that hosts a web view below a configurable header.
 */
class WebCardView(context: Context) : LayoutView(context),
    Card,
    WebBridgeListener {

    override fun onPageRatio(ratio: Float) {}

    override fun onWebPageReady() {}

    override fun onMessage(type: JsMessageType, text: String) {
        super<WebBridgeListener>.onMessage(type, text)
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        // A header config message carries UTF-8 JSON. If parsing throws, the method returns at
        // once, so neither the render-end check nor the superclass call runs for that message.
        if (type == JsMessageType.BetBuilderPlusHeaderConfig) {
            val jsonString = String(data, Charsets.UTF_8)
            val config = try {
                GsonHelper.fromString(jsonString, CardHeaderConfig::class.java)
            } catch (e: Exception) {
                return
            }
            // A null parse result leaves the header and background unchanged.
            if (config != null) {
                this.header.applyConfig(config)
                this.backgroundColor = Color2(config.backgroundColor)
            }
        }
        // Shows the web view once the page has finished rendering
        if (type == JsMessageType.PageRenderEnd) {
            // The call goes through postCallback instead of running inside this handler.
            GlobalState.validator.postCallback { showWebView() }
        }
        super<WebBridgeListener>.onData(type, data)
    }

    override var customUrl: String? = ""
    private val header: CardHeaderView =
        CardHeaderView(context)

    /**
     * onData replaces this when a header config arrives, and onDrawGraphics uses it as the card's
     * fill.
     */
    override var backgroundColor: Color2 = ThemePresets.PresetSlateGrey0

    override var cardstack: CardStack? = null
    override val sideSwipeable: Boolean = false
    override val switcherMenuOpen: Boolean = false
    override var lockNavigation: Boolean = false

    /**
     * Reads always return false and writes are ignored, so this card always reports page control
     * as off.
     */
    override var requiresPageControl: Boolean
        get() = false
        set(value) {}
    override val supportsFullScreenPresentation = false
    override var pageControlFeatureEnabled: Boolean
        get() = false
        set(value) {}

    override val overScroll = 0f

    override val allSwipeTopics: List<String> by lazy { emptyList<String>() }

    override val cardSwitcherColour: Color2 by lazy { defaultColour() }

    override fun selectTopic(topic: String) = super<Card>.selectTopic(topic)

    /**
     * Only locationHash is used and switcherHash is ignored. Without a web view, loadPage does
     * nothing.
     */
    override fun navigateTo(switcherHash: String, locationHash: String) {
        this.loadPage(locationHash)
    }

    override var delegate: WeakReference<CardStackListener>? = null
    override var initPageData: String = ""
    override var topic: String = ""
    override var savedSwipeTopics: SwipeTopics? = null

    override var slideState = ScrollState()
    override var returningURL: String = ""
    override var returningScroll: Point2? = null
    override var webView: BridgedWebView? = null

    private fun defaultColour(): Color2 = ThemePresets.PresetPewter1

    override fun isNavigationLocked(): Boolean = false

    override var screenshot: SnapshotCardView? = null
    override var blackground: ComponentView? = null

    // Part of the returning URL after the first "#", with the close marker appended
    override val removalNavigationURL: String
        get() {
            // For example, "page#abc" gives "abc+CC;", and "a#b#c" gives "b+CC;" because only the
            // second segment is kept. A URL with no "#", including an empty one, logs an error and
            // yields "".
            val segments = returningURL.split("#")
            if (segments.size <= 1) {
                GlobalState.logger.log(
                    "Webview return URL is invalid, card will show blank",
                    LogLevel.ERROR,
                    LogFieldFactory.fieldOf("Returning url", returningURL)
                )
                return ""
            }
            return segments[1] + "+CC;"
        }

    override fun onCardDismissed() {
        // Removes the metrics observer that onFirstAttach registered under this card.
        UiState.unregisterObserver(this)
    }

    override fun onCardPaused() {}

    override fun onCardReset() {}

    override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        // Any URL containing "OC" anywhere is ignored before parsing.
        if (url.contains("OC")) {
            return
        }

        val segmentUrl = url.split("#")
        // A URL without "#" is logged using the web view's current and previous URLs rather than
        // the arguments, and no state changes.
        if (segmentUrl.count() <= 1) {
            GlobalState.logger.log(
                "Webview changed to an invalid URL",
                LogLevel.ERROR,
                mapOf(
                    "Current url" to (webView?.currentURL ?: ""),
                    "Previous url" to (webView?.previousURL ?: "")
                )
            )
            return
        }
        // Undo the encoding applied in loadPage
        this.initPageData = segmentUrl[1].replace("/", "#").replace("%5E", "^")
        // Only the second "#" segment becomes page data, and the topic is cleared each time new
        // data is taken from the URL.
        this.topic = ""

        // Cover the card with a snapshot of its current contents until rendering ends
        val snapshot = ComponentView(context)
        val image = this.renderToBitmap()
        val imageView = BitmapImageView.fromBitmap(image, context)
        snapshot.addChild(imageView)
        imageView.pool = true
        snapshot.width = imageView.width
        snapshot.height = imageView.height
        this.addChild(snapshot)
        // When the web view next finishes rendering, sendDataReady posts hideSkeleton for this
        // snapshot.
        webView?.addRenderEndCallback { this.sendDataReady(snapshot) }
    }

    override fun onScrollRatio(ratio: Float) {}

    override fun onPageReload() {}

    override fun onFinishLoad() {}

    override fun onSuspendChanged(suspended: Boolean) {}

    private fun sendDataReady(snapshot: ComponentView) {
        GlobalState.validator.postCallback { hideSkeleton(snapshot) }
    }

    override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {}

    override fun onWebViewClose() {}

    /**
     * Builds a still image of the card as it looks now. The container takes the bitmap's size and
     * is excluded from layout through setIncludeInLayout(false).
     */
    override fun createBackground(context: Context): ComponentView {
        val background = ComponentView(context)
        val image = this.renderToBitmap()

        val imageView = BitmapImageView.fromBitmap(image, context)
        imageView.preserve = true
        imageView.pool = true

        background.addChild(imageView)

        background.width = imageView.width
        background.height = imageView.height
        background.setIncludeInLayout(false)
        return background
    }

    override fun getUrlForWebView(webView: WebFooterView): String {
        // The route key comes from the footer's previous URL, not its current one.
        return extractRouteKey(webView.previousURL)
    }

    override fun onCardRestored() {}

    override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        this.webView = webView
        webView.addDelegate(this)
        webView.setPercentWidth(ScreenMetrics.fullPercentWidth)

        webView.setY(this.header.height)
        // For example, with a card height of 600, a header height of 30 and a slide measure of 50,
        // the web view starts at y 30 and is 520 tall.
        webView.setHeight(this.height - this.header.height - this.slideState.measureOnUi())

        // Insert the web view at the bottom of the child list
        this.insertChild(webView, 0)

        if (scrollToPosition != null) {
            scrollToPosition()
        }
    }

    override fun onWebViewAttached(webView: BridgedWebView) {
        super<Card>.onWebViewAttached(webView)
        // After the base handling, the card stops listening to this web view and drops its
        // reference. Later height and metrics updates then skip it.
        webView.removeDelegate(this)
        this.webView = null
    }

    override fun shouldHandleUrl(url: String): Boolean {
        // The base result is discarded, so this card never claims a URL.
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    override fun onFirstAttach() {
        markTransparent()
        clipsToBounds = true
        // scrollWebViewTo inserts the web view at index 0, so the header always comes later in the
        // child list than the web view.
        this.addChild(this.header)
        // Registered with this card as owner, so onCardActivated can remove it. The web view is
        // resized under the header, less the slide offset.
        UiState.registerObserver(
            this,
            updater = { metrics ->
                setY(metrics.insetTop)
                this.webView?.setY(this.header.height)
                this.webView?.setHeight(this.height - this.header.height - this.slideState.measureOnUi())
            }
        )
        this.slideState.animating = true
    }

    override var height: Float
        get() = super.height
        set(value) {
            // Each height change recomputes the web view height with the same formula as
            // scrollWebViewTo and the metrics observer.
            super.height = value
            this.webView?.setHeight(height - this.header.height - this.slideState.measureOnUi())
        }

    override fun setY(y: Float) {
        // Positions below the slide measure are ignored. At or above it, the card snaps to the
        // measure unless a web view is present and scrolled to its top. For example, with a
        // measure of 40, setY(100) gives 40 while the page is scrolled down and 100 at its top,
        // and setY(20) does nothing.
        if (y >= this.slideState.measureOnUi()) {
            if (this.webView == null || !(this.webView?.scrollIsAtTop ?: false)) {
                super.setY(this.slideState.measureOnUi())
            } else {
                super.setY(y)
            }
        }
    }

    override fun onCardCreated() {}

    override fun onWebViewPause() {}

    private fun showWebView() {
        this.webView?.setVisible(true)
    }

    // Stores the raw page data and loads it with "#" and "^" encoded
    private fun loadPage(pageData: String) {
        // Without a web view, neither initPageData nor the page changes.
        val webView = this.webView ?: return
        this.initPageData = pageData
        // For example, "a#b^c" is loaded as "a/b%5Ec", and onWebViewUrlChanged turns it back into
        // "a#b^c".
        webView.loadHash(pageData.replace("#", "/").replace("^", "%5E"))
    }

    override fun onCardReleased() {
        this.notifyDelegate()
    }

    fun notifyDelegate() {
        // Nothing happens if no delegate was set or its referent has been collected.
        this.delegate?.get()?.onCardRemoved(this)
    }

    private fun hideSkeleton(snapshot: ComponentView) {
        // With no jalvedor, only the snapshot's layout pass runs.
        val jalvedor = GlobalState.listener
        val editBetsModule = jalvedor?.editBetsModule
        editBetsModule?.setSource(LayoutType.Skeleton)
        snapshot.onLayoutPass()
    }

    override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
        // The top-level fill is the card's backgroundColor. CORNER_RADII rounds the first two
        // corners by 7 and leaves the last two square.
        canvas.drawRoundedRectCorners(
            rect,
            this.backgroundColor,
            corners = CORNER_RADII
        )
    }

    companion object {
        /** corner radii for the draw function.*/
        private val CORNER_RADII = floatArrayOf(7f, 7f, 0f, 0f)
    }
}

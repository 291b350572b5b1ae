/*
 * Builds a card that stacks a switcher header over a bridged web view, with a loading skeleton
 * laid on top until the page renders. onFirstAttach creates the first switcher, and
 * scrollWebViewTo adopts a web view below it, lays it out and adds a skeleton. URL and page-data
 * changes rebuild the switcher or reload the hash, often deferred to the web view's render-end
 * callbacks. topic, initPageData, switcher, switcherY, previousOverscroll and skipNextReload are
 * shared across these paths. updateWebViewLayout and createSkeleton do nothing useful until both
 * the switcher and the web view exist.
 */
package com.calbeza.cardstack

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.BranchNode
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager as NavigationManager
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.verticalStackEqual
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.notifyObservers
import com.calbeza.gen6.ui.createTween
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.overviewstatsmodule.SortOrderCache
import com.calbeza.overviewstatsmodule.StatType
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.cardstack.LoadingWebView
import app.cardstack.PageDelegate
import switcher.MenuDelegate
import switcher.SwitcherView
import app.theme.ThemePresets

/**
 * Serves as delegate for its own children: createSwitcher sets it on the switcher and
 * createSkeleton sets it on the skeleton. The web view sits at child index 0 and the switcher at
 * index 1, while skeletons and snapshots are added above both.
 */
open class CardStackSection(context: Context) : LayoutView(context), Card, WebBridgeListener, MenuDelegate, PageDelegate {
    override var delegate: WeakReference<CardStackListener>? = null
    override var screenshot: SnapshotCardView? = null
    override var blackground: ComponentView? = null
    override var webView: BridgedWebView? = null
    override var returningURL: String = ""
    override var returningScroll: Point2? = null
    override var topic: String = ""
    override var slideState: ScrollState = ScrollState()
    override var initPageData: String = ""
    override var lockNavigation: Boolean = false
    override var savedSwipeTopics: SwipeTopics? = null
    override val sideSwipeable: Boolean = true
    override var cardstack: CardStack? = null
    private var headerStyle: CardHeaderConfig? = null
    /**
     * Holds the old switcher's overscroll across a URL-driven rebuild. updateWebViewLayout uses
     * the larger of this and the new switcher's value, and onOverScrollChanged resets it to 0.
     */
    var previousOverscroll: Float = 0f
    override var customUrl: String? = null
    override var requiresPageControl: Boolean = true
    override var pageControlFeatureEnabled: Boolean = false
    var fadeScreenShot: SnapshotCardView? = null
    /**
     * Cached between calls. getSwitcher fills it from tabRoutes only while it is null, but
     * overlayRouteMap and specialRouteMap matches overwrite it every time.
     */
    var switcherClass: KClass<out SwitcherView>? = null
    /**
     * scrollWebViewTo creates one for each adopted web view and detachWebView clears it, so the
     * null check stops a second handler being added.
     */
    var webviewHandler: CardEventListener2? = null
    /**
     * Switcher's y, read right after insertion and used as the header top offset in
     * updateWebViewLayout.
     */
    private var switcherY: Float = 0f
    private var skeleton: LoadingWebView? = null
    private var switcher: SwitcherView? = null
    /**
     * Set by navigateTo so the next in-play URL change keeps the current switcher.
     * onWebViewUrlChanged reads it once and clears it.
     */
    private var skipNextReload: Boolean = false
    var drawingRect: ScaledRect = ScaledRect()
    /**
     * Setting true rebuilds the skeleton, and while true, onPageRendered leaves the skeleton in
     * place.
     */
    var isReplaying: Boolean = false
        set(value) {
            field = value
            if (value) {
                createSkeleton()
            }
        }

    /**
     * Reads the classification id as the text between the first 'C' and "A_" in topic, so
     * "C12A_1_3" gives 12. With detachStem false the old switcher is only removed from the
     * hierarchy, not disposed. The new switcher's class comes from getSwitcher.
     */
    private fun createSwitcher(preselect: Boolean, preselectTopic: String? = null, detachStem: Boolean = true) {
        switcher?.removeFromParent()
        val classificationId = topic.substringAfter('C').substringBefore("A_").toIntOrNull()
        if (classificationId != null) {
            NavigationManager.instance.setClassification(classificationId.toString())
        }
        if (detachStem) {
            switcher?.let { oldSwitcher ->
                oldSwitcher.dispose()
                // Observers are notified on the main queue only after the old switcher is
                // disposed.
                GlobalState.mainQueue.post { notifyObservers(oldSwitcher) }
            }
        }
        // Falls back to LateralSwitcher2 when the chosen class has no Kotlin primary constructor.
        // The constructor must accept a single Context.
        val newSwitcher = getSwitcher().primaryConstructor?.call(context) ?: LateralSwitcher2(context)
        newSwitcher.paddingTop = slideState.verticalOffset.toFloat()
        switcher = newSwitcher
        // Keyed by this, which onCardReleased uses to unregister it.
        UiState.registerObserver(this) {
            newSwitcher.setWidth(width)
            updateWebViewLayout()
        }
        if (preselect) {
            switcher?.preselect = true
        }
        newSwitcher.delegate = this
        // Stays disabled until the caller or a render-end callback enables it.
        newSwitcher.userInteractionEnabled = false
        insertChild(newSwitcher, 1)
        // When topic is empty, selectItemByTopic is skipped and the switcher subscribes with
        // preselectTopic, or with initPageData if that is null or empty.
        if (topic.isEmpty() || !newSwitcher.selectItemByTopic(topic)) {
            switcherSubscribe(newSwitcher, if (preselectTopic.isNullOrEmpty()) initPageData else preselectTopic, topic)
        }
        switcherY = newSwitcher.y
        requestChildUpdate()
    }

    /**
     * Returns false for an empty flag list.
     */
    private fun String.containsAny(pageDataFlags: List<String>): Boolean {
        return pageDataFlags.any { this.contains(it) }
    }

    // Searches the stem tree for the event matching the page data and builds its overview topic
    private fun findEventTopic(current: TopicStem, pageData: String): String {
        // Depth-first walk in child order that returns the first match. Non-BranchNode children
        // are still searched. For example, a node whose cKey is 123 matches pageData "/IP/EV123".
        // The result is "OV" plus the node's id, just "OV" when the id is empty, or "" when
        // nothing matches.
        for (child in current.getChildren()) {
            val event = child as? BranchNode
            if (event != null && pageData == "/IP/EV" + event.cKey) {
                val id = event.stemData.get(ComponentRegistry.id)
                if (!id.isNullOrEmpty()) {
                    return "OV" + event.stemData.get(ComponentRegistry.id)
                }
                return "OV"
            }
            val found = findEventTopic(child, pageData)
            if (found.isNotEmpty()) {
                return found
            }
        }
        return ""
    }

    /**
     * Turns stored page data into a hash by swapping '#' for '/' and '^' for "%5E", the reverse of
     * the conversion in onWebViewUrlChanged. For example, "#IP#EV1^2" becomes "/IP/EV1%5E2".
     * Layout is reapplied once the new content renders.
     */
    private fun loadPageData(pageData: String) {
        val webView = webView ?: return
        webView.loadHash(pageData.replace("#", "/").replace("^", "%5E"))
        webView.addRenderEndCallback { updateWebViewLayout() }
    }

    /**
     * A three-part topic gets its last two parts replaced with the user's language and zone, so
     * "X_1_3" with language 2 and zone 4 becomes "X_2_4". Topics with any other part count are
     * left as they are. The switcher is then rebuilt without disposing the old one, and its
     * subscription is reset when pageData is non-empty.
     */
    private fun refreshSwitcher(pageData: String?) {
        if (topic.contains("_")) {
            val parts = topic.split("_")
            if (parts.size == 3) {
                topic = parts[0] + "_" + GlobalState.user.languageId + "_" + GlobalState.user.zoneId
                switcher?.setWidth(width)
            }
        }
        createSwitcher(false, pageData, false)
        switcher?.userInteractionEnabled = true
        if (pageData != "" && pageData != null) {
            switcher?.onSubscriptionReset(pageData)
        }
    }

    /**
     * The web view height is the card height minus the bottom inset and the header top. With
     * height 800, inset 30, header 120 and switcherY 10, that gives 640. The view moves up 3 when
     * the navigation bar is taller than the inset plus 50. The JS margin is the larger overscroll
     * plus the top inset, so values 20, 5 and 24 send the name followed by "(44.0)".
     */
    private fun updateWebViewLayout() {
        val switcher = switcher ?: return
        val webView = webView ?: return
        UiState.registerObserver { snapshot ->
            val top = switcher.cardHeaderHeight + switcherY
            webView.setHeight(height - (snapshot.insetBottom + top))
            webView.y = if (ScreenMetrics.navigationBarHeight > snapshot.insetBottom + 50) webviewY - 3 else webviewY
        }
        skeleton?.let { it.y = switcher.height + switcher.y }
        val setMargin = NativeAppCallback.SetMargin.callbackName
        val topInset = slideState.measureOnUi()
        webView.evaluateJavaScript(setMargin + "(" + (max(previousOverscroll, switcher.overScroll) + topInset) + ")")
    }

    /**
     * Needs a web view and replaces any existing skeleton. "#IP#" is tested before "#D8#" and
     * "#D19#", so data holding both kinds of flag gets the classification skeleton. The skeleton
     * is kept out of layout, given full height, and its baseline is the top inset plus the
     * switcher's overscroll. Without a switcher its y is left unchanged.
     */
    private fun createSkeleton() {
        if (webView == null) {
            return
        }
        skeleton?.removeFromParent()
        val newSkeleton: LoadingWebView = if (initPageData.contains("#IP#")) {
            ClassificationSkeletonView(context, cardSwitcherColour)
        } else if (initPageData.containsAny(listOf("#D8#", "#D19#"))) {
            WebPageCard(context)
        } else {
            SkeletonPage(context)
        }
        skeleton = newSkeleton
        newSkeleton.includeInLayout = false
        newSkeleton.setHeight(height)
        newSkeleton.percentWidth = ScreenMetrics.fullWidth
        newSkeleton.delegate = this
        newSkeleton.webview = webView
        newSkeleton.baseline = slideState.measureOnUi() + (switcher?.overScroll ?: 0f)
        addChild(newSkeleton)
        // Switcher interaction is re-enabled on the next render.
        webView?.addRenderEndCallback { switcher?.userInteractionEnabled = true }
        val switcher = switcher ?: return
        newSkeleton.y = switcher.height + switcher.y
    }

    /**
     * Does nothing for null pageData. For each delivered topic whose stem is in the store, the
     * switcher navigates to it and fadeScreenShot fades from 1 to 0 over 0.3 before being removed.
     * Topics with no stem are ignored.
     */
    fun switcherSubscribe(switcher: SwitcherView, pageData: String?, activeItemTopic: String? = null) {
        if (pageData == null) {
            return
        }
        GlobalState.messageHandler.subscribe(pageData) { topic ->
            val stem = GlobalState.store.findStem(topic) ?: return@subscribe
            switcher.onNavigate(stem, null, activeItemTopic = activeItemTopic)
            // Fades the screenshot out, then removes it
            createTween({ alpha -> fadeScreenShot?.alpha = alpha }, { 1f }, { 0f }, 0.3f, Easing.easeOutFunction).onComplete {
                fadeScreenShot?.removeFromParent()
            }
        }
    }

    /**
     * The classification id is parsed as in createSwitcher, and 0 is used for the sort-message
     * lookup when it cannot be parsed. The prefix is the first two characters of topic, except
     * that classification 151 maps any prefix other than "FA" to "ES". An overlay route needs a
     * non-COMPETITION message. Every specialRouteMap key found in initPageData overrides the
     * result, so with several matches the last one in iteration order wins.
     */
    private fun getSwitcher(): KClass<out SwitcherView> {
        val classificationId = topic.substringAfter('C').substringBefore("A_").toIntOrNull()
        val message = SortOrderCache.sortOrderMessages[classificationId ?: 0]
        val prefix: CharSequence = if (topic.length > 0) {
            val start = topic.subSequence(0, 2)
            if (classificationId != null && classificationId == 151 && start != "FA") "ES" else start
        } else {
            ""
        }
        if (message != null && message.sortOrderType != StatType.COMPETITION &&
            overlayRouteMap[prefix] != null
        ) {
            switcherClass = overlayRouteMap[prefix]
        } else if (switcherClass == null && topic.length > 0 && tabRoutes[prefix] != null) {
            switcherClass = tabRoutes[prefix]
        }
        for ((key, value) in specialRouteMap) {
            if (initPageData.contains(key)) {
                switcherClass = value
            }
        }
        return switcherClass ?: LateralSwitcher2::class
    }

    /**
     * Header height minus (overscroll + top inset) minus 1, plus the web view's scroll y, capped
     * at the header height. For header 120, overscroll 10 and inset 24, this gives 85 at scroll 0,
     * and scroll 50 gives 135, which is capped to 120. Returns 0 with no switcher.
     */
    private val webviewY: Float
        get() {
            val scrollY = webView?.scrollOffset?.y ?: 0f
            val switcher = switcher ?: return 0f
            val cardHeaderHeight = switcher.cardHeaderHeight
            val topInset = slideState.measureOnUi()
            return min(cardHeaderHeight - (switcher.overScroll + topInset) - 1 + scrollY, cardHeaderHeight)
        }

    final override fun onPageRatio(ratio: Float) {}

    fun onSwipeBegan() {}

    fun onSessionChanged() {
        // On logout, the delegate is asked to remove this card and the header style is cleared.
        if (!GlobalState.user.isLoggedIn) {
            delegate?.get()?.onCardRemoved(this)
            headerStyle = null
        }
    }

    final override fun onCardShown() {}

    final override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {}

    final override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        // Navigation is tracked only when cardstack exists, the change did not come from the back
        // button, and the URL lacks "+OC".
        if (cardstack?.fromBackButton == false && !url.contains("+OC")) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.CardInteraction, previousUrl)
        }
        // For "/A" URLs without "OC" or "/AX/", a bitmap snapshot covers the card while the
        // switcher is rebuilt after render.
        if (!url.contains("OC") && url.contains("/A") && !url.contains("/AX/")) {
            val parts = url.split("#")
            if (parts.size <= 1) {
                GlobalState.logger.log(
                    "Webview changed to an invalid URL",
                    LogLevel.ERROR,
                    mapOf("Current url" to (webView?.currentURL ?: ""), "Previous url" to (webView?.previousURL ?: ""))
                )
                return
            }
            // Reverses loadPageData's encoding, so "/IP/EV1%5E2" becomes "#IP#EV1^2". Any further
            // '#' sections are dropped.
            initPageData = parts[1].replace("/", "#").replace("%5E", "^")
            // Clearing topic makes createSwitcher subscribe with initPageData instead of selecting
            // by topic.
            topic = ""
            val snapshotView = ComponentView(context)
            val image = BitmapImageView.fromBitmap(renderToBitmap(), context)
            snapshotView.addChild(image)
            image.pool = true
            snapshotView.setWidth(image.width)
            snapshotView.setHeight(image.height)
            addChild(snapshotView)
            webView?.addRenderEndCallback {
                switcher?.removeFromParent()
                // Read after the old switcher leaves the hierarchy but before createSwitcher
                // replaces the reference.
                previousOverscroll = switcher?.overScroll ?: 0f
                createSwitcher(true)
                switcher?.setWidth(width)
                switcher?.userInteractionEnabled = true
                GlobalState.mainQueue.post {
                    GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
                    snapshotView.removeFromParent()
                }
            }
        } else if (url.contains("/IP") && previousUrl.contains("/IP")) {
            val parts = url.split("#")
            if (parts.size <= 1) {
                return
            }
            // The local copy keeps the flag's value at the time of this change for the callback,
            // and the field is cleared right away.
            val skipReload = skipNextReload
            skipNextReload = false
            initPageData = parts[1].replace("/", "#").replace("%5E", "^")
            topic = ""
            // Takes everything after the last 'C', so a URL ending "C12" yields "12". An empty
            // result is logged and replaced by "1".
            var classificationId = url.substringAfterLast("C")
            if (classificationId.length == 0) {
                GlobalState.logger.log(
                    "Unable to get Classification ID for In-Play event from push notification",
                    LogLevel.ERROR,
                    mapOf("Url" to url)
                )
                classificationId = "1"
            }
            val inPlay = GlobalState.store.findStem(
                "OVInPlay_" + GlobalState.user.languageId + "_" + GlobalState.user.zoneId
            )
            if (inPlay == null) {
                GlobalState.logger.log(
                    "Unable to get OV topic",
                    LogLevel.ERROR,
                    mapOf(
                        "OV reference" to "OVInPlay_" + GlobalState.user.languageId + "_" +
                            GlobalState.user.zoneId
                    )
                )
                return
            }
            // Only classifications whose id equals classificationId are searched, using the still
            // '/'-separated parts[1]. If none match, topic stays "". An empty search result logs
            // and returns before any rebuild is scheduled.
            for (classification in inPlay.getChildren()) {
                if (classification.stemData.get(ComponentRegistry.id) != classificationId) {
                    continue
                }
                topic = findEventTopic(classification, parts[1])
                if (topic.isEmpty()) {
                    GlobalState.logger.log(
                        "Unable to update IP LateralSwitcher from pageData",
                        LogLevel.ERROR,
                        mapOf("Initial page data" to initPageData)
                    )
                    return
                }
            }
            webView?.addRenderEndCallback {
                if (skipReload) {
                    skipNextReload = false
                    return@addRenderEndCallback
                }
                // The existing switcher is kept only when the session setting ReuseLateralSwitcher
                // is "1" and a switcher exists.
                if (GlobalState.session?.get(ConfigKey.ReuseLateralSwitcher) != "1" || switcher == null) {
                    switcher?.removeFromParent()
                    createSwitcher(false, topic)
                }
                switcher?.setWidth(width)
                switcher?.userInteractionEnabled = true
            }
        }
    }

    fun onSessionRefreshed() {
        onSessionChanged()
    }

    final override fun onCardPaused() {
        (switcher as? LateralSwitcher2)?.closeMenu()
    }

    fun onFocusChanged(focused: Boolean) {}

    fun onCardWillHide() {}

    fun onCardWillShow() {}

    final override fun getUrlForWebView(webView: WebFooterView): String {
        return extractRouteKey(webView.previousURL)
    }

    final override fun onCardDismissed() {
        switcher?.refreshActiveItem()
    }

    fun onContentChanged() {
        requestChildUpdate()
    }

    /**
     * Registers this card once, plus at most one handler, as delegates. The web view is moved to
     * index 0 under the switcher, and the caller's scroll runs before layout and the skeleton are
     * rebuilt.
     */
    final override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        this.webView = webView
        (switcher as? LateralSwitcher2)?.currentWebView = webView
        webView.addDelegate(this)
        webView.percentWidth = ScreenMetrics.fullWidth
        if (webviewHandler == null) {
            val handler = CardEventListener2(this)
            webView.addDelegate(handler)
            webviewHandler = handler
        }
        webView.scrollIndicatorInsets = slideState.measureOnUi()
        webView.removeFromParent()
        insertChild(webView, 0)
        scrollToPosition?.invoke()
        updateWebViewLayout()
        createSkeleton()
        requestChildUpdate()
    }

    fun onSwipeCancelled() {}

    override fun onFirstAttach() {
        // Builds the first switcher with no preselection, based on the current topic.
        layout = verticalStackEqual()
        createSwitcher(false)
        markLayoutPending()
        clipsToBounds = false
    }

    final override fun onOverScrollChanged() {
        // Clearing the saved value makes later margins follow only the live switcher.
        previousOverscroll = 0f
        delegate?.get()?.onCardOverscrolled(this, switcher?.overScroll ?: 0f)
        requestChildUpdate()
    }

    final override fun onScrollRatio(ratio: Float) {
        switcher?.onRatioChanged(ratio)
        // Repositions the web view after each ratio change, using webviewY.
        webView?.y = webviewY
    }

    final override fun onSwitcherOpened() {
        if (switcher?.fromBackButton == false) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.SwitcherOpen)
        }
    }

    override val allSwipeTopics: List<String>
        get() = switcher?.getAllSwipeTopics() ?: emptyList()

    override val cardSwitcherColour: Color2
        get() {
            val colour = switcher?.getLateralSwitcherColour() ?: ThemePresets.PresetGreyDark0
            (skeleton as? ClassificationSkeletonView)?.classificationColour = colour
            return colour
        }

    override val overScroll: Float
        get() = switcher?.overScroll ?: 0f

    override val removalNavigationURL: String
        get() {
            // Returns the fragment after the first '#' with "+CC;" appended, so "x#/IP/EV1" gives
            // "/IP/EV1+CC;". A URL with no '#' is logged and returns "".
            val parts = returningURL.split("#")
            if (parts.size <= 1) {
                GlobalState.logger.log(
                    "Webview return URL is invalid, card will show blank",
                    LogLevel.ERROR,
                    mapOf("Returning url" to returningURL)
                )
                return ""
            }
            return parts[1] + "+CC;"
        }

    override val swipeTopics: SwipeTopics
        get() = switcher?.swipeTopics ?: SwipeTopics(null, null, null)

    override val switcherMenuOpen: Boolean
        get() = switcher?.menuOpen == true

    fun onHeaderTapped() {
        delegate?.get()?.onStackChanged()
    }

    final override fun onCardReleased() {
        // Also unregisters the observer that createSwitcher keyed by this, and the screenshot's
        // observer.
        Handler(Looper.getMainLooper()).post { notifyObservers(this) }
        UiState.unregisterObserver(this)
        screenshot?.let { UiState.unregisterObserver(it, "") }
    }

    fun showSnapshot() {
        val image = BitmapImageView.fromBitmap(renderToBitmap(), context)
        image.pool = true
        addChild(image)
    }

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Covers the switcher's x and width at a fixed y of 60 and height of 60, and
        // onDrawGraphics fills it white using shadowRadii.
        drawingRect = ScaledRect(switcher?.x ?: 0f, 60f, switcher?.width ?: 0f, 60f)
    }

    /**
     * The switcher's subscribed page data is captured before any rebuild. The refresh waits for
     * the next render when a web view exists and runs immediately otherwise.
     */
    final override fun onCardReset() {
        lockNavigation = false
        createSkeleton()
        val subscribedPageData = switcher?.subscribedPageData
        val webView = webView
        if (webView != null) {
            webView.addRenderEndCallback { refreshSwitcher(subscribedPageData) }
        } else {
            refreshSwitcher(subscribedPageData)
        }
    }

    final override fun isNavigationLocked(): Boolean {
        // An open menu absorbs the navigation: a LateralSwitcher2 has its menu closed, and true is
        // returned for any switcher type.
        if (switcher?.menuOpen == true) {
            (switcher as? LateralSwitcher2)?.closeMenu()
            return true
        }
        return false
    }

    final override fun onCardHeaderHeightChanged() {
        super.onCardHeaderHeightChanged()
        updateWebViewLayout()
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(drawingRect, ThemePresets.PresetWhite, shadowRadii)
    }

    final override fun selectTopic(topic: String) {
        GlobalState.messageHandler.subscribe(topic) { }
    }

    final override fun onPageDataChanged(pageData: String) {
        // Switcher-close is tracked only when the switcher exists and the change did not come from
        // the back button. The data is then stored and loaded.
        if (switcher?.fromBackButton == false) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.SwitcherClose)
        }
        initPageData = pageData
        loadPageData(pageData)
        webView?.addRenderEndCallback {
            GlobalState.listener?.editBetsModule?.setSource(LayoutType.Card)
        }
    }

    final override fun navigateTo(switcherHash: String, locationHash: String) {
        // Set before loading so the resulting in-play URL change keeps this switcher.
        skipNextReload = true
        switcher?.onSubscriptionReset(switcherHash)
        loadPageData(locationHash)
    }

    fun onSwitcherInteraction() {
        delegate?.get()?.onStackChanged()
    }

    /**
     * Reverses scrollWebViewTo. Clearing webviewHandler lets the next adoption create a fresh
     * handler.
     */
    final override fun detachWebView(webView: BridgedWebView) {
        webView.removeDelegate(this)
        val handler = webviewHandler
        if (handler != null) {
            webView.removeDelegate(handler)
            webviewHandler = null
        }
        webView.removeFromParent()
        this.webView = null
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestChildUpdate()
    }

    fun resetSkeletonBaseline() {
        skeleton?.baseline = 0f
    }

    /**
     * Returns a snapshot of the card sized to its bitmap, with the image marked preserve and pool.
     */
    final override fun createBackground(context: Context): ComponentView {
        val snapshotView = ComponentView(context)
        val image = BitmapImageView.fromBitmap(renderToBitmap(), context)
        image.preserve = true
        image.pool = true
        snapshotView.addChild(image)
        snapshotView.setWidth(image.width)
        snapshotView.setHeight(image.height)
        return snapshotView
    }

    final override fun onPageRendered() {
        if (isReplaying) {
            return
        }
        // The skeleton reloads and is then removed from its parent on the main queue, but the
        // skeleton field still references it.
        GlobalState.mainQueue.post { skeleton?.run { reloadPage(); removeFromParent() } }
    }

    fun onScrollEnded() {}

    override val supportsFullScreenPresentation: Boolean
        get() = false

    companion object {
        /**
         * Corner radii passed to drawRoundedRectCorners in onDrawGraphics.
         */
        val shadowRadii: FloatArray = floatArrayOf(7f, 7f, 0f, 0f)
    }
}

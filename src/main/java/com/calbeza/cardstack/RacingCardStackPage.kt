/*
 * Shows a racing page as a card in a card stack: a bridged web view with a switcher card above it
 * and a racing nav bar added as a sibling in the parent view. The text in initPageData drives
 * everything: openSwitcher builds a message topic from it, and each stem that arrives loads the
 * switcher and creates or updates the nav bar. After that, the web view is placed under the
 * switcher. Selecting a nav bar item, a switcher page or a web URL updates initPageData and the
 * web view's hash through applyPageData. Selections made through the nav bar are also recorded in
 * history so navigateBack can replay them. The shared slideState offsets and navBarPadding set
 * both the web view's y position and the margin pushed to the page through SetMargin.
 */
package com.calbeza.cardstack

import android.content.Context
import android.view.ViewGroup
import switcher.MenuDelegate
import com.calbeza.gen6.ui.NativeAppCallback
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
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.racingnavbar.RacingNavBarView
import com.calbeza.racingnavbarcommon.BaseNavBarController
import com.calbeza.racingnavbarcommon.CardStackSwipeHost
import com.calbeza.racingnavbarcommon.NavBarSelectionListener
import com.calbeza.racingswitcher.SwitcherCard
import logging.LogLevel
import kotlin.math.roundToInt
import app.cardstack.LoadingWebView
import app.theme.ThemePresets
import java.lang.ref.WeakReference
import kotlin.math.min

open class RacingCardStackPage(context: Context) : LayoutView(context), Card, WebBridgeListener, MenuDelegate,
    NavBarSelectionListener, CardStackSwipeHost {

    override var delegate: WeakReference<CardStackListener>? = null
    override val allSwipeTopics: List<String> = listOf()
    override var blackground: ComponentView? = null
    override var returningScroll: Point2? = null
    override var webView: BridgedWebView? = null
    override var lockNavigation: Boolean = false
    override var savedSwipeTopics: SwipeTopics? = null
    override var cardstack: CardStack? = null
    override val cardSwitcherColour: Color2 = ThemePresets.PresetGreyDark0
    override var initPageData: String = ""
    override var customUrl: String? = null
    override var topic: String = ""
    override var returningURL: String = ""
    override var requiresPageControl: Boolean = false
    override var pageControlFeatureEnabled: Boolean = false
    /**
     * The offset feeds webviewY, the SetMargin script call and the loading overlay height;
     * maxOffset is kept equal to navBarPadding.
     */
    override var slideState: ScrollState = ScrollState()
    override val sideSwipeable: Boolean = true
    /**
     * Added to the top inset whenever the page's own y is set.
     */
    private val navBarMargin: Float = 10f

    /**
     * A stack of earlier page data and swipe direction; racingNavBarItemSelected pushes to it and
     * navigateBack replays and pops it.
     */
    private var history = arrayListOf<BackNavOrder>()
    private var navBarDragging = false
    private var webviewTranslation: Int = 0

    var switcher: SwitcherCard? = null
    var raceNavbar: BaseNavBarController? = null
    private var headerBar: LoadingWebView? = null
    /**
     * Starts at 49 and is later replaced by the race type's padding or by the nav bar height minus
     * 23.
     */
    var navBarPadding: Float = 49f
    override var screenshot: SnapshotCardView? = null
    /**
     * Records a full-open request made before a nav bar exists; openSwitcher's subscription
     * applies it once a stem arrives.
     */
    var forceNavBarOpen: Boolean = false
    /**
     * Set by onCardClosed; subscription callbacks that arrive later check it and remove the nav
     * bar instead of loading.
     */
    var cardClosed: Boolean = false

    override var cardStackIsSwiping: Boolean = false
        set(value) {

            // The equality check stops the same value being forwarded to the nav bar again; the
            // value is forwarded only when the nav bar also implements CardStackSwipeHost.
            if (value == field) {
                return
            }

            field = value

            raceNavbar?.let {
                (it as? CardStackSwipeHost)?.let {
                    it.cardStackIsSwiping = value
                }
            }
        }

    /**
     * Falls back to three empty topics while no switcher exists.
     */
    override val swipeTopics: SwipeTopics
        get() = switcher?.swipeTopics ?: SwipeTopics("", "", "")

    override val switcherMenuOpen: Boolean
        get() = switcher?.menuOpen ?: false

    override val overScroll: Float
        get() = 0f

    override val supportsFullScreenPresentation: Boolean
        get() = false

    /**
     * Example: cardHeaderHeight 60, offset 20 and scroll y 0 give min(39, 60) = 39; scroll y 30
     * gives min(69, 60) = 60, so the result never exceeds the header height.
     */
    val webviewY: Float
        get() {
            val switcherCard = switcher ?: return 0f
            val offset = webView?.scrollOffset?.y ?: 0f
            return min(
                switcherCard.cardHeaderHeight - slideState.offset - 1 + offset,
                switcherCard.cardHeaderHeight)
        }

    override val removalNavigationURL: String
        get() {
            // Only the part after the first '#' is kept: "x#b#c" gives "b+CC;". With no '#', the
            // error is logged and an empty URL is returned.
            val parts = returningURL.split("#")
            if (parts.size <= 1) {
                GlobalState.logger().log(
                    "Webview return URL is invalid, card will show blank",
                    LogLevel.ERROR,
                    mapOf("Returning url" to returningURL),
                    stackTrace = Throwable().stackTrace
                )
                return ""
            }
            return "${parts[1]}+CC;"
        }

    /**
     * Releases the switcher, then runs the same cleanup as an explicit close.
     */
    final override fun onCardReleased() {
        switcher?.onReleased()
        onCardClosed()
    }

    final override fun onCardPaused() {

    }

    final override fun onWebViewClose() {
    }

    final override fun onWebViewUrlChanged(url: String, previousUrl: String) {
        // Back-button navigation is not tracked. URLs containing "OC" are ignored, and only URLs
        // containing "/A" replace the page data.
        if (cardstack?.fromBackButton == false) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.CardInteraction, previousUrl)
        }
        if (url.contains("OC")) return
        if (url.contains("/A")) {
            val parts = url.split("#")
            if (parts.size <= 1) {
                GlobalState.logger().log(
                    "Webview changed to an invalid URL",
                    LogLevel.ERROR,
                    mapOf(
                        Pair("Current url", webView?.currentURL ?: ""),
                        Pair("Previous url", webView?.previousURL ?: "")
                    )
                )
                return
            }
            // Reverses the encoding done in applyPageData, so "R/1%5E2" becomes "R#1^2".
            initPageData = parts[1].replace("/", "#").replace("%5E", "^")
            topic = ""
            // A bitmap of the current rendering covers the page while the web view renders the new
            // content. It is removed on the validator after the next render end, together with
            // switching the bets module source to Skeleton.
            val removeSnapshot = ComponentView(context)
            val bitmap = renderToBitmap()
            val view = BitmapImageView.fromBitmap(bitmap, context).apply {
                preserve = true
                pool = true
            }
            removeSnapshot.addChild(view)
            removeSnapshot.width = view.width
            removeSnapshot.height = view.height
            addChild(removeSnapshot)
            webView?.addRenderEndCallback {
                GlobalState.validator.postCallback {
                    GlobalState.listener?.editBetsModule?.setSource(LayoutType.Skeleton)
                    removeSnapshot.removeFromParent()
                }
            }
        }
    }

    final override fun onWebViewPause() {
    }

    final override fun onWebPageReady() {
    }

    final override fun onPageDataChanged(pageData: String) {
        // A switcher page change is tracked as SwitcherClose unless it is a back-button replay.
        // Nothing happens without a switcher; otherwise the nav bar gets the new page and the menu
        // state before the web view loads it.
        if (switcher?.fromBackButton == false) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.SwitcherClose)
        }
        val switcherCurrent = switcher ?: return
        raceNavbar?.onPageSelected(pageData, switcherCurrent.menuOpen)
        applyPageData(pageData)
        webView?.addRenderEndCallback {
            GlobalState.listener?.editBetsModule?.setSource(LayoutType.Card)
        }
    }

    final override fun onScrollRatio(ratio: Float) {
        switcher?.onScrollRatio(ratio)
        raceNavbar?.onSwipeRatio(ratio)
        // Example: padding 49 at ratio 0.5 gives 24.5, which rounds to 25.
        webviewTranslation = (navBarPadding * ratio).roundToInt()
        webView?.y = webviewY
        if (webviewTranslation == 0) {
            webView?.y = webviewY
        }
    }

    final override fun onSwitcherOpened() {
        if (switcher?.fromBackButton == false) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.SwitcherOpen)
        }
    }

    /**
     * Disposes the switcher, detaches the nav bar's stem tree and drops the UiState observers for
     * the page and the screenshot. It then sets cardClosed so that pending stem messages are
     * discarded.
     */
    fun onCardClosed() {
        switcher?.dispose()
        (raceNavbar as? StemObserver)?.recursiveDetachStem()
        UiState.unregisterObserver(this)
        (screenshot as? NestLeveler)?.let { UiState.unregisterObserver(it) }
        cardClosed = true
    }

    final override fun onCardDismissed() {
        delegate?.get()?.onStackChanged()
    }

    fun onCardAppeared() {
        onCardRemoved()
    }

    fun onCardIdle() {

    }

    fun onCardHidden() {
        switcher?.pause()
    }

    fun onCardRemoved() {
        delegate?.get()?.onCardRemoved(this)
    }

    final override fun onFinishLoad() {

    }

    final override fun onData(type: JsMessageType, data: ByteArray) {
        // The web view is hidden by onCardReset until this render end. The current slide offset is
        // then sent to the page as the SetMargin call, and the web view is shown and repositioned
        // on the validator.
        if (type == JsMessageType.PageRenderEnd) {
            GlobalState.validator.postCallback {
                webView?.evaluateJavaScript(
                    NativeAppCallback.SetMargin.callbackName + "(" + slideState.offset + ")"
                )
                webView?.visible = true
                webView?.y = webviewY
            }
        }
    }

    final override fun onFirstAttach() {
        super.onFirstAttach()
        // Turning off clipping lets content outside the card's bounds draw; the inset observer
        // keeps the page navBarMargin below the top inset.
        clipsToBounds = false
        openSwitcher()
        UiState.registerObserver(this) {
            y = it.insetTop + navBarMargin
        }
    }

    final override fun getUrlForWebView(webView: WebFooterView): String {
        return extractRouteKey(webView.previousURL)
    }

    final override fun isNavigationLocked(): Boolean {
        // An open switcher menu takes the navigation: the menu is closed and navigation is
        // reported as locked.
        if (switcher?.menuOpen == true) {
            this.switcher?.closeMenu()
            return true
        }
        return false
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Rounds only the two top corners, with radius 7.
        graphics.drawRoundedRectCorners(
            rect,
            ThemePresets.PresetWhite,
            floatArrayOf(7f, 7f, 0f, 0f)
        )
    }

    final override fun racingNavBarItemSelected(pageData: String, left: Boolean, previousPageData: String) {
        // During a back replay fromBackButton is true, so nothing is tracked or pushed; otherwise
        // the previous page and its direction are recorded before the switcher, web view and
        // delegate are updated.
        if (switcher?.fromBackButton == false) {
            cardstack?.trackNavigation(CardStack.NavigationDirection.RacingNavBar)
            history.add(BackNavOrder(previousPageData, left))
        }
        switcher?.showPage(pageData)
        applyPageData(pageData)
        delegate?.get()?.onSwipeSide(left)
    }

    final override fun onPageRatio(ratio: Float) {
        // Without a nav bar, only a full ratio is remembered, through forceNavBarOpen.
        if (raceNavbar != null) {
            raceNavbar?.onSwipeStart(ratio)
        } else {
            if (ratio == 1f) {
                forceNavBarOpen = true
            }
        }
    }

    final override fun onBackRatio(ratio: Float, fromBackButton: Boolean) {
        raceNavbar?.onSwipeComplete(ratio, fromBackButton)
    }

    final override fun onRemoved() {
        // The re-insert is posted to the validator, so the parent's child index is read when the
        // callback runs.
        raceNavbar?.let { nav ->
            GlobalState.validator.postCallback {
                (superview as? ViewGroup)?.let {
                    val index = it.indexOfChild(this@RacingCardStackPage)
                    superview?.insertChild(nav, index + -1)
                }
            }
        }
    }

    final override fun onSuspendChanged(suspended: Boolean) {
        // do nothing
    }

    /**
     * Takes over the web view: registers as its delegate and derives the padding from the race
     * type. It then moves the web view to child index 0 so the switcher and overlays draw above
     * it, and sends the current margin.
     */
    final override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        this.webView = webView
        webView.addDelegate(this)
        webView.percentWidth = ScreenMetrics.fullWidthPercent()
        webView.setBackgroundColor(ThemePresets.PresetWhite.argb)
        navBarPadding = RaceType.fromPageData(initPageData).padding
        // Only a zero maxOffset is set here, so a value already taken from the nav bar height is
        // kept.
        if (slideState.maxOffset == 0) {
            slideState.maxOffset = navBarPadding.toInt()
        }
        webView.removeFromParent()
        insertChild(webView, 0)
        scrollToPosition?.invoke()
        this.webView?.evaluateJavaScript(
            NativeAppCallback.SetMargin.callbackName + "(" + slideState.offset + ")"
        )
        this.webView?.scrollIndicatorInsets = 80f
        showLoadingOverlay()
    }

    /**
     * Also removes the nav bar from its parent; the web view reference is cleared last.
     */
    final override fun detachWebView(webView: BridgedWebView) {
        webView.removeDelegate(this)
        raceNavbar?.removeFromParent()
        this.webView = null
    }

    final override fun onCardReset() {
        lockNavigation = false
        navBarPadding = RaceType.fromPageData(initPageData).padding
        showLoadingOverlay()
        // A topic with exactly three parts is rebuilt from its first part and the user's
        // languageId and zoneId, so "R_1_2" becomes "R_<languageId>_<zoneId>". The switcher then
        // reopens on that subscription, and this path returns before the web view is hidden.
        if (topic.contains("_")) {
            val parts = topic.split("_")
            if (parts.size == 3) {
                val first = parts[0]
                val accountHierarchy = GlobalState.user.languageId
                val localeIdentifier = GlobalState.user.zoneId
                topic = "${first}_${accountHierarchy}_$localeIdentifier"
                GlobalState.messageHandler.subscribe(topic) {
                    openSwitcher()
                }
                return
            }
        }
        // Captured before openSwitcher replaces this.switcher, so the old switcher's
        // subscribedPageData is shown on the new one.
        val switcherCurrent = switcher
        val web = webView
        if (web != null) {
            web.addRenderEndCallback {
                openSwitcher()
                switcherCurrent?.subscribedPageData?.let {
                    switcher?.showPage(it)
                }
            }
        }
        else {
            openSwitcher()
            switcherCurrent?.subscribedPageData?.let {
                switcher?.showPage(it)
            }
        }
        // The web view stays hidden until onData sees PageRenderEnd.
        forceNavBarOpen = true
        webView?.visible = false
    }

    fun onNavBarDragStarted() {
        navBarDragging = true
        // While dragging, the nav bar ignores touches and the web view is moved down by the full
        // navBarPadding.
        raceNavbar?.userInteractionEnabled = false
        webView?.y = webviewY + navBarPadding
        UiState.registerObserver {
            y = it.insetTop + navBarMargin + navBarPadding
        }
    }

    fun onNavBarDragEnded() {
        navBarDragging = false
        raceNavbar?.userInteractionEnabled = true
        webView?.y = webviewY
        // On each inset change, the observer repositions the page and resizes the web view to fill
        // what is left. It also aligns the loading overlay's baseline and resends the margin.
        UiState.registerObserver { insets ->
            val web = webView ?: return@registerObserver
            // The drag flag is read on each callback, so an inset change during a later drag still
            // uses the padded position.
            y = if (navBarDragging) {
                insets.insetTop + navBarMargin + navBarPadding
            } else {
                insets.insetTop + navBarMargin
            }
            web.y = webviewY
            // Example: height 800, y 60 and margin 10 leave 730 for the web view.
            web.height = height - y - navBarMargin
            headerBar?.baseline = insets.insetTop + 10
            webView?.evaluateJavaScript(
                NativeAppCallback.SetMargin.callbackName + "(" + slideState.offset + ")"
            )
        }
    }

    fun navigateBack() {
        // The saved direction is inverted when the page is reselected, so the swipe goes the other
        // way.
        switcher?.fromBackButton = true
        history.lastOrNull()?.let { backNav ->
            raceNavbar?.onReset()
            racingNavBarItemSelected(
                backNav.prevPageData,
                backNav.hasLeftSpace.not())
            RacingNavBarView.lastPageData = backNav.prevPageData
            // Popped only after the page is reselected. fromBackButton is cleared afterwards even
            // when the history is empty.
            history.removeAt(history.lastIndex)
        }
        switcher?.fromBackButton = false
    }

    final override fun navigateTo(switcherHash: String, locationHash: String) {
        // The switcher and nav bar follow switcherHash, while the web view loads locationHash.
        switcher?.showPage(switcherHash)
        raceNavbar?.onPageSelected(switcherHash, switcher?.menuOpen ?: false)
        applyPageData(locationHash)
        delegate?.get()?.onStackChanged()
    }

    final override fun createBackground(context: Context): ComponentView {
        val removeSnap = ComponentView(context)
        val bitmap = renderToBitmap()
        val view = BitmapImageView.fromBitmap(bitmap, context).apply {
            preserve = true
            pool = true
        }
        removeSnap.addChild(view)
        removeSnap.width = view.width
        removeSnap.height = view.height
        // The snapshot is sized to its bitmap view and excluded from layout so it does not shift
        // sibling views.
        removeSnap.includeInLayout = false
        return removeSnap
    }

    final override fun shouldHandleUrl(url: String): Boolean {
        // The interface's default handling still runs, but this listener always returns false.
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    open fun openSwitcher() {
        // Any earlier switcher is removed before a new one takes its place and its delegate is set
        // to this page.
        this.switcher?.removeFromParent()
        val switcher = SwitcherCard(context, false)
        this.switcher = switcher
        switcher.percentWidth = ScreenMetrics.fullWidthPercent()
        switcher.delegate = this

        // The segment after the first '#' is swapped for a fixed code to build the topic: with
        // "R#12E5", an antepost race gives "R#APMZ^0#Y#", and any other race gives "R#ARM" (text
        // before the first 'E', trimmed).
        val initPageDataFull = initPageData.split("#")[1]
        if (initPageData.contains(initPageDataFull)) {
            val topic = if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) {
                initPageData.replace(
                    initPageDataFull, "APM", false
                ) + "Z^0#Y#"
            } else {
                (
                    initPageData.replace(
                        initPageDataFull, "ARM", false
                    ).split("E")[0]
                ).trim()
            }

            GlobalState.messageHandler.subscribe(topic) { stemTopic ->
                val stem = GlobalState.store.findStem(stemTopic) ?: return@subscribe
                if (cardClosed) {
                    raceNavbar?.removeFromParent()
                    return@subscribe
                }
                this.switcher?.load(stem, initPageData, RaceType.fromPageData(initPageData))
                addChild(switcher)
                // Antepost races get no nav bar; only the web view is placed under the switcher.
                if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) {
                    GlobalState.validator.postCallback {
                        webView?.y = webviewY
                        webView?.let {
                            it.height = height - (switcher.y + switcher.height)
                        }
                    }
                    return@subscribe
                }
                if (forceNavBarOpen) {
                    onPageRatio(1f)
                    screenshot?.alpha = 0f
                }
                val currentNavBar = raceNavbar
                if (currentNavBar != null) {
                    currentNavBar.onStemChanged(stem, initPageData)
                } else {
                    // The first nav bar is excluded from layout and inserted into the parent at
                    // this page's index. Example: nav height 72 gives padding 49, maxOffset 49 and
                    // minOffset -72.
                    val nav = RacingNavBarView(context)
                    raceNavbar = nav
                    nav.percentWidth = ScreenMetrics.fullWidthPercent()
                    nav.delegate = this
                    nav.width = width
                    nav.onStemChanged(stem, initPageData)
                    nav.includeInLayout = false

                    (parent as? ViewGroup)?.let {

                        val index = it.indexOfChild(this@RacingCardStackPage)

                        superview?.insertChild(nav, index)
                        navBarPadding = nav.height - 23
                        slideState.maxOffset = navBarPadding.toInt()
                        switcher.hasNavBar = true
                        slideState.minOffset = (-nav.height).toInt()
                    }
                }

                // Posted so the switcher's final size is known; the web view then fills from the
                // switcher's bottom edge to the page's bottom edge.
                GlobalState.validator.postCallback {
                    webView?.y = webviewY
                    webView?.let {
                        it.height = height - (switcher.y + switcher.height)
                    }
                }
                delegate?.get()?.onStackChanged()
            }
        }
    }

    private fun applyPageData(pageData: String) {
        val web = webView ?: return
        // Without a nav bar this is -23, which the check below rejects. The values change only
        // when the new padding is non-negative and differs.
        val padding = (raceNavbar?.height ?: 0f) - 23f
        if (slideState.maxOffset.toFloat() != padding && padding >= 0f) {
            navBarPadding = padding
            slideState.maxOffset = navBarPadding.toInt()
        }
        initPageData = pageData
        // Encodes "#" as "/" and "^" as "%5E", so "R#1^2" loads as "R/1%5E2".
        web.loadHash(pageData.replace("#", "/").replace("^", "%5E"))
    }

    /**
     * Needs both a web view and a switcher, and replaces any earlier overlay.
     */
    private fun showLoadingOverlay() {
        if (webView == null) {
            return
        }
        headerBar?.removeFromParent()
        val switcherCard = switcher ?: return
        val overlay = LoadingWebView(context)
        headerBar = overlay
        overlay.includeInLayout = false
        // Example: height 800, switcher y 0 and offset 20 give 717.
        overlay.height = height - (switcherCard.y + 63) - slideState.offset
        overlay.width = width
        overlay.webview = webView
        UiState.registerObserver {
            overlay.baseline = it.insetTop + 10
        }
        addChild(overlay)
        overlay.y = 63f
    }
}

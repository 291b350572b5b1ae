/*
 * Hosts a shared web view under the native A-Z menu and controls which A-Z page it shows.
 * attachWebView takes over the web view, makes this view its delegate and opens a default page if
 * nothing is loaded yet. showPage and loadPage turn page data into a hash for the web view to
 * load, and openSport turns a page path into a sports-tab navigation. The companion holds state
 * shared across instances: the menuShown flag and the classification items that resetAll closes.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.LayoutType
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.Navigation
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2 as PreferenceModel
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.DirectionListener
import com.google.gson.reflect.TypeToken
import app.theme.ThemePresets

/**
 * Main view of the A-Z menu. It hosts the web view that shows the A-Z page
 * and handles the callbacks coming from that web view.
 */
public class AtoZMenuView
: LayoutView, WebBridgeListener, TopicPageListener {

    // Null until attachWebView runs and again after detachWebView. Every use goes through ?., so
    // calls made while detached do nothing.
    private var webView: WebFooterView? = null

    public var sportsViewDelegate: DirectionListener? = null

    // The native A-Z list (#AL#) over the page: its picks come back through TopicPageListener.
    private val menu = AtoZMenu(context).also { it.delegate = this }

    public constructor(context: Context) : super(context)

    // Lays the children out as a vertical stack at full screen width, then adds the native menu
    // with includeInLayout switched off.
    override fun onFirstAttach() {
        layout = verticalStack()
        setPercentWidth(ScreenMetrics.fullWidth)
        menu.includeInLayout = false
        addChild(menu)
    }

    public fun updateHeight() {
        webView?.height = height
    }

    public fun refresh() {}

    public override fun onPageLoadStarted() {}

    /**
     * Forwards the topic list to the web view.
     */
    public override fun showTopicList(topicList: String) {
        webView?.preloadSubscriptions(topicList)
    }

    // Loads the requested page, then shows the change-sport hint popup once if the hint
    // preferences allow it.
    public override fun showPage(pageData: String) {
        loadPage(pageData)
        val preferencesKey: String? = HintPreferences::class.java.name
        val storedPreferences: PreferenceModel = if (preferencesKey == null) {
            HintPreferences::class.constructors.first().call()
        } else {
            // Lookup order is the in-memory cache first, then the JSON stored under the class
            // name, then a fresh default. A JSON parse failure also falls back to the default.
            val cached = UserPreferences.additionalPrefs[preferencesKey]
            if (cached != null) {
                cached as HintPreferences
            } else {
                val preferencesJson: String? = UserPreferences.userPreferences?.getString(preferencesKey, null)
                val loaded: PreferenceModel = if (preferencesJson != null) {
                    try {
                        JsonUtil.fromStringWithType<HintPreferences>(preferencesJson, object : TypeToken<HintPreferences>() {
                        }.type) as PreferenceModel
                    } catch (e: Exception) {
                        HintPreferences::class.constructors.first().call()
                    }
                } else {
                    HintPreferences::class.constructors.first().call()
                }
                // Because the instance is cached, later calls get this same object, so they see
                // the hintsEnabled change made below.
                UserPreferences.additionalPrefs[preferencesKey] = loaded
                loaded
            }
        }
        val hintPreferences = storedPreferences as HintPreferences
        if (hintPreferences.hintsEnabled) {
            // The flag is cleared before the popup is scheduled, so another showPage during the
            // delay does not queue a second hint.
            hintPreferences.hintsEnabled = false
            // Show the hint once, shortly after the page was requested
            after(0.65f) {
                val hintView = ChangeSportTooltipView(context)
                hintView.setX(10.0f)
                PopupManager.addPopup(hintView)
            }
        }
    }

    // The web view is sized to full width and laid out, then inserted at index 0, ahead of any
    // existing child. The UiState observer keeps its height equal to this view's height.
    public fun attachWebView(webView: WebFooterView) {
        setVisible(true)
        this.webView = webView
        webView.addDelegate(this)
        webView.setPercentWidth(ScreenMetrics.fullWidth)
        webView.onLayoutPass()
        UiState.registerObserver(this) { webView.height = height }
        insertChild(webView, 0)
        // A web view that already has a page keeps it.
        if (webView.currentURL == "") {
            // Nothing loaded yet: open the default page
            val sr: String? = (GlobalState.session?.get(ConfigKey.SportsRestricted))
            // A missing SportsRestricted value is no restriction (as in SportsCard.foundationPageData). A value
            // naming the session's brand loads /AVR/B144/, otherwise /AZ/.
            if (sr != null && sr.contains(GlobalState.user.secondaryBrand, false)) {
                this@AtoZMenuView.loadPage("/AVR/B144/")
            } else {
                this@AtoZMenuView.loadPage("/AZ/")
            }
        }
    }

    public fun detachWebView() {
        setVisible(false)
        webView?.removeDelegate(this)
        webView = null
    }

    // Scrolls to the top, then turns page data into a hash: each '#' becomes '/' and each '^'
    // becomes %5E, so '#AZ#' loads '/AZ/'.
    private fun loadPage(pageData: String) {
        webView?.scroll(0, false)
        val url = pageData.replace("#", "/", false).replace("^", "%5E", false)
        webView?.loadHash(url)
        GlobalState.listener?.editBetsModule?.setSource(LayoutType.AtoZ)
    }

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        val webView = webView
        if (webView != null) {
            // Registered on every layout pass while a web view is attached. It pins the web view
            // to the top of this view.
            UiState.registerObserver(this, "placeWebView") { placeWebView(this, webView, it) }
        }
    }

    public override fun onDrawGraphics(currentRect: ScaledRect, shapeCanvas: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, shapeCanvas, currentRect)
    }

    public companion object {
        public var menuShown: Boolean = false

        /**
         * Classification items registered through [addItem].
         */
        private var items: ArrayList<AtoZClassificationItem> = ArrayList()

        /**
         * Closes every registered item without animation, then empties the list. The loop runs
         * over a copy, so it is unaffected if closing an item changes the list.
         */
        public fun resetAll() {
            AtoZMenuController.atoZMenuClosedByUser = true
            items.toList().forEach { it.closeWithoutAnimation() }
            items.clear()
        }

        public fun addItem(item: AtoZClassificationItem) {
            items.add(item)
        }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        public fun placeWebView(view: AtoZMenuView, webView: WebFooterView, metrics: ViewportMetrics) {
            // Only view and webView are used. The metrics argument exists so this fits an observer
            // callback that is given viewport metrics.
            ComponentView.alignment.padTop(view, webView, 0.0f)
        }
    }

    public fun isScrollable(): Boolean = true

    /** Deselects the sport open in the menu and scrolls the menu back (SportsCard: tab reselected, sports page shown). */
    public fun hideMenu() = menu.hideMenu()

    public fun getHeaderOffset(): Float = 0.0f

    public override fun onSuspendChanged(suspended: Boolean) {}

    public override fun onWebViewClose() {}

    // The classification id is the second non-blank path segment: '/X/B12/' gives the segments X
    // and B12, so navigation targets B12. Paths with fewer than two segments do nothing. Only a
    // successful navigation sets menuShown. It then posts a main-queue task that selects '12'
    // (every 'B' removed) and shows the listener.
    public fun openSport(pageData: String) {
        val tokens: List<String> = pageData.split("/").filter { it.isNotBlank() }
        if (tokens.size >= 2) {
            val token: String = tokens[1]
            val navigation: Navigation = Navigation(classificationId = token, tab = NavigationTab.SPORTS)
            AppNavigationManager.instance.requestNavigation(context, navigation) { success: Boolean ->
                if (success) {
                    menuShown = true
                    GlobalState.mainQueue.post {
                        AtoZMenuStyles.sharedStyle.selectClassification(token.replace("B", "", false))
                        GlobalState.listener?.show()
                    }
                }
            }
        }
    }

    public override fun onPageLoadError() {}

    public override fun onDirection(direction: CardStack.NavigationDirection) {
        sportsViewDelegate?.onSwipe(direction)
    }

    public override fun shouldHandleUrl(url: String): Boolean {
        // The parent's answer is discarded and this always returns false.
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    public override fun onFinishLoad() {}

    public override fun onMessage(type: JsMessageType, message: String) {
        if (type == JsMessageType.PageRenderEnd) {
            GlobalState.listener?.editBetsModule?.setSource(LayoutType.AtoZ)
        }
    }

    public override fun onWebPageReady() {}

    // If the web view is scrolled down and forceMenu is false, it is scrolled back to the top.
    // With forceMenu true, the scroll position is left as it is.
    public fun showMenu(forceMenu: Boolean = false) {
        val webView = webView
        if (webView != null && webView.scrollOffset.y > 0f && !forceMenu) {
            webView.scroll(0, false)
        }
        GlobalState.listener?.editBetsModule?.setSource(LayoutType.AtoZ)
    }

}

/*
 * Keeps a web view placed under a switcher header whose class comes from the page type configured
 * for "OF". On first attach the card becomes the switcher's delegate, registers a viewport
 * observer that resizes switcher and web view, and joins the navigation manager's delegates;
 * onCardActivated removes it from those delegates and destroys the web view. While the card slides
 * or scrolls, onScrollRatio and updateLayout move the web view to webviewY. After each load, the
 * switcher selects the item matching the page title, and the page body is padded below the header.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.lateralswitcher.LateralHeaderCard
import kotlin.math.min
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import switcher.MenuDelegate
import switcher.SwitcherView

/**
 * Full-width web card with a switcher header above its web view.
 */
class WebCardPage(context: Context) : WebViewCard(context), MenuDelegate, NavigationDelegate {

    override var requiresPageControl  = false
        set(value) { field = value }

    override var pageControlFeatureEnabled  = false
        set(value) { field = value }

    override var cardstack:  CardStack? = null

    override val allSwipeTopics = listOf<String>()

    override val cardSwitcherColour: Color2 = ThemePresets.PresetGreyDark0

    companion object {
        /**
         * Two of the four corners get a radius of 10 and two stay square.
         */
        val CORNER_RADII = floatArrayOf(10f, 10f, 0f, 0f)

        /**
         * Only v9 has an entry; any page type without one falls back to LateralHeaderCard in
         * switcher.
         */
        val SWITCHER_CLASSES: Map<SportsConfiguration.Companion.PageType, KClass<out SwitcherView>> =
            mapOf(Pair(SportsConfiguration.Companion.PageType.v9, LateralHeaderCard::class))
    }

    // Keeps the web view just below the switcher header while the card slides.
    private val webviewY
    get() : Float {
        val scroll = webView?.scrollOffset?.y ?: 0f
        val cardHeaderHeight = switcher.cardHeaderHeight
        // With header 100, slide 30 and scroll 0, y = min(70, 99) = 70. With slide 0 and scroll 5,
        // y = min(105, 99) = 99, so the web view never sits lower than one unit above the header's
        // bottom.
        return min(cardHeaderHeight - slideState.measureOnUi() + scroll, cardHeaderHeight - 1f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRectCorners(rect, ThemePresets.PresetSage1, CORNER_RADII)
    }

    override fun onFirstAttach() {
        // Set before super, so the base class's first-attach setup already sees the title
        // container excluded from layout.
        titleTextContainer.includeInLayout = false
        super.onFirstAttach()

        // This first use builds the lazy switcher, unless something has already read it.
        switcher.delegate = this

        UiState.registerObserver(this) { resizeSwitcherAndWebView(it) }

        addChild(switcher)

        markTransparent()

        clipsToBounds = false

        webView?.apply {
            setBackgroundColor(ThemePresets.PresetSage1.argb)
        }

        titleText.onLayoutPass()
        cross.onLayoutPass()

        // Paired with removeDelegate in onCardActivated.
        AppNavigationManager.addDelegate(this)
    }

    // Builds the switcher configured for "OF", falling back to the lateral header card.
    private val switcher: SwitcherView by lazy {
        // call passes context as the only argument, so the chosen class's primary constructor must
        // take just a Context. A class without a primary constructor falls back to a directly
        // built LateralHeaderCard.
        val switcherClass = SWITCHER_CLASSES[SportsConfiguration.pageType("OF")]
        (switcherClass ?: LateralHeaderCard::class).primaryConstructor?.call(context)
            ?: LateralHeaderCard(context)
    }

    override fun onPageReload() {

    }

    fun onCardStatus() {

    }

    override fun onWebViewUrlChanged(url: String, previousURL: String) {

    }

    fun onStatusChanged() {

    }

    override fun onSwitcherOpened() {

    }

    override fun onCardShown() {

    }

    fun onCardHidden() {

    }

    override fun onPageDataChanged(pageData: String) {

    }

    override fun onPageSelected(pageData: String, flags: Int?) {

    }

    override fun onContentChanged(to: NavigationTab) {


    }

    override fun onPageNavigated(data: String, navigationType: Int?, target: OffersHeaders?) {
        super<NavigationDelegate>.onPageNavigated(data, navigationType, target)
    }

    override fun onTabChanged(c: NavigationTab) {
        super<NavigationDelegate>.onTabChanged(c)
    }

    /**
     * A missing delegate makes this a no-op. A delegate that is not a CardStackListener makes the
     * as-cast throw.
     */
    fun notifyStackChanged() {
        (delegate?.get() as CardStackListener?)?.onStackChanged()
    }

    fun notifyRemoved() {
        if (GlobalState.enabled) {
            (delegate?.get() as CardStackListener?)?.onCardRemoved(this)
        }
    }

    /**
     * The reload is skipped while preventReplay is set. The flag is cleared after a delay of 15
     * whether or not a reload ran, so it suppresses only resets that arrive before then.
     */
    override fun onCardReset() {
        lockNavigation = false
        if (!preventReplay) {
            webView?.reload {
            }
        }
        after(15f) {
            clearPreventReplay()
        }
    }

    override fun onClassificationChanged(oldHost: String?, newHost: String) {
        super<NavigationDelegate>.onClassificationChanged(oldHost, newHost)
    }

    override fun onExternalNavigationFailed(context: Context, error: Any?, failingUrl: String) {
        super<NavigationDelegate>.onExternalNavigationFailed(context, error, failingUrl)
    }

    override fun onScrollRatio(ratio: Float) {
        switcher.onRatioChanged(ratio)
        // Repositions after the ratio update, since webviewY depends on the current slide state.
        webView?.y = webviewY
    }

    override fun getIsFullWebviewCard() : Boolean{
        return true
    }

    override fun updateLayout() {
        super.updateLayout()
        webView?.y = webviewY
    }


    override fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {
        super.scrollWebViewTo(webView, scrollToPosition)
        val w = this.webView ?: return
        // Fills from the header's bottom edge plus the top inset down to the card's bottom. For
        // example, card height 800, inset 24, switcher y 0 and header 60 give a web view height of
        // 716.
        UiState.registerObserver {
            val cardHeaderHeight = switcher.cardHeaderHeight
            val top = switcher.y + cardHeaderHeight
            val offset = it.insetTop + top
            w.height = height - offset
            w.width = it.width
        }
        // A negative vertical offset, such as an overscroll, is reset to the top.
        if (w.scrollOffset.y < 0f) w.scrollToOffset(0f)
        // Raised last so the resized web view does not draw over the header.
        switcher.bringToFront()
    }

    override fun onFinishLoad() {
        super.onFinishLoad()
        val title = webView?.title ?: ""
        // The switcher item is matched by the page title.
        switcher.selectItemByTopic(title)
        // The padding is the current slide offset less one unit; for example, a slide of 50 gives
        // 49.
        setWebViewPaddingTop(slideState.measureOnUi() - 1f)
    }

    private fun clearPreventReplay() {
        preventReplay = false
    }

    // Pushes the page content below the overlapping switcher header.
    private fun setWebViewPaddingTop(value: Float) {
        // The value uses Float's text form, so 49f produces '49.0px'.
        val js = "document.body.style.paddingTop = '${value}px';"
        webView?.evaluateJavaScript(js)
    }

    override fun onCardActivated() {
        // Returns early when there is no web view, in which case the navigation delegate is not
        // removed either.
        val w = webView ?: return
        w.unregisterMessageHandler(JsMessageType.Extra)
        AppNavigationManager.removeDelegate(this)
        w.destroy()
    }

    private fun resizeSwitcherAndWebView(app: ViewportMetrics) {
        switcher.width  = app.width
        this.width      = app.width
        val cardHeaderHeight = switcher.cardHeaderHeight
        val top = switcher.y + cardHeaderHeight
        // Unlike scrollWebViewTo, 10 units are added back. With height 800, inset 24, switcher y 0
        // and header 60, the result is 800 - (24 + 60 - 10) = 726.
        webView?.height = this.height - (app.insetTop + top - 10f)
        webView?.width  = app.width
    }
}

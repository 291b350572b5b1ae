package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.DataRepository
import com.calbeza.gen6.data.EditBetsState
import com.calbeza.gen6.data.JsonModel
import com.calbeza.gen6.navigation.Navigation
import com.calbeza.gen6.reporting.ErrorReporter
import com.calbeza.gen6.ui.BaseCard
import com.calbeza.gen6.ui.BitmapSprite
import com.calbeza.gen6.ui.BridgeDomain
import com.calbeza.gen6.ui.Colour
import com.calbeza.gen6.ui.Display
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.InsetsObserver
import com.calbeza.gen6.ui.Layouts
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupListener
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Rect
import com.calbeza.gen6.ui.Sprite
import com.calbeza.gen6.ui.WebMessageHandler
import com.calbeza.gen6.ui.WebPage
import com.calbeza.gen6.ui.WebPageDelegate
import com.calbeza.gen6.util.UserEvent as CustomLevel
import com.calbeza.gen6.util.ActionEvents as UsageTracker
import com.calbeza.sportsbook.locale.gamesloadermodule.GamesLoader
import com.google.gson.Gson
import java.lang.ref.WeakReference
import theme.Colours
import unnamed.Urls

/**
 * Card that hosts the games web page in a web view. It closes itself through its delegate and
 * forwards popup shown and hidden events to the page.
 */
class GamesCard(context: Context) : BaseCard(context), Card, WebPageDelegate, PopupListener {
    companion object {
        private const val POPUP_SHOWN_MESSAGE = "sp2s.popup.shown";
        private const val POPUP_HIDDEN_MESSAGE = "sp2s.popup.hidden";
    }

    private var requiresPageControlFlag = false
    private var pageControlFeatureEnabledFlag = false
    var userNotificationPopupDelegate: UserNotificationPopupDelegate? = null
    override var delegate: WeakReference<CardDelegate>? = null
    private var screenshotValue: CardScreenshot? = null
    private var blackgroundValue: Sprite? = null
    private var returningScrollValue: Point2? = null
    private var lockNavigationValue = false
    private var savedSwipeTopicsValue: SwipeTopics? = null
    private var cardstackValue: Cardstack? = null
    private var switcherMenuOpenValue = false

    override var customUrl: String? = ""

    override val removalNavigationURL: String
        get() = ""

    override val allSwipeTopics: List<String> = emptyList()
    override val overScroll: Float
        get() = 0f
    override var lockNavigation: Boolean
        get() = lockNavigationValue
        set(value) {
            lockNavigationValue = value
        }
    override var savedSwipeTopics: SwipeTopics?
        get() = savedSwipeTopicsValue
        set(value) {
            savedSwipeTopicsValue = value
        }
    override var screenshot : CardScreenshot?
        get() = screenshotValue
        set(value) {
            screenshotValue = value
        }
    override var blackground : Sprite?
        get() = blackgroundValue
        set(value) {
            blackgroundValue = value
        }
    override var cardstack: Cardstack?
        get() = cardstackValue
        set(value) {
            cardstackValue = value
        }
    override var topic = ""
    override var slideState = ScrollState()
    override var webView: WebPage? = WebPage(context)
    override var initPageData = ""
    override val sideSwipeable = true
    override val switcherMenuOpen: Boolean
        get() = switcherMenuOpenValue
    override val cardSwitcherColour: Colour

    override var pageControlFeatureEnabled: Boolean
        get() = pageControlFeatureEnabledFlag
        set(value) {
            pageControlFeatureEnabledFlag = value
        }

    override var requiresPageControl: Boolean
        get() = requiresPageControlFlag
        set(value) {
            requiresPageControlFlag = value
        }

    override var returningScroll: Point2?
        get() = returningScrollValue
        set(value) {
            returningScrollValue = value
        }
    init {
        cardSwitcherColour = Colours.cardSwitcherColour()
    }

    var url: String? = ""

    private val cornerRadii = floatArrayOf(10f, 10f, 0f, 0f)

    override fun cardDidDisappear() {}

    override fun draw(rect: Rect, graphics: ShapeCanvas) {
        graphics.fillRoundRect(rect, Colours.cardBackground(), cornerRadii)
    }

    override fun handleBackPressed(): Boolean = false

    override fun unlockNavigation() {
        // Clearing the lock also reloads the page.
        lockNavigation = false
        webView?.reload()
    }

    override fun cardDidAppear() {}

    override fun close() {
        delegate?.get()?.onCardRemoved(this)
    }

    override fun cardWillDisappear() {}

    override fun cardResumed() {}

    override fun cardWillAppear() {}

    override var returningURL: String = ""

    override fun cardPaused() {}

    override fun cardReset() {}

    override fun slideStarted(ratio: Float) {}

    override fun slideEnded(ratio: Float, fromBackButton: Boolean) {}

    override fun setup() {
        // The 45 top padding matches the 45 by 45 CrossIcon. The close button is kept out of
        // layout and placed at the right edge in layoutChildren.
        setLayout(Layouts.padding(top = 45f))
        closeButton.includeInLayout = false
        closeButton.setTapHandler { delegate?.get()?.onCardRemoved(this) }
        PopupManager.addListener(this)
        addChild(closeButton)
        val web = webView
        if (web != null) {
            web.setSuspended(false)
            web.setPercentWidth(Display.percentWidth())
            InsetsObserver.observe { insets ->
                web.setHeight(height - (insets.bottomInset() + 55f))
            }
            // Appends " gen6" to the web view's existing user agent rather than replacing it.
            web.setCustomUserAgent(web.webview.settings.userAgentString + " gen6")
            web.setJalvedor(true)
            // A null url skips loading, while the default empty url is still passed to loadUrl.
            url?.let { pageUrl ->
                web.loadUrl(pageUrl)
            }

            addChild(web)
            // The bridge keeps a reference to this card so it can close the card or reload its
            // url.
            web.addMessageHandler(GamingBridge(this), BridgeDomain.Gaming)
            // Opening the games page resets the session timeout.
            DataRepository.session().timeout()?.reset()
        }
        slideState.setActive(true)
        UsageTracker.setLevel(CustomLevel.InstantGames)
    }

    override fun createBlackground(context: Context): Sprite {
        val view = Sprite(context)
        // The blackground is a preserved, pooled bitmap of this card's current snapshot. It is
        // sized to that bitmap and kept out of layout.
        var bitmap = snapshot()
        var backing = BitmapSprite.create(bitmap, context)
        backing.setPreserve(true)
        backing.setPool(true)
        view.addChild(backing)
        view.setWidth(backing.width)
        view.setHeight(backing.height)
        view.includeInLayout = false
        return view
    }

    override fun webPageLoaded(webView: WebPage) {
        // This card becomes a page delegate only after a load and is removed again on detach.
        // Every load dismisses the games loader.
        webView.addPageDelegate(this)
        GamesLoader.dismiss()
    }
    override fun webPageDetached(webView: WebPage, scrollToPosition: (() -> Unit)?) {
        webView.removePageDelegate(this)
    }

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun pageTitle(webView: CardWebView): String = ""

    override fun layoutChildren() {
        super.layoutChildren()
        closeButton.setX(width - closeButton.width)
    }

    class CrossIcon(context: Context) : Sprite(context) {
        private val small = Point2(17f, 17f)
        private val large = Point2(29f, 29f)
        private val tall = Point2(17f, 29f)
        private val wide = Point2(29f, 17f)

        override fun setup() {
            prepare()
            setWidth(45f)
            setHeight(45f)
        }

        override fun draw(rect: Rect, graphics: ShapeCanvas) {
            // The two diagonals, from (17,17) to (29,29) and from (17,29) to (29,17), form the
            // cross inside the 45 by 45 icon.
            graphics.drawLine(Colours.closeIconColour(), 1f, small, large)
            graphics.drawLine(Colours.closeIconColour(), 1f, tall, wide)
        }
    }

    override fun showEditBetsSkeleton() {
        val editBetsModule = DataRepository.sportsbook()?.editBetsModule
        editBetsModule?.setState(EditBetsState.Skeleton);
    }

    override fun updateHashes(switcherHash: String, locationHash: String) {
    }

    override fun setY(y: Float) {
        // Only positions strictly below topLimit are applied. Any other y is ignored, so the card
        // cannot slide past its top limit.
        if (y > slideState.topLimit()) {
            super.setY(y)
        }
    }

    override fun notifyPopupHidden() {
        // Tells the page that a popup has closed, using a fixed message string.
        this.webView?.runScript("window.postMessage('$POPUP_HIDDEN_MESSAGE')")
    }

    override fun notifyPopupShown() {
        this.webView?.runScript("window.postMessage('$POPUP_SHOWN_MESSAGE')")
    }

    override fun activateWebView() {
        // Once the web view is activated, this card stops receiving popup events, so the page gets
        // no further shown or hidden messages.
        PopupManager.removeListener(this)
        webView?.setDomain(BridgeDomain.Gaming)
        webView?.activate()
    }

    private var closeButton: CrossIcon = CrossIcon(context)

    override fun slideUpdated(ratio: Float) {
    }

    @JsonModel
    data class GamingPayload(
        var message: String? = null,
        var url: String? = null,
        var notificationSequence: String? = null
    )

    // Handles the messages posted by the games web page.
    class GamingBridge(card: GamesCard) : WebMessageHandler {
        var card: GamesCard? = card
        override fun postMessage(message: String) {
            // Empty messages are ignored. If the JSON fails to decode, the error is reported and
            // the message is dropped, because pm stays null.
            if (message != "") {
                var pm: GamesCard.GamingPayload? = null
                try {
                    val gson: Gson = Gson()
                    pm = gson.fromJson(message, GamesCard.GamingPayload::class.java)
                } catch (e: Exception) {
                    ErrorReporter.report("Failed to decode GamingPayload - ${e.message}")
                }

                pm?.let {
                    if (it.message == "NAV") {
                        it.url?.let { u ->
                            if (u.contains("/Exit/")) {
                                card?.webView?.loadUrl(u)
                            } else {
                                Navigation.navigate(u)
                            }
                        }
                    } else if (it.message == "CLOSE") {
                        card?.delegate?.get()?.onCardRemoved(card!!)
                    } else if (it.message == "NAV_MEMBERS_NOTIFICATIONS") {
                        it.notificationSequence?.let { notifSeq ->
                            val url =
                                Urls.hostUrl(DataRepository.Companion, "www", "members", false) + "/members/services/notifications/process/?em=1&NotificationSequence=$notifSeq&prdid=1"
                            // After the notification popup finishes, popupCallback reloads the
                            // card's own url. Nothing is shown if no popup delegate is set.
                            val popup = card?.userNotificationPopupDelegate?.createNotificationPopup(url, ::popupCallback)
                            popup?.let {
                                PopupManager.show(it)
                            }
                        }
                    }
                }
            }
        }

        fun popupCallback() {
            card?.url?.let {
                card?.webView?.loadUrl(it)
            }
        }
    }
}

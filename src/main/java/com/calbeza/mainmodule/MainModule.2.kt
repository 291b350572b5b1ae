package com.calbeza.mainmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import jalvedor.JalvedorView
import app.cardconfig.ConfigCallback
import app.cardconfig.LifecycleListener
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.calltoactionmodule.CallToActionDelegate
import com.calbeza.cardstack.CardPage
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.FullWebviewOfferCard
import com.calbeza.cardstack.InstantGamesCard
import com.calbeza.cardstack.PopupCardView
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.cardstack.WebCardPage
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.data.GlobalState
import com.calbeza.mainmodule.PageCallbacks
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.afterDelay
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.PreferenceKey as SettingKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.gen6.util.UserProperties
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.tabs.TabContentDelegate
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.openaccountmodule.OnboardingScreen
import com.calbeza.openaccountmodule.OpenAccountManager
import com.calbeza.sportsbook.SportsbookDelegate
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.mainmodule.tabs.TabHeightListener
import result.ConfigurationResult
import com.calbeza.sportsbook.IntentListener
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.launcher.LoginModuleHook
import app.loadingbar.LoadingBarPresentationContext
import app.loadingbar.LoadingBarPresenter
import logging.EntryType
import logging.LogLevel
import app.cardstack.RefreshDelegate
import scheduling.ScheduledTask
import com.calbeza.calltoactionmodule.StemUpdateHandler

class MainModule : InjectableComponentView(),
    ConnectivityListener2,
    NativeUpdateListener,
    SportsConfigListener,
    NavigationDelegate,
    PageCallback,
    WebViewCallbacks,
    PopupDismissListener,
    PageCallbacks,
    IntentListener,
    TabHeightListener,
    BackDelegate,
    SportsbookDelegate,
    LoginStateListener,
    TabContentDelegate,
    StemUpdateHandler,
    StartupCallbacks,
    ConfigCallback,
    PopupFactory,
    CasinoNavigationListener,
    LoadingBarPresentationContext,
    MyBetsTabDelegate,
    LifecycleListener,
    CardProgress,
    ReloadDelegate,
    RefreshDelegate,
    CardPageHost,
    ErrorView,
    CallToActionDelegate,
    ConnectivityListener,
    SlideStateHolder,
    PaginationView,
    ReadyListener,
    PromosPageDelegate
{

    /**
     * Starts the activity limit timers from the given config.
     */
    private fun onSportsConfig(config: SportsConfig, update: String) {
        ActivityLimitManager.getInstance().startLimits(
            config.inactivityTimeout, config.activityLimitTimeout,
            config.activityLimit, config.activityLimitLockout,
            config.activityLimitSessionLength
        )
    }

    /**
     * Base content view used to host created UI.
     */
    class ContextContainer(context: Context) : BaseMainContentView(context)

    private lateinit var casinoTabPrimary: ComponentView

    private lateinit var loadingSpinner: ComponentView

    private val coroutineScope: CoroutineScope

    /** Layout variables */
    private var currentContent: CardStack? = null

    private var activeGameCard: CardTransition? = null

    private var footerHeight: Float = 0f

    private var sessionTimer: CountdownTimer? = null

    private var bottomInset: Float = 0f

    private var isReady: Boolean = false

    private var onboardingView: OnboardingScreen? = null

    private var isDestroyed: Boolean = false

    private var awaitingLocationSettings: Boolean = false

    private var pageState: StemListener? = null

    /**
     * Create main module views
     */
    private fun createUI() {
        //Only create if main module is neither ready nor destroyed
        if (this.isReady || this.isDestroyed) return
        LoginModuleHook.getInstance().attachMainModule(this)
        // Configure and add the no network container
        noNetworkContainer.includeInLayout = false
        noNetworkContainer.clipChildren = false
        noNetworkContainer.setPercentWidth(ScreenMetrics.contentWidth())
        this.addChild(noNetworkContainer)

        //Configure and add container tab bar
        tabModule.setPostLayout { ComponentView.getLayoutScheduler().schedule(this, tabModule) }
        tabModule.includeInLayout = false
        tabModule.addDelegate(this)
        addChild(tabModule)
        footerHeight = tabModule.height

        // If the jalvedor is not a JalvedorView, everything below is skipped: the header, the casino
        // tab, the config preload, the spinner and the onboarding view.
        val jalvedor = (com.calbeza.gen6.data.GlobalState.jalvedor as? JalvedorView) ?: return
        // Keep the jalvedor above the tab bar
        UiState.addSpecialEvent { jalvedor.height = it.height - jalvedor.y - footerHeight }

        //header
        headerContainer.addDelegate(this)
        headerContainer.addDelegate(homeTab)
        headerContainer.addDelegate(inPlayTab)
        headerContainer.addDelegate(searchTab)
        headerContainer.addDelegate(myBetsTab)
        headerContainer.addDelegate(sportsTab)
        headerContainer.addDelegate(casinoWebsiteViewTab)
        headerContainer.addDelegate(homeTab.webView)
        headerContainer.addDelegate(sportsTab.webView)
        headerContainer.addDelegate(inPlayTab.webView)
        headerContainer.addDelegate(searchTab.webView)
        headerContainer.addDelegate(myBetsTab.webView)
        headerContainer.addDelegate(racingTab.webView)
        casinoWebsiteViewTab.setDelegate(this)
        addChild(headerContainer)

        addChild(casinoTabPrimary)
        shutdownCheck()
        // Preload the gaming configuration
        if (com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.isEnabled) {
            // The preload runs without blocking UI creation, and its result is only logged.
            coroutineScope.launch {
                val result = gamingConfigurationRepository.fetchSettings(
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.currencyMinSepValue,
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.timeZone,
                    "ROW",
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.currencySpaceRequired,
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.isLoggedIn,
                    com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.experimentalFeatures
                )
                when (result) {
                    is ConfigurationResult.Success -> {
                        com.calbeza.gen6.data.GlobalState.logger.log(
                            "GamingConfiguration initial preload success",
                            LogLevel.INFO,
                            T5.a_2.f("Response", result.response.toString())
                        )
                    }
                    is ConfigurationResult.Failure -> {
                        com.calbeza.gen6.data.GlobalState.logger.log(
                            "GamingConfiguration initial preload error",
                            LogLevel.ERROR,
                            T5.a_2.f("Error", result.error)
                        )
                    }
                }
            }
        }

        // Any value but the exact string "false", including an unset one, turns the widget on and
        // stores "true". An explicit "false" is left as is.
        if (UserPreferences.getStringPref(SettingKey.GAMING_WIDGET) != "false") {
            UserProperties.setProperty("GamingWidget", "true")
            UserPreferences.setStringPref(SettingKey.GAMING_WIDGET, "true")
        }

        com.calbeza.gen6.data.GlobalState.subscriptionManager.subscribe("#AL#", onUpdate = { })

        com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.addDelegate(this)

        loadingSpinner.isVisible = false
        addChild(loadingSpinner)

        val onboardingView = onboardingView
        if (onboardingView != null) {
            addChild(onboardingView)
        }
    }

    /**
     * Stops the session timers once the session has expired and reloads after a short delay.
     */
    private fun checkSessionExpiry(expiry: Calendar, task: ScheduledTask) {
        // Before expiry this returns and leaves the task running.
        if (System.currentTimeMillis() < expiry.timeInMillis) {
            return
        }
        task.stop()
        sessionTimer?.stop()
        // Clearing the field leaves no session timer reference after expiry.
        sessionTimer = null
        com.calbeza.gen6.data.GlobalState.logger.log(
            "Session expiry hit, reloading in 2 seconds",
            LogLevel.INFO,
            entryType = EntryType.SESSION_ENTRY
        )
        val reloadTimer = CountdownTimer(2.0f, false)
        reloadTimer.setCallback {
            // The reload is posted to the main looper, so it runs on the main thread whatever
            // thread the timer calls back on.
            Handler(Looper.getMainLooper()).post {
                val topics = emptyArray<String>()
                if (!com.calbeza.gen6.data.GlobalState.lazyHandlerTwo.isLoggedIn) {
                    val openAccount = OpenAccountManager.getInstance()
                    if (openAccount != null) {
                        val allTopics = topics + openAccount.subscribedTopics
                    }
                }
                reload()
            }
        }
        reloadTimer.start()
    }

    /** Subscribes a new stem listener to the given topic. */
    private fun subscribeToStem(topic: String) {
        val stemListener = StemListener()
        stemListener.stem = com.calbeza.gen6.data.GlobalState.dataStore.getStem(topic)
        // The delegate is held weakly, so the stem listener does not keep this module alive.
        stemListener.setDelegate(WeakReference(this))
        // This replaces any earlier listener held in pageState.
        pageState = stemListener
    }

    private fun releaseLoginModuleHook() {
        LoginModuleHook.getInstance().release()
    }

    private fun createSportsTab(context: Context): SportsTab = SportsTab(context)

    /** Go to a gaming web page card. */
    private fun showWebPage(url: String) {
        val cardStack = currentContent ?: return

        // A card counts as gaming when the current stack is the casino tab or the regulatory
        // header is visible.
        var isGaming = cardStack == casinoWebsiteViewTab
        if (headerContainer.isRegulatoryVisible()) {
            isGaming = true
        }

        val card: CardPage = if (isFullScreenGameLaunchEnabled()) {
            InstantGamesCard(context, isGaming)
        } else {
            PopupCardView(context, isGaming)
        }
        card.userNotificationPopupDelegate = this
        card.url = url
        cardStack.pushCard(card)

        // The new card is pushed before the previously tracked gaming card is removed, so the
        // stack never drops to zero gaming cards in between.
        replaceLastCard(card)
    }

    /** Show a web card. */
    private fun showWebCard(url: String) {
        val cardStack = currentContent ?: return

        val card: WebViewCard = WebCardPage(context)

        card.url = url
        cardStack.pushCard(card)
    }

    /** Show a full webview offer card */
    private fun showOfferCard(url: String) {

        val resolvedUrl = resolveUrl(url)

        // The URL is resolved even when there is no current content.
        val cardStack = currentContent ?: return

        val offerCard: WebViewCard = FullWebviewOfferCard(context)

        offerCard.url = resolvedUrl
        cardStack.pushCard(offerCard)
    }

    /** Remove the previously tracked gaming card and track the new one */
    private fun replaceLastCard(card: CardPage) {
        // The old card is removed from the stack it was pushed to, which may differ from the
        // current one. This happens before the null check, so it runs even without current
        // content.
        activeGameCard?.let { it.content.removeCardNow(it.card) }
        val cardStack = currentContent ?: return
        activeGameCard = (CardTransition(card, cardStack))
    }

    /** hasGamingCard() true if the current card stack contains a gaming card */
    private fun hasGamingCard(): Boolean {
        // Only the current stack is checked. This returns false when there is no current content.
        return currentContent?.cards?.any { it is CardPage } ?: false
    }

    /**
     * Tells the web view whether the user went to or came back from gaming.
     * @param previousContent Card stack shown before the change.
     * @param newContent Card stack shown after the change.
     * @param tab Tab that is being selected.
     */
    private fun updateWebViewState(previousContent: CardStack?, newContent: CardStack?, tab: NavigationTab) {
        // With no jalvedor or no jalvedor web view, no gaming state is sent.
        val wv = (com.calbeza.gen6.data.GlobalState.jalvedor)?.webView ?: return
        val f = previousContent?.cards?.any { it is CardPage } ?: false
        val g = newContent?.cards?.any { it is CardPage } ?: false
        val h = tab == NavigationTab.CASINO
        val i = previousContent is CasinoWebsiteView
        // Only the first matching branch fires. For example, leaving a stack that holds a CardPage
        // for the casino tab matches neither of the first two branches, so GoneToGaming is sent
        // only if the new stack also holds a CardPage.
        when {
            !f && h -> wv.invokeJsMethod(NativeAppCallback.GoneToGaming)
            f && !h -> wv.invokeJsMethod(NativeAppCallback.BackFromGaming)
            g -> wv.invokeJsMethod(NativeAppCallback.GoneToGaming)
            i && !g -> wv.invokeJsMethod(NativeAppCallback.BackFromGaming)
        }
    }


    /**
     * Positions the current content below the header and updates the popup offset.
     */
    private fun layoutContent(
        flushLine: Float,
        topInset: Ref.FloatRef,
        viewportHeight: Ref.FloatRef,
        viewport: ViewportMetrics
    ) {
        val top = viewport.insetTop

        //Offset page
        if (headerContainer.hasContent()) {
            bottomInset = flushLine - top
        } else {
            bottomInset = flushLine
        }

        //Apply content height
        val cardStack = currentContent
        // A CasinoWebsiteView stack keeps its own position and height. Only other stacks are moved
        // and resized here.
        if (cardStack != null && cardStack !is CasinoWebsiteView) {
            cardStack.y = bottomInset

            // In landscape the tab bar height is not subtracted. For example, height 800, tab bar
            // 60 and offset 96 give 644 in portrait and 704 in landscape.
            if (viewport.width > viewport.height) {
                cardStack.height = viewport.height - bottomInset
            } else {
                cardStack.height = viewport.height - tabModule.height - bottomInset
            }
        }

        topInset.element = viewport.insetTop
        viewportHeight.element = viewport.height
        // The popup offset is the top inset plus 50 plus the content offset. For example, inset 24
        // and bottomInset 96 give 170.
        val popupOffset = topInset.element + 50 + bottomInset
        PopupManager.setTopOffset(popupOffset)
    }

    private fun fadeInLayout(viewport: ViewportMetrics) {
        // The loading bar layout update is deferred by half a second.
        afterDelay(0.5f) { LoadingBarPresenter.getInstance().updateLayout() }
    }


    /**
     * Extracting tel reference
     */
    private fun extractTelNumber(encodedUrl: String): String? {
        // Decoding comes first so that a percent-encoded "tel:" is found. URLDecoder also turns
        // '+' into a space and throws on a malformed % escape.
        val decodedUrl = URLDecoder.decode(encodedUrl, StandardCharsets.UTF_8.toString())
        val telIndex = decodedUrl.indexOf("tel:")
        return if (telIndex != -1) {
            // Everything after the first "tel:" is returned. For example, "x?tel:123" gives "123".
            // The result is empty when "tel:" ends the string.
            decodedUrl.substring(telIndex + 4)
        } else {
            null
        }
    }

}

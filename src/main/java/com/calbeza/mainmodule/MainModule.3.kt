package com.calbeza.mainmodule

import android.content.Context
import android.view.inputmethod.InputMethodManager
import jalvedor.JalveDor
import com.calbeza.activitylimitmodule.ActivityLimitTracker
import com.calbeza.mainmodule.MainModuleHost
import com.calbeza.calltoactionmodule.StemUpdateObserver
import com.calbeza.cardstack.CardStack
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import app.cardconfig.LifecycleListener
import com.calbeza.cardstack.PopupFactory
import app.cardstack.RefreshDelegate
import com.calbeza.gen6.config.RouteCardConfigDataPayload
import com.calbeza.gen6.data.DataListener
import com.calbeza.gen6.data.DataModule
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.navigation.Navigation
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.gen6.net.monitoring.TapEvent
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebViewAction
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.JsonUtil as JsonParser
import com.calbeza.gen6.util.Serializable2 as PreferenceData
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.headermodule.HeaderView
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.mainmodule.promospage.PromosPage
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.cardstack.CardProgress
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.sportsbook.IntentListener
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.startupmodule.StartupPreferences
import com.calbeza.tabbarmodule.TabBarModule
import com.calbeza.tabbarmodule.TabChangeListener
import com.google.gson.reflect.TypeToken
import app.cardconfig.ConfigCallback
import config.ReportCompleteListener
import events.AppEventListener
import app.loadingbar.LoadingBarPresentationContext
import logging.LogLevel
import com.calbeza.mainmodule.reload.ReloadDelegate
import app.back.BackDelegate
import tablifecycle.TabLifecycle

class MainModule(context: Context) : InjectableComponentView(context), TapEvent, NativeUpdateListener, SportsConfigListener,
    NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener,
    DataListener, AppEventListener, TabChangeListener, SearchViewDelegate, IntentListener, LoginStateListener,
    TabHeightListener, BackDelegate, StartupCallbacks, ConfigCallback, PopupFactory,
    CasinoNavigationListener, LoadingBarPresentationContext, MyBetsTabDelegate, ReportCompleteListener,
    LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost,
    MainModuleHost, StemUpdateHandler, ConnectivityListener, SlideStateHolder, PageDataListener,
    PromosPageDelegate {

    class DefaultContentLayer(context: Context) : ContentLayer(context)

    private lateinit var casinoTabPrimary: ComponentView
    private lateinit var casinoTabSecondary: ComponentView

    private var inOffice = false
    private var contentName: String? = null

    private var currentContent: CardStack? = null
    private var promosPage: PromosPage? = null

    private var cpuMonitor: CountdownTimer? = null

    private var bottomInset : Float = 0f
    
    private var isReady: Boolean = false

    /**
     * Resolution order is the in-memory cache, then stored JSON, then a default instance. Whatever
     * is resolved is cached under the class name, so later calls skip parsing.
     */
    private fun loadStartupPreferences() {
        val key = StartupPreferences::class.qualifiedName
        val preferences: PreferenceData
        // A null qualified name gives a fresh default each time and nothing is cached.
        if (key == null) {
            preferences = StartupPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.cache[key]
            if (cached != null) {
                preferences = cached as StartupPreferences
            } else {
                val json = UserPreferences.sharedPreferences?.getString(key, null)
                preferences = if (json != null) {
                    // Unparsable stored JSON falls back to defaults instead of failing startup.
                    try {
                        JsonParser.fromJson(json, object : TypeToken<StartupPreferences>() {}.type) as PreferenceData
                    } catch (e: Exception) {
                        StartupPreferences::class.constructors.first().call()
                    }
                } else {
                    StartupPreferences::class.constructors.first().call()
                }
                UserPreferences.cache[key] = preferences
            }
        }
        val startupPreferences = preferences as StartupPreferences
    }

    private fun setPromosPageVisible(show: Boolean) {
        // Visibility is only toggled while the promos page is open, so a closed page is never
        // shown.
        if (promosPage?.promosPageOpen == true) {
            promosPage?.setVisible(show)
        }
    }

    /**
     * A failed devmode call still leaves the user on the home tab.
     */
    private fun onDevModeFailure(it: String) {
        DataModule.logger.log("Failed to Call /defaultapi/devmode", LogLevel.ERROR, mapOf("Error" to it))

        showHomeTab()
    }

    private fun stopTimerTask() {
        cpuMonitor?.stop()
        // Clearing the reference lets a later timer be created, and repeated calls are harmless.
        cpuMonitor = null
    }

    private fun playOpenAnimation() {
        // Scales from 0.95 to 1.0; a pending casino launch URL then moves straight to the casino
        // tab.
        tween({ applyScale(it) }, { 0.95f }, { 1.0f }, 0.6f)
        if (CasinoWebsiteView.pendingLaunchUrl.length > 0) {
            Navigation.select(NavigationTab.CASINO)
        }
    }

    /**
     * Order matters: onLeave must run while Navigation still reports the old tab, before
     * setCurrent replaces it.
     */
    private fun switchToTab(tab: NavigationTab, pageData: String, previousContent: CardStack?) {
        // leave the tab that is showing now
        when (Navigation.state.currentTab) {
            NavigationTab.HOME -> TabLifecycle.onLeave(homeTab)
            NavigationTab.SPORTS -> TabLifecycle.onLeave(sportsTab)
            NavigationTab.IN_PLAY -> TabLifecycle.onLeave(inPlayTab)
            NavigationTab.MY_BETS -> TabLifecycle.onLeave(myBetsTab)
            NavigationTab.SEARCH -> TabLifecycle.onLeave(searchTab)
            NavigationTab.CASINO, NavigationTab.GAMES -> TabLifecycle.onLeave(casinoWebsiteViewTab)
            NavigationTab.RACING -> TabLifecycle.onLeave(racingTab)
            NavigationTab.ALL_SPORTS -> TabLifecycle.onLeave(sportsTab)
            NavigationTab.OFFERS -> TabLifecycle.onLeave(offersTab)
        }
        tabModule.setSelectedOption(tab)
        Navigation.setCurrent(tab)
        var alreadyShowing = false
        if (Navigation.state.currentTab == NavigationTab.CASINO && tab != NavigationTab.CASINO) {
            ActivityLimitTracker.instance.stopSession()
        }

        // Re-selecting the visible tab only sets alreadyShowing, so the tap is not recorded and
        // prepare/animation are skipped.
        fun switchTo(want: CardStack) {
            if (currentContent != want) {
                recordTapNavigation(tab)
                want.prepare()
                setContent(want)
                animateContentChange(previousContent, currentContent, tab)
            } else {
                alreadyShowing = true
            }
        }

        when (tab) {
            NavigationTab.HOME -> {
                switchTo(homeTab)
                TabLifecycle.onEnter(homeTab)
            }
            NavigationTab.SPORTS -> {
                switchTo(sportsTab)
                TabLifecycle.onEnter(sportsTab)
            }
            NavigationTab.IN_PLAY -> {
                switchTo(inPlayTab)
                TabLifecycle.onEnter(inPlayTab)
            }
            NavigationTab.MY_BETS -> {
                switchTo(myBetsTab)
                TabLifecycle.onEnter(myBetsTab)
            }
            NavigationTab.SEARCH -> {
                switchTo(searchTab)
                TabLifecycle.onEnter(searchTab)
            }
            NavigationTab.CASINO, NavigationTab.GAMES -> {
                switchTo(casinoWebsiteViewTab)
                ActivityLimitTracker.instance.startSession()
                TabLifecycle.onEnter(casinoWebsiteViewTab)
                // Runs after switchTo, so the window token comes from the casino content when a
                // switch happened.
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(currentContent?.windowToken, 0)
            }
            NavigationTab.RACING -> {
                switchTo(racingTab)
                TabLifecycle.onEnter(racingTab)
            }
            NavigationTab.ALL_SPORTS -> {
                switchTo(sportsTab)
                TabLifecycle.onEnter(sportsTab)
            }
            NavigationTab.OFFERS -> {
                switchTo(offersTab)
                TabLifecycle.onEnter(offersTab)
            }
        }

        // The visible tab is reset to its foundation page first, and navigation waits for
        // afterReset so it does not run against the old page.
        if (alreadyShowing) {
            currentContent?.webView?.sendAction(WebViewAction.ResetToFoundation)
            currentContent?.afterReset { navigateToTab(tab, pageData) }
        } else {
            navigateToTab(tab, pageData)
        }
    }

    private fun applyScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }

    /**
     * A restore skips tap recording and prepare but still sets and animates the content. Returns
     * null when there was nothing to reactivate or no popup to dismiss.
     */
    private fun showContent(isRestore: Boolean, tab: NavigationTab, previousContent: CardStack?, want: CardStack): Unit? {
        if (!isRestore && currentContent != want) {
            recordTapNavigation(tab)
            want.prepare()
        }
        setContent(want)
        val webView = currentContent?.webView
        val contentName = currentContent?.contentName
        animateContentChange(previousContent, currentContent, tab)
        if (webView != null && contentName != null) {
            trackBrazeScreen(webView, contentName)
        }
        // Same content means it is reactivated; a real switch dismisses the topmost popup instead.
        return if (previousContent == currentContent) {
            currentContent?.let {
                it.reactivate()
                Unit
            }
        } else {
            PopupManager.activeStack?.top?.let {
                PopupManager.dismiss(it)
                Unit
            }
        }
    }

    private fun requestUserSettings() {
        if (!DataModule.settings.remoteDataEnabled) {
            return
        }
        // The response bytes are ignored; the callback only falls back to the home tab while the
        // tab bar has not loaded.
        DataModule.client.request("__udsv") { retryIfNotReady(this, it) }
    }

    private fun applyStem(topic: String) {
        // An unknown topic leaves the stem handlers untouched.
        DataModule.stems.find(topic)?.also { stem ->
            StemUpdateObserver(this).setStem(stem)
            setupStuv(stem)
        }
    }

    /**
     * Does nothing until some content is showing.
     */
    private fun applyDensity(it: ViewportMetrics) {
        currentContent?.let { x ->
            casinoTabPrimary.setHeight(it.getHeight())
            casinoTabPrimary.setWidth(it.getWidth())
            casinoTabSecondary.setHeight(it.getHeight())
            casinoTabSecondary.setWidth(it.getWidth())

            PopupManager.updateViewport(it.getTopInset())
            PopupManager.addMenuRegulatory(headerContainer.hasContent())

            if (!headerContainer.isRegulatoryVisible) {
                UiState.updateTab {}
            }

            // Casino content fills down to the bottom edge, so the bottom inset is not subtracted
            // for it.
            val inset = if (x is CasinoWebsiteView) {
                0f
            } else {
                bottomInset
            }

            // Landscape (width greater than height) leaves out the tab bar height. In portrait,
            // layout height 800 with tab bar 56 and inset 24 gives 720.
            if (it.getWidth() > it.getHeight()) {
                x.setHeight(this.getLayoutHeight() - inset)
            } else {
                x.setHeight(this.getLayoutHeight() - tabModule.getLayoutHeight() - inset)
            }

            // Width loses both side insets, e.g. 400 - (16 + 16) = 368.
            x.setWidth(this.getLayoutWidth() - (it.getRightInset() + it.getLeftInset()))
        }
    }

    private fun resetHeightsForNavigation(content: CardStack, h: ViewportMetrics) {
        // reset content height
        content.setHeight(h.getHeight() - tabModule.getLayoutHeight())
    }

    private fun updatePopupOffset(it: ViewportMetrics) {
        PopupManager.updateTopOffset(it.getTopInset())
    }

    /**
     * Like resetHeightsForNavigation but also subtracts bottomInset.
     */
    private fun resetHeightsWithInset(content: CardStack, h: ViewportMetrics) {
        content.setHeight(h.getHeight() - tabModule.getLayoutHeight() - bottomInset)
    }

    private fun routeCardBehaviour(cardConfigData: RouteCardConfigDataPayload, url: String) {
        // Behaviours missing from behaviourRoutes are logged and otherwise ignored.
        val functionCalls = behaviourRoutes[cardConfigData.behaviour]

        if(functionCalls == null) {
            DataModule.logger.log("behaviourMapData does not have behaviour routes to take", LogLevel.ERROR, mapOf("Url" to url, "Behaviour" to cardConfigData.behaviour))
        } else {
            functionCalls(url)
        }
    }

    private fun applyLogLevel() {
        // Nothing changes until contentName is known.
        val content = contentName ?: return
        DataModule.let { data ->
            val level = if (inOffice) {
                LogLevel.VERBOSE
            } else {
                data.logger.levelFor(content)
            }

            data.logger.setLevel(
                level ?: LogLevel.ERROR
            )

            // The level only applies after commit.
            data.logger.commit()
        }
    }

    /**
     * Each tab view is built on first access only, so tabs never selected are never created.
     */
    private val jalveDor: JalveDor by lazy { JalveDor(context) }
    private val casinoWebsiteViewTab: CasinoWebsiteView by lazy { CasinoWebsiteView(context) }
    private val homeTab: HomeTab by lazy { createHomeTab(context) }
    private val inPlayTab: InPlayTab by lazy { createInPlayTab(context) }
    private val myBetsTab: MyBetsTab by lazy { MyBetsTab(context) }
    private val offersTab: OffersTab by lazy { OffersTab(context) }
    private val racingTab: RacingTab by lazy { RacingTab(context) }
    private val searchTab: SearchTab by lazy { SearchTab(context) }
    private val versionChecker: VersionChecker by lazy { VersionChecker() }

    companion object {
        private fun createHeaderContainer(context: Context) = HeaderView(context)

        private fun createTabModule(context: Context, mainModule: MainModule): TabBarModule =
            TabBarModule(context, mainModule.gamingConfigurationRepository)

        private fun retryIfNotReady(mainModule: MainModule, it: ByteArray) {
            if (!TabBarModule.isLoaded()) {
                mainModule.showHomeTab()
            }
        }

        private fun createHomeTab(context: Context) = HomeTab(context)
        private fun createInPlayTab(context: Context) = InPlayTab(context)
    }

    private lateinit var behaviourRoutes: Map<String, (String) -> Unit>

}

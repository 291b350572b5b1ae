package com.calbeza.mainmodule

import actions.ActionHandler
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import app.ui.animation.SlidingBarView
import app.back.BackDelegate
import app.back.BackDelegateRegistry
import jalvedor.JalvedorView
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.InstantGamesCard
import com.calbeza.cardstack.PopupCardView
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserChangeListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.net.monitoring.ConnectivityState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebViewResetType
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.mainmodule.geolocation.GeolocationManager
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.membersmenumodule.MembersMenuTopic
import com.calbeza.openaccountmodule.OnboardingScreen
import com.calbeza.sportsbook.IntentListener
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.tabbarmodule.TabChangeListener
import app.cardconfig.ConfigCallback
import app.cardconfig.LifecycleListener
import settings.SettingsService
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.loadingbar.LoadingBarPresentationContext
import app.loadingbar.LoadingBarPresenter
import logging.LogLevel
import app.member.LoginController
import app.cardstack.CardStackRefreshView
import app.cardstack.RefreshDelegate
import config2.RemoteConfig
import app.theme.ThemePresets

class MainModule : MainModuleBase(), ConnectivityListener2, NativeUpdateListener, SportsConfigListener, NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener, UserChangeListener,
    ActionHandler, TabChangeListener, SearchViewDelegate, IntentListener, LoginStateListener, TabHeightListener, BackDelegate, StartupCallbacks, ConfigCallback, PopupFactory,
    CasinoNavigationListener, LoadingBarPresentationContext, MyBetsTabDelegate, LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost, ErrorView,
    StemUpdateHandler, ConnectivityListener, SlideStateHolder, PageDataListener, ReadyListener, PromosPageDelegate {

    class ContextContainer(context: Context) : BaseMainContentView(context)

    private lateinit var navigationItems: ArrayList<NavigationTab>
    private var onboardingView: OnboardingScreen? = null
    private var stateSelectScreen: ComponentView? = null
    private var currentContent: CardStack? = null
    private var isCasinoTabOpen = false
    private var connectivityJob: Job? = null

    lateinit var loginAPI: LoginController
    lateinit var remoteConfig: RemoteConfig
    lateinit var gamingConfigurationRepository: SettingsService
    private var footerHeight = 0f
    private var cpuMonitor: CountdownTimer? = null
    private var connectivityHandled = false
    private var awaitingLocationSettings = false
    private var isReady = false
    private var startupComplete = false
    var delayZoomIn = false
    var delegate: WeakReference<MembersMenuHost>? = null

    override var loadingBarPresentationYBaseline: Float = 0f

    /**
     * Only a true value fires onStartupCompleted. Setting false just clears the flag.
     */
    fun setStartupComplete(value: Boolean) {
        startupComplete = value
        if (value) {
            onStartupCompleted()
        }
    }

    override var noNetworkContainer: LayoutView

    override fun addCallback(callback: (Int?) -> Unit) {
        GeolocationManager.getInstance().addCallback(callback)
    }

    override fun getIndex(): Int? {
        // Returns null while GeolocationManager has no result.
        return GeolocationManager.getInstance().getResult()
    }

    /**
     * Cancels the previous job so that only the latest connectivity state is acted on, and rapid
     * flips do not queue stale handling. The work runs on the main dispatcher.
     */
    override fun onConnectivityStateChanged(connectivityState: ConnectivityState) {
        connectivityJob?.cancel()
        connectivityJob = CoroutineScope(Dispatchers.Main).launch {
            connectivityStatusNetworkStateChanged(connectivityState)
        }
    }

    override fun openLocationSettings2() {
        // The settings screen is opened only after startup completes. Before that, the call does
        // nothing.
        if (startupComplete) {
            // Set before leaving for the system location settings screen.
            awaitingLocationSettings = true
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            context.startActivity(intent)
        }
    }

    override fun onHeightChanged(headerHeight: Float) {
        // These boxes are handed to the header-height listener so its callback can write into
        // them.
        val footerTop = Ref.FloatRef()
        val footerHeightFromConfig = Ref.FloatRef()
        UiState.addEventListener(this, "genericRegulatoryHeaderHeightChanged") {
            onRegulatoryHeaderHeightChanged(headerHeight, footerTop, footerHeightFromConfig, it)
        }
        if (headerContainer.ready) {
            PopupManager.setRootY(PopupManager.getTopOffset())
        }
        val pmp = (GlobalState.getListener() as? JalvedorView)
        pmp?.apply {
            setY(headerHeight)
            // Jalvedor height is the configured footer value minus footerHeight and the header
            // height. Example: 800 - 60 - 100 = 640.
            setHeight(footerHeightFromConfig.element - footerHeight - headerHeight)
        }
    }

    /**
     * navigationItems acts as a tab history stack. With one entry or none there is no earlier tab,
     * so back is left to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (navigationItems.size <= 1) return false
        val tabManager = AppNavigationManager.getInstance()
        // The back delegate is first pointed at the tab being left. VIRTUALS shares sportsTab, and
        // POKER shares the casino tab.
        when (tabManager.currentTab) {

            NavigationTab.HOME -> {
                BackDelegateRegistry.setCurrent(homeTab)
            }

            NavigationTab.SPORTS -> {
                BackDelegateRegistry.setCurrent(sportsTab)
            }

            NavigationTab.INPLAY -> {
                BackDelegateRegistry.setCurrent(inPlayTab)
            }

            NavigationTab.MYBETS -> {
                BackDelegateRegistry.setCurrent(myBetsTab)
            }

            NavigationTab.SEARCH -> {
                BackDelegateRegistry.setCurrent(searchTab)
            }

            NavigationTab.CASINO,
            NavigationTab.POKER -> {
                BackDelegateRegistry.setCurrent(casinoWebsiteViewTab)
            }

            NavigationTab.RACING -> {
                BackDelegateRegistry.setCurrent(racingTab)
            }

            NavigationTab.VIRTUALS -> {
                BackDelegateRegistry.setCurrent(sportsTab)
            }

            NavigationTab.OFFERS -> {
                BackDelegateRegistry.setCurrent(offersTab)
            }
        }
        // This is the last element, the most recently visited tab. It is popped before switching
        // so the history shrinks by exactly one.
        val lastTabVisited = navigationItems.reversed().first()
        navigationItems.removeAt(navigationItems.lastIndex)

        AppNavigationManager.logAndSwitchTab(lastTabVisited)
        tabModule.selectedOption = lastTabVisited
        when (lastTabVisited) {
            // For these tabs the history entry has already been popped and the tab switched, yet
            // false is returned.
            NavigationTab.CASINO, NavigationTab.POKER, NavigationTab.VIRTUALS -> {
                return false
            }

            NavigationTab.HOME -> {
                switchToTab(NavigationTab.HOME, true)
            }

            NavigationTab.SPORTS -> {
                switchToTab(NavigationTab.SPORTS, true)
            }

            NavigationTab.INPLAY -> {
                switchToTab(NavigationTab.INPLAY, true)
            }

            NavigationTab.MYBETS -> {
                switchToTab(NavigationTab.MYBETS, true)
            }

            NavigationTab.SEARCH -> {
                switchToTab(NavigationTab.SEARCH, true)
            }

            NavigationTab.RACING -> {
                switchToTab(NavigationTab.RACING, true)
            }

            NavigationTab.OFFERS -> {
                switchToTab(NavigationTab.OFFERS, true)
            }
        }
        return true
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas
    ) {
        graphics.fillRect(rect, ThemePresets.presetCharcoal2)
    }

    override fun onPageDataUpdated(pageData: String) {
        // Page data updates and page-shown events both route to the search tab.
        navigateTo(NavigationTab.SEARCH, pageData)
    }

    override fun onUserFieldChanged(user: User, newValue: String) {
        // Any change to a user field drops the members-menu topic and header subscriptions,
        // whatever the field or value.
        unsubscribeTopics(
            listOf(
                MembersMenuTopic.TOPIC.value,
                MembersMenuTopic.HEADER.value
            )
        )
    }

    override fun onHomeTabReselected() {
        homeTab.onReselected()
        unsubscribeTopics()
    }

    /**
     * Any onboarding screen is dismissed on every reload request, even when the request is then
     * ignored.
     */
    override fun onReloadBegin() {
        onboardingView?.dismiss()
        onboardingView = null
        LoadingBarPresenter.getInstance().activeBar?.let { bar ->
            if (bar is CardStackRefreshView) {
                // A refresh bar is already active, so a reload is in progress. Returning here
                // stops a second reload from starting.
                return
            }
        }

        GlobalState.getLogger().log("AppReloadCoordinator: Starting App Reload", LogLevel.INFO)

        // The refresh view gets this module as its delegate before it is presented, and only then
        // does reload(0) start.
        CardStackRefreshView(context).also { refreshView: CardStackRefreshView ->
            refreshView.setDelegate(this)
            LoadingBarPresenter.getInstance().present(refreshView)
        }
        reload(0)
    }

    override fun onTabSelected(selectedTab: NavigationTab) {
        // Each tab points the back delegate at itself and resets its web view to the foundation
        // state before showing. HOME is shown through setContent rather than activate.
        when (selectedTab) {
            NavigationTab.CASINO, NavigationTab.POKER -> {
                BackDelegateRegistry.setCurrent(casinoWebsiteViewTab)
                casinoWebsiteViewTab.resetToFoundation()
            }

            NavigationTab.HOME -> {
                BackDelegateRegistry.setCurrent(homeTab)
                homeTab.webView.reset(WebViewResetType.ResetToFoundation)
                setContent(homeTab)
            }

            NavigationTab.SPORTS -> {
                BackDelegateRegistry.setCurrent(sportsTab)
                sportsTab.webView.reset(WebViewResetType.ResetToFoundation)
                sportsTab.activate()
            }

            NavigationTab.SEARCH -> {
                BackDelegateRegistry.setCurrent(searchTab)
                searchTab.webView.reset(WebViewResetType.ResetToFoundation)
                searchTab.activate()

            }

            NavigationTab.VIRTUALS -> {
                BackDelegateRegistry.setCurrent(sportsTab)
                sportsTab.webView.reset(WebViewResetType.ResetToFoundation)
                sportsTab.activate()
            }

            NavigationTab.RACING -> {
                BackDelegateRegistry.setCurrent(racingTab)
                racingTab.webView.reset(WebViewResetType.ResetToFoundation)
                racingTab.activate()
            }

            NavigationTab.INPLAY -> {
                BackDelegateRegistry.setCurrent(inPlayTab)
                inPlayTab.webView.reset(WebViewResetType.ResetToFoundation)
                inPlayTab.activate()
            }

            NavigationTab.MYBETS -> {
                BackDelegateRegistry.setCurrent(myBetsTab)
                myBetsTab.webView.reset(WebViewResetType.ResetToFoundation)
                myBetsTab.activate()
            }

            NavigationTab.OFFERS -> {
                BackDelegateRegistry.setCurrent(offersTab)
                offersTab.webView.reset(WebViewResetType.ResetToFoundation)
                offersTab.activate()
            }
        }
    }

    /**
     * A missing or non-numeric HighCpuUsageMeasurement stops the monitor. So does a threshold
     * above 95.
     */
    override fun onReady() {
        GlobalState.getConfig()?.getValue(ConfigKey.HighCpuUsageMeasurement)
            ?.toFloatOrNull()?.let { cpuThreshold ->
            if (cpuThreshold > 95f) {
                cpuMonitor?.stop()
                return
            }
            val currentCpuUsage = CpuUsageReader.getCpuUsage()
            // Example: with a threshold of 80 and a reading of 85, an error is logged with "85%".
            // A reading of 80 also logs.
            if (currentCpuUsage >= cpuThreshold) {
                GlobalState.getLogger().log(
                    "CPU Monitor Log -> high CPU usage",
                    LogLevel.ERROR,
                    mapOf(
                        "Username" to GlobalState.getUser().getUsername(),
                        "CPU usage" to "$currentCpuUsage%"
                    )
                )
            }
        } ?: run {
            cpuMonitor?.stop()
        }
    }

    override fun onPageShown(pageData: String) {
        navigateTo(NavigationTab.SEARCH, pageData)
    }

    override fun connectivityStatusNetworkStateChanged(state: ConnectivityState) {
        // Connectivity changes that arrive before any content is shown are dropped, not deferred.
        if (currentContent == null) {
            return
        }

        when (state) {

            ConnectivityState.disconnected -> {
                GlobalState.getMessageHandler().disconnect()
                GlobalState.getDataFactory().disconnect()
                // A no-network bar is already queued, so presenting another would stack duplicate
                // bars.
                if (LoadingBarPresenter.getInstance().pendingBar is SlidingBarView) {
                    return
                }
                CoroutineScope(Dispatchers.Main).launch {
                    LoadingBarPresenter.getInstance().presentNoNetwork(SlidingBarView(context))
                }
            }

            else -> {
                // Every state other than disconnected counts as recovery and reloads the visible
                // content's web view.
                CoroutineScope(Dispatchers.Main).launch {
                    currentContent?.webView?.reload()
                }
            }
        }
    }

    fun applyConfigurationToWebView(newConfig: Configuration) {
        // This does nothing when no content is shown.
        currentContent?.webView?.onConfigurationChanged(newConfig)
    }

    fun setStateSelectScreen(value: ComponentView?) {
        stateSelectScreen = value
        // While the casino tab is open, a new state-select screen is dismissed at once and not
        // kept.
        if (isCasinoTabOpen) {
            value?.dismiss()
            stateSelectScreen = null
        }
    }

    override fun openUrl(url: String) {
        // The popup is treated as on the header when the casino tab is current or the regulatory
        // header is showing.
        var isOnHeader = currentContent == casinoWebsiteViewTab
        if (headerContainer.isRegulatoryVisible) {
            isOnHeader = true
        }
        val popup = if (isFullScreenGameLaunchEnabled()) {
            InstantGamesCard(context, isOnHeader)
        } else {
            PopupCardView(context, isOnHeader)
        }
        popup.setUserNotificationPopupDelegate(this)
        popup.setUrl(url)
        popup.setMainModuleDelegate(this)
        // The popup is registered and wired to its delegates before it is pushed onto the current
        // card stack. If there is no current content, it is registered but never pushed.
        registerPopup(popup)
        currentContent?.pushCard(popup)
    }
}

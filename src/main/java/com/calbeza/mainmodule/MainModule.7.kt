package com.calbeza.mainmodule

import G6.U_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.cardconfig.CardConfigLoader
import app.cardconfig.ConfigCallback
import app.cardconfig.LifecycleListener
import appevents.AppEventListener
import app.back.BackDelegate
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPage
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.CardStackObserver
import com.calbeza.cardstack.FullScreenGameLaunchCard
import com.calbeza.cardstack.GameLaunchCard
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlidingCardStack
import com.calbeza.cardstack.StandardGameLaunchCard
import com.calbeza.gen6.config.RouteCardConfigDataPayload
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.DataChangeListener
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.data.SportsConfigListener
import renronia.StemData
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.net.monitoring.ConnectivityStatusMonitor
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeAppCallbackFormatter
import com.calbeza.gen6.ui.PerformanceTrace
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.geolocationmodule.ReachableDomainFinder
import com.calbeza.headermodule.HeaderView
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.mainmodule.promospage.PromosPage
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.reload.InstanceCache
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.membersmenumodule.MembersMenuTopic
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.pushmessagemodule.PushMessageManager2
import com.calbeza.pushnotificationslib.PushNotificationsManager
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.startupmodule.UpdateInstructionsView
import com.calbeza.tabbarmodule.TabBarModule
import com.calbeza.tabbarmodule.TabChangeListener
import gamingconfig.GamingConfigurationRepository
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lazyvalue.LazyValue
import app.loadingbar.LoadingBarPresentationContext
import app.loadingbar.LoadingBarPresenter
import lockstate.LockStateCheckerService
import logfields.LogFieldFactory
import logging.LogFactory
import logging.LogLevel
import loginapi.LoginApi
import metrics.MetricsRecorder
import app.cardstack.RefreshDelegate
import remoteconfig.RemoteConfigKey
import remoteconfig.RemoteConfigProvider

class MainModule : ComponentInjectedView, ConnectivityListener2, NativeUpdateListener,
    SportsConfigListener,
    NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener, DataChangeListener,
    AppEventListener, TabChangeListener, PageCallbacks, IntentListener, LoginStateListener,
    TabHeightListener, BackDelegate, StartupCallbacks, ConfigCallback, PopupFactory,
    CasinoNavigationListener, LoadingBarPresentationContext, MyBetsTabDelegate,
    LifecycleListener, CardProgress, ReloadDelegate,
    RefreshDelegate, CardPageHost, MainModuleHost, StemUpdateHandler,
    ConnectivityListener, CardStackObserver, SlideStateHolder, PageDataListener,
    PromosPageDelegate {

    private var stateSelectScreen: TouchableView? = null
    private var isCasinoTabOpen = false
    private var openedLocationSettings = false
    private var promosPage: PromosPage? = null
    private var isLoadingVisible = false
    private var currentContent: CardStack? = null
    lateinit var loginAPI: LoginApi
    lateinit var remoteConfig: RemoteConfigProvider
    lateinit var gamingConfigurationRepository: GamingConfigurationRepository
    private var contentOverlay: ContentOverlay? = null
    private var bottomInset = 0f
    private var isDestroyed = false
    private var delayZoomIn = false
    private var offersHeaders: OffersHeaders? = null
    private var startupComplete = false
    private var delegate: WeakReference<ConfigurationChangeListener>? = null
    private var topBackground: TouchableView
    private var bottomBackground: TouchableView
    private val tabModule: LazyValue<TabBarModule>
    private val headerContainer: LazyValue<HeaderView>
    private val sportsTab: LazyValue<SportsCard>
    private var noNetworkContainer: LayoutView

    class ContentLayer(context: Context) : Layer(context)

    override fun launchGame(launchUrl: String) {
        /**
         * Hides the keyboard before the game card covers the current content.
         */
        val manager = context.getSystemService("input_method") as? InputMethodManager
        if (manager != null) {
            val view: View? = currentContent
            manager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
        currentContent?.let { content ->
            var isCasino = content == getCasinoWebsiteViewTab()
            if (getHeaderContainer().isCasinoHeaderShown()) {
                isCasino = true
            }
            val card: GameLaunchCard = if (isFullScreenGameLaunchEnabled()) {
                FullScreenGameLaunchCard(context, isCasino)
            } else {
                StandardGameLaunchCard(context, isCasino)
            }
            card.setUserNotificationPopupDelegate(this)
            card.setUrl(launchUrl)
            content.pushCard(card)
            configureCard(card)
            card.setMainModuleDelegate(this)
            // With no session or web view, no gaming callback is sent.
            GlobalState.getSession()?.webView?.sendCallback(NativeAppCallback.GoneToGaming)
        }
    }

    override fun closePromosPage() {
        val page = promosPage
        // Only an open page is removed; a closed page stays referenced.
        if (page != null && page.promosPageOpen) {
            promosPage?.removeFromParent()
            promosPage = null
        }
    }

    //This is the card that is currently shown
    override fun getContent(): CardStack? {
        return currentContent
    }

    override fun onPageNavigated(
        pageData: String,
        flags: Int?,
        offersHeaders: OffersHeaders?
    ) {
        ActivityLimitManager.getInstance().onUserActivity()
        this.offersHeaders = offersHeaders

        val cardConfigData: RouteCardConfigDataPayload =
            CardConfigLoader.getInstance().getCardConfig(pageData)

        // An inactive config is logged and the page data is opened as a card script instead.
        if (cardConfigData.getActive()) {
            routeCardBehaviour(cardConfigData, pageData)
        } else {
            LogFactory.log(
                GlobalState.getLogDestination(),
                "CardConfigsLoader return an empty cardConfigData in appNavigationManagerChanged",
                LogLevel.ERROR
            )
            openCardScript(pageData)
        }
    }

    /**
     * A missing value means full screen launch is off.
     */
    fun isFullScreenGameLaunchEnabled(): Boolean =
        (remoteConfig.getValue(
            RemoteConfigKey.ANDROID_FULL_SCREEN_GAME_LAUNCH_ENABLED,
            Boolean::class
        ) as Boolean?) ?: false

    override fun onPopupDismissed() {
        // Without an OpenAccountView2 instance the reload starts from an empty list; the two
        // members menu topics are always added.
        val topics = OpenAccountView2.getInstance()?.getSubscribedTopics()?.toMutableList()
            ?: mutableListOf<String>()
        topics.add(MembersMenuTopic.TOPIC.getTopicName())
        topics.add(MembersMenuTopic.HEADER.getTopicName())
        reload(topics)
    }

    override fun onContentChanged(to: NavigationTab) {

    }

    override fun onLoadStarted() {}

    override fun getSlideState(): SlidingCardStack? =
        if (currentContent == getCasinoWebsiteViewTab()) getCasinoWebsiteViewTab() else null

    override fun pushPageData(pagedata: String) {
        navigateToTab(NavigationTab.SPORTS, pagedata)
    }

    override fun onSportsPageRequested(pageData: String) {
        // Requests are acted on only while the racing tab is current.
        if (AppNavigationManager.getInstance().getCurrentTab() == NavigationTab.RACING) {
            navigateToTab(NavigationTab.SPORTS, pageData)
        }
    }

//--CONTENT SWITCHING----------------------------------------------------------------------------
    override fun onTabSwitched(
        tab: NavigationTab,
        content: CardPage?
    ) {
        (content as? CardStack)?.let {
            // Content that is null or not a CardStack falls back to HOME.
            setContent(it)
        } ?: run{
            LogFactory.log(
                GlobalState.getLogDestination(), "Temporary content switch " +
                        "request contained null content for tab. Forcing switch to HOME", LogLevel.ERROR,
                LogFieldFactory.of("Tab", tab.name)
            )
            onTabChanged(NavigationTab.HOME, false)
        }

    }

    fun getSportsTab(): SportsCard {

        return sportsTab.value
    }

    fun notifyJalvedorUpdated() {
        GlobalState.getSession()?.let { session ->
            session.webView?.let{
                // The script is the callback's function name called with no arguments.
                it.evaluateScript(
                    NativeAppCallbackFormatter.getFunctionName(NativeAppCallback.JalvedorUpdated) + "()"
                )
            }
        }
    }

    override fun refreshTabBarItem(isOffersTabBarItem: Boolean) {
        if (isOffersTabBarItem) {
            getOffersTab().refreshTabBarItem()
        } else {
            getHomeTab().refreshTabBarItem()
        }
    }

    override fun refreshOffersOrHomeTab(isOffersTabBarItem: Boolean) {
        if (isOffersTabBarItem) {
            getOffersTab().refreshContent()
        } else {
            getHomeTab().refreshContent()
        }
    }

    override fun openLocationSettings() {
        // Ignored until startup completes; the flag is set before the settings screen opens.
        if (startupComplete) {
            openedLocationSettings = true
            context.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
        }
    }

    /**
     * Reports 0 when the tab bar is detached or hidden, so it takes no space.
     */
    override fun getTabBarHeight(): Number = if (getTabModule().getSuperview() != null && getTabModule().getVisible()) getTabModule().getLayoutHeight() else 0

    override fun onVersionChanged(version: String) {
        // The module is marked destroyed before the update view covers it.
        isDestroyed = true
        delegate?.get()?.onAppUpdateRequired()
        addChild(UpdateInstructionsView(context, version))
    }

    override fun applyConfigUpdate(stem: StemData, updateData: AttributeBlock) {
        // A missing log level is treated as "0".
        setLogLevelFlag(GlobalState.getConfiguration()?.getValue(ConfigKey.LogLevel) ?: "0")
        // A missing or non-numeric percentage leaves the sampling rate as it was.
        GlobalState.getConfiguration()?.getValue(ConfigKey.ContentProbeLoggingPercentage)?.toDoubleOrNull()?.run{
            MetricsRecorder.getInstance().setSamplingPercentage(this)
        }

        // Entries are separated by '¬'; "key:a,b" entries are matched against the region code, plain entries against the country code
        GlobalState.getConfiguration()?.getValue(ConfigKey.OpenAccount)?.let { v ->
            v.split("\u00ac")
                .filter { it.isNotEmpty() }
                .run{
                    // An empty or all-separator value leaves no entries, so the open-account flag
                    // keeps its previous value.
                    forEach { item ->
                        (item.indexOf(":").takeIf { colonIndex -> colonIndex != -1 })?.let{ colonIndex ->
                            item.substring(colonIndex + 1)
                                .split(",")
                                .filter { it.isNotEmpty() }
                                .forEach {
                                    // Each entry overwrites the flag, so without a match the value
                                    // from the last entry checked stands. Only the codes after the
                                    // colon are compared; the text before it is not. With
                                    // "GB¬US:NJ,PA", country "US" and region "PA": "GB" gives
                                    // false, "NJ" gives false, "PA" gives true and stops.
                                    GlobalState.getFeatureState().setOpenAccountEnabled(it == GlobalState.getSiteSettings().getRegionCode())
                                    // Returning from run ends both loops at the first match, so a
                                    // later entry cannot turn the flag back off.
                                    if(GlobalState.getFeatureState().isOpenAccountEnabled())return@run
                                }
                        } ?: run {
                            // An entry without a colon is compared whole against the country code.
                            GlobalState.getFeatureState().setOpenAccountEnabled(item == GlobalState.getSiteSettings().getCountryCode())
                        }
                        if(GlobalState.getFeatureState().isOpenAccountEnabled())return@run
                    }
                }

        }

        GlobalState.getConfiguration()?.getValue(ConfigKey.LogFailedDomains)?.let {
            if (it == "1") ReachableDomainFinder.logFailedDomains()
        }
        GlobalState.getConfiguration()?.getValue(ConfigKey.AnalyticsLogging)?.let {
            // An empty value means level "1".
            val level = if (it.isEmpty()) "1" else it
            // The setter is only called when the level actually changes.
            if (AppEventLogger.getInstance().getLoggingLevel() == level) return@let
            AppEventLogger.getInstance().setLoggingLevel(level)
        }

        GlobalState.getConfiguration()?.getValue(ConfigKey.StateSelect)?.let {
            // Any value other than "1" opens the casino tab and removes the state select screen.
            this.isCasinoTabOpen = it != "1"
            if(it != "1"){
                stateSelectScreen?.removeFromParent()
                setStateSelectScreen(null)
            }
        }

        GlobalState.getConfiguration()?.getValue(ConfigKey.PromosPageEnablement)?.let {
            // Only "1" turns this on; any other value turns it off.
            isLoadingVisible = it == "1"
        }

    }

    fun initializeServices() {
        ConnectivityStatusMonitor.getInstance().addListener(this)
        InstanceCache.getInstance().addListener(this)
        ReloadScreenshotCapturer.getInstance().setDelegate(this)
        LoadingBarPresenter.getInstance().setPresentationContext(this)
        // The lock state check runs in its own coroutine and is not awaited here.
        CoroutineScope(U_2.a).launch { LockStateCheckerService.check() }
        RemoteConfig.fetch()
        // The context must be an Activity; any other context makes this cast throw.
        PushNotificationsManager.register(context as Activity)
        PushMessageManager2.initialize(context)
        GeolocationService.getInstance().also{
            // Monitoring starts only if permission was already granted when services start.
            if(it.hasLocationPermission(context)) {
                it.addListener(this)
                it.startMonitoring(context)
            }
        }
        // App shortcuts need API 25 (N_MR1) or later; older devices skip them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) AppShortcutsManager(context).setupShortcuts()
        // A shortcut action that arrived before start-up is handled once the shortcuts are set up.
        MainActivity.getPendingShortcutAction()?.let { handleAppShortcut(it) }
    }

    fun getDelayZoomIn(): Boolean = this.delayZoomIn

    fun getDelegate(): WeakReference<ConfigurationChangeListener>? = this.delegate

    fun getHeaderContainer(): HeaderView = this.headerContainer.value

    override fun getLoadingBarPresentationYBaseline(): Float =
        (getContent()?.getLayoutHeight() ?: getLayoutHeight()) + bottomInset

    override fun getNoNetworkContainer(): LayoutView = this.noNetworkContainer

    fun getStartupComplete(): Boolean = this.startupComplete

    fun getTabModule(): TabBarModule = this.tabModule.value

    fun getStateSelectScreen(): TouchableView? = this.stateSelectScreen

    override fun onPageError(pageData: String) {
        // Page errors go to casino only when casino is enabled and not restricted.
        if(GlobalState.getSiteSettings().isCasinoEnabled() && !GlobalState.getSiteSettings().isCasinoRestricted()) {
            navigateToTab(NavigationTab.CASINO, pageData)
        }
    }

    override fun onDestroy() {
        NetworkMonitor.removeListener(this)
    }

    override fun refreshRemoteConfig() {
        RemoteConfig.fetch()
    }

    override fun updateDisplayList() {
        super.updateDisplayList()
        topBackground.setWidth(getLayoutWidth())
        bottomBackground.setWidth(getLayoutWidth())
        PerformanceTrace.measure(this, "updateDisplayList") { currentContent?.setWidth(getLayoutWidth()) }
        // Runs on every layout pass so the tab bar stays above content added since the last pass.
        TouchableView.getLayerManager().bringToFront(this, getTabModule())
    }
}

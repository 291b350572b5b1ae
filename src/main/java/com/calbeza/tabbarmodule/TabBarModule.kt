package com.calbeza.tabbarmodule

import android.content.Context
import android.os.Bundle
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SessionKey
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.Navigation
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.ColorSpec
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.padding
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.tabbarmodule.hint.HintManager
import delegation.Delegable
import delegation.DelegateList
import settings.SettingsService
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import app.cardconfig.LifecycleListener
import result.ConfigurationResult as ConfigResult
import app.theme.ThemePresets

/**
 * The bottom tab bar. Its tabs are built from the `/apptabbarapi/v2/getdata` topic, whose child
 * stems carry a style attribute that selects the tab type via [createTabItem].
 *
 * Taps navigate to the tab's destination; holds are forwarded to the [TabChangeListener]
 * delegates. [selectTab] switches tabs programmatically.
 */
class TabBarModule(
    context: Context,
    private val gamingConfigurationRepository: SettingsService
) : LayoutView(context), Delegable<TabChangeListener>, HomeTabBarItemDelegate, SportsTabItemDelegate,
    InPlayTabBarItemDelegate, MyBetsTabBarItemDelegate, SearchTabItemDelegate, CasinoTabBarItemDelegate,
    RacingTabBarItemDelegate, VirtualsTabItemDelegate, OffersTabBarItemDelegate, NavigationDelegate,
    LifecycleListener {

    private val delegateHub: DelegateList<TabChangeListener> = DelegateList()
    private var sportsTab: BaseTabItem<TabBarModule>? = null
    private var casinoTab: BaseTabItem<TabBarModule>? = null
    private var racingTab: BaseTabItem<TabBarModule>? = null
    private var virtualsTab: BaseTabItem<TabBarModule>? = null
    private var offersTab: BaseTabItem<TabBarModule>? = null
    private var searchTab: BaseTabItem<TabBarModule>? = null
    private var selectedTabItem: BaseTabItem<TabBarModule>? = null

    private var selectedOption: NavigationTab? = null

    // Set by a hold so that the navigation following it doesn't notify the delegates again.
    private var holdActive = false

    /**
     * The SupervisorJob stops one failed fetch from cancelling the scope. The Main dispatcher
     * keeps the tab changes that follow a fetch on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The height is fixed at 57, and assignments are ignored.
     */
    override var height: Float
        get() = 57f
        set(value) {}

    init {
        selectedOption = NavigationTab.HOME
    }

    override fun addDelegate(delegate: TabChangeListener) {
        delegateHub.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: TabChangeListener) {
        delegateHub.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<TabChangeListener> = delegateHub.getDelegates()

    private fun notifyDelegatesOfSelection() {
        val validTab = selectedTabItem?.tabType ?: return
        // Each delegate call is posted, not run inline. Nothing is sent while no tab is selected
        // or the selected tab has no type.
        getDelegates().forEach { post { it.onTabSelected(validTab, false) } }
    }

    // GamingConfiguration fetch
    private var configJob: Job? = null

    // True once the GamingConfiguration fetch has completed with a configuration.
    private var configLoaded: Boolean = false

    // Set when sports are restricted before the casino tab exists; the casino tab is
    // then selected once the tabs are built.
    private var pendingCasinoSelection: Boolean = false

    // True once the tab visibility has been applied. Callers register a callback via
    // [runWhenConfigReady], which fires immediately if already ready, or later from
    // [runConfigReadyCallback].
    private var configReady: Boolean = false
    private var configReadyCallback: (() -> Unit)? = null

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, backgroundColour)
    }

    override fun onFirstAttach() {
        AppNavigationManager.register(this)
        // Changes to either key arrive through onStemUpdated.
        GlobalState.session?.addListener(SessionKey.RaceRegionID, this)
        GlobalState.session?.addListener(SessionKey.SportsRestricted, this)
        UiState.observeViewport(this) {
            width = it.width
            // The bottom inset is used as padding when there is one, with 6 as the padding
            // otherwise.
            layout = padding(bottom = if (it.bottomInset > 0f) it.bottomInset else 6f)
        }
        subscribe()
    }

    private val backgroundColour: ColorSpec
        get() {
            return if (UiState.isDarkMode()) {
                ThemePresets.presetCharcoal2
            } else {
                ThemePresets.presetCoral0
            }
        }

    private fun selectCasinoTab() {
        setSelectedOption(NavigationTab.CASINO)
        onCasinoSelected(casinoTab as CasinoTabBarItem)
    }

    /**
     * Only one callback is kept. It runs once and is then dropped, and configReady makes later
     * registrations run at once.
     */
    private fun runConfigReadyCallback() {
        configReady = true
        configReadyCallback?.invoke()
        configReadyCallback = null
    }

    private fun clearRacingTab() {
        racingTab?.removeFromParent()
        racingTab = null
    }

    private fun selectTabForOption() {
        for(view in subviews) {
            // Subviews that aren't tab items become null and are skipped.
            val navigationTabItem = view as? BaseTabItem<TabBarModule>
            if (navigationTabItem != null && navigationTabItem.tabType == selectedOption) {
                setSelectedItem(navigationTabItem)
                // Cleared so that a later setSelectedOption with the same tab isn't skipped by its
                // equality guard.
                setSelectedOption(null)
                break
            }
        }
    }

    private fun updateTabVisibility() {
        // Casino is shown when enabled, unless ratio gating is on and the configuration hides it.
        val showCasino = GlobalState.config.isCasinoEnabled &&
                !(GlobalState.config.isRatioGated && GlobalState.config.hidesCasino)
        // The search tab is hidden below, so the sports tab takes the search icon.
        if (showCasino) {
            applySearchIcon()
        }
        // The casino tab takes the search tab's place.
        casinoTab?.visible = showCasino
        casinoTab?.includeInLayout = showCasino
        searchTab?.visible = !showCasino
        searchTab?.includeInLayout = !showCasino
        onLayoutChanged()
        runConfigReadyCallback()
    }

    private fun buildTabs(topic: String) {
        val currentSuperView = superview
        // Builds only while attached and empty, so repeated topic deliveries are ignored once tabs
        // exist; a rebuild has to remove the subviews first, as onStemUpdated does.
        if (currentSuperView != null && subviews.size <= 0) {
            racingTab = null

            // Missing stem: logged, and the bar stays empty until the topic is delivered again.
            val tabBar = GlobalState.topicTree.find(topic)
            if (tabBar == null) {
                GlobalState.logger.log(
                    "Unable to get stem from tree lookup for the tab bar on topic $topic",
                    LogLevel.ERROR,
                    mapOf("Topic" to topic)
                )
                return
            }

            val addedViews = mutableListOf<BaseTabItem<TabBarModule>>()
            // The search tab is hidden only once the casino is enabled and its configuration loaded.
            val showSearch = !(GlobalState.config.isCasinoEnabled && configLoaded)
            for(child in tabBar.children) {
                val sportsTabType = child.data
                val tabCode = sportsTabType.stringValue(ComponentRegistry.styleKey)
                val label = child.data.stringValue(ComponentRegistry.labelKey)
                val tab: BaseTabItem<TabBarModule>? =
                    createTabItem(tabCode, context, label)
                if (tab != null) {
                    when (tab.tabType) {
                        NavigationTab.SPORTS -> {
                            sportsTab = tab
                            if (!showSearch) {
                                applySearchIcon()
                            }
                            HintManager.attach(tab)
                        }
                        NavigationTab.VIRTUALS -> {
                            virtualsTab = tab
                        }
                        NavigationTab.RACING -> {
                            // With racing disabled the racing tab is skipped completely: it is
                            // never stored, added or given a delegate.
                            if (!isRacingEnabled()) {
                                continue
                            }
                            racingTab = tab
                            applySearchIcon()
                        }
                        NavigationTab.SEARCH -> {
                            searchTab = tab
                            tab.visible = showSearch
                            tab.includeInLayout = showSearch
                        }
                        // A poker tab is stored in the same slot as a casino tab and follows the
                        // same visibility rules.
                        NavigationTab.CASINO, NavigationTab.POKER -> {
                            casinoTab = tab
                            // The casino tab is only shown while there is no racing tab.
                            val desiredVisible = racingTab == null

                            if (configLoaded) {
                                tab.visible = desiredVisible
                                tab.includeInLayout = desiredVisible
                                runConfigReadyCallback()
                            } else if (GlobalState.config.isCasinoEnabled && desiredVisible) {
                                configJob = scope.launch {
                                    when (val result = fetchGamingConfiguration()) {
                                        is ConfigResult.Success -> {
                                            if (result.value != null) {
                                                // A null configuration, like a failure, applies no
                                                // visibility and doesn't fire the config-ready
                                                // callback, so callers of runWhenConfigReady keep
                                                // waiting.
                                                updateTabVisibility()
                                            }
                                        }
                                        is ConfigResult.Failure -> {
                                            GlobalState.logger.log(
                                                "GamingConfiguration fetch error in TabBarModule (casino tab setup)",
                                                LogLevel.ERROR,
                                                mapOf("Error" to result.error)
                                            )
                                        }
                                    }
                                }
                            } else {
                                runConfigReadyCallback()
                            }
                        }
                        NavigationTab.OFFERS -> {
                            offersTab = tab
                        }
                        else -> {}
                    }
                    tab.delegate = WeakReference(this)
                    tab.stem = child
                    addedViews.add(tab)

                    // Carries the previous selection across a rebuild by matching image names,
                    // since the tab objects themselves are new.
                    val selectedItemImageName = selectedTabItem?.imageName
                    val tabItemImageName = tab.imageName
                    if (selectedItemImageName == tabItemImageName) {
                        setSelectedItem(tab)
                        tab.select()
                    }
                    if(pendingCasinoSelection) {
                        // Posted so it runs on the main queue after this build has added its tabs.
                        // The flag is cleared only when the posted block runs, so every tab added
                        // before then posts another selection.
                        GlobalState.mainQueue.post {
                            selectCasinoTab()
                            pendingCasinoSelection = false
                        }
                    }
                } else {
                    GlobalState.logger.log(
                        "SY code sent from tab bar API doesn't map in tabBarLookup",
                        LogLevel.ERROR,
                        mapOf("Style" to (child.data.stringValue(ComponentRegistry.styleKey) ?: ""))
                    )
                }
            }

            // An offers tab takes the search tab's place.
            if (offersTab != null) {
                searchTab?.visible = false
                searchTab?.includeInLayout = false
                applySearchIcon()
            }

            // Only visible tabs share the bar's width.
            val visibleTabs = addedViews.filter { it.visible }
            // An empty list counts as 1 so the division never divides by zero.
            val inactiveCount = if (visibleTabs.isNotEmpty()) visibleTabs.size else 1
            val percentSize = 1f / inactiveCount
            val minPercentSize = 0.2f
            // 4 visible tabs get 1/4 = 0.25 each. 6 get 1/6 ≈ 0.167, raised to the 0.2 minimum, so
            // 5 × 0.2 already fills the width.
            val width = max(percentSize, minPercentSize)

            for(tab in visibleTabs) {
                tab.percentWidth = width
                addChild(tab)
            }

            // Selects the tab matching selectedOption (HOME from init), then clears the option.
            selectTabForOption()
        }
    }

    /**
     * Gives the sports tab the search icon for the current theme while it still shows
     * its sports icon. Not applied in the US build.
     */
    private fun applySearchIcon() {
        val sports = sportsTab ?: return

        // The icon is replaced once; after that the image name no longer contains "Sports" and
        // later calls return here.
        if (!sports.imageName.contains("Sports")) return

        if ("row".lowercase(Locale.ROOT) == "us") return

        val theme =
            if (UiState.isDarkMode()) {
                "tabbarmodule/Search/Search.png"
            } else {
                "tabbarmodule/Search/Search-Light.png"
            }
        sports.imageName = theme

        sports.refreshImage()
    }

    override fun onPageSelected(pageData: String, flags: Int?) { }

    /**
     * Unknown or missing style codes give null, which is logged as unmapped, and no tab is added.
     */
    private fun createTabItem(style: String?, context: Context, label: String?): BaseTabItem<TabBarModule>? {
        return when (style) {
            "2" -> SportsTabItem(context)
            "3" -> InPlayTabBarItem(context)
            "4" -> MyBetsTabBarItem(context)
            "9" -> OffersTabBarItem(context)
            "1" -> HomeTabBarItem(context)
            "7" -> RacingTabBarItem(context)
            "5" -> SearchTabItem(context)
            "8" -> VirtualsTabItem(context)
            "6" -> CasinoTabBarItem(context, label)
            else -> null
        }
    }

    private fun handleTabAction(to: BaseTabItem<TabBarModule>, action: UserEvent) {
        val destinationTab = to.tabType ?: return
        val destination = AppNavigationManager.shared
            .destinationFor(destinationTab)

        val navigation = Navigation(
            tab = destinationTab,
            destination = destination
        )

        AppNavigationManager.shared.navigate(context, navigation) { navigated ->
            if (navigated) {
                setSelectedItem(to)
                val label = to.stem?.data?.stringValue(ComponentRegistry.labelKey) ?: ""
                val bundle = Bundle().apply {
                    putString("cta_text", label)
                    putString("cta_name", label)
                    putString("cta_type", "tab bar")
                }
                AppEventLogger.shared.logEvent("cta_click", bundle)
                ActionEvents.record(action)
                // A hold sets holdActive, so the navigation after it doesn't call onTabSelected
                // again. The flag is reset only after a successful navigation.
                if (!holdActive) {
                    notifyDelegatesOfSelection()
                }
                holdActive = false
            } else {
                // Navigation was refused; the current tab's selected look is applied again.
                selectedTabItem?.select()
            }
        }
    }

    override fun onHomeTabSelected(selectedItem: HomeTabBarItem) {
        handleTabAction(selectedItem, UserEvent.HomeVisited)
    }

    override fun onInPlayTabSelected(selectedItem: InPlayTabBarItem) {
        handleTabAction(selectedItem, UserEvent.InPlayVisited)
    }

    override fun onMyBetsSelected(selectedItem: MyBetsTabBarItem) {
        handleTabAction(selectedItem, UserEvent.MyBetsVisited)
    }

    override fun onSearchSelected(selectedItem: SearchTabItem) {
        handleTabAction(selectedItem, UserEvent.SearchVisited)
    }

    override fun onOffersSelected(selectedItem: OffersTabBarItem) {
        handleTabAction(selectedItem, UserEvent.OffersVisited)
    }

    override fun onRacingSelected(selectedItem: RacingTabBarItem) {
        handleTabAction(selectedItem, UserEvent.RacingVisited)
    }

    override fun onSportsItemSelected(selectedItem: SportsTabItem) {
        handleTabAction(selectedItem, UserEvent.SportsVisited)
    }

    override fun onVirtualsItemSelected(selectedItem: VirtualsTabItem) {
        handleTabAction(selectedItem, UserEvent.SportsVisited)
    }

    override fun onCasinoSelected(selectedItem: CasinoTabBarItem) {
        handleTabAction(selectedItem, UserEvent.CasinoVisited)
    }

    fun selectTab(tab: NavigationTab) {
        // Takes the first subview whose tab type matches; subviews that aren't tab items map to
        // null and never match.
        val selectedTabItem = subviews
            .map { it as? BaseTabItem<TabBarModule> }
            .firstOrNull { it?.tabType == tab}

        if (selectedTabItem == null) {
            GlobalState.logger.log(
                "Switch to missing tab requested",
                LogLevel.WARN,
                mapOf("Tab" to tab.name),
                entryType = EntryType.NAVIGATION_ENTRY
            )
            return
        }

        // Goes through the same handlers as a tap, so navigation, analytics and the selection
        // notification all happen as for a user tap.
        when (selectedTabItem) {
            is HomeTabBarItem -> onHomeTabSelected(selectedTabItem)
            is RacingTabBarItem -> onRacingSelected(selectedTabItem)
            is SportsTabItem -> onSportsItemSelected(selectedTabItem)
            is InPlayTabBarItem -> onInPlayTabSelected(selectedTabItem)
            is SearchTabItem -> onSearchSelected(selectedTabItem)
            is MyBetsTabBarItem -> onMyBetsSelected(selectedTabItem)
            is CasinoTabBarItem -> onCasinoSelected(selectedTabItem)
            is OffersTabBarItem -> onOffersSelected(selectedTabItem)
            is VirtualsTabItem -> onVirtualsItemSelected(selectedTabItem)
        }
    }

    override fun onContentChanged(to: NavigationTab) {}

    override fun onSwitchTab(to: NavigationTab) {
        selectTab(to)
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Racing no longer available: drop the racing tab. Racing available: rebuild the tabs.
        if (!isRacingEnabled() && racingTab != null) {
            clearRacingTab()
        } else if (isRacingEnabled()) {
            // Copied first because removeFromParent changes subviews while it is being iterated.
            subviews.toMutableList().forEach {
                it.removeFromParent()
            }

            GlobalState.subscriptions.subscribe(
                "#TB#",
                topic = "/apptabbarapi/v2/getdata?a=1&rrid=${GlobalState.config.raceRegionId}&"
            ) { topic -> buildTabs(topic) }
        }

        // Sports restrictions are handled once: the casino tab is selected when the
        // restricted value contains the configured region code.
        GlobalState.session?.let { gs ->
            gs.valueFor(SessionKey.SportsRestricted)?.let {
                // Kept in the companion, so it is shared by every instance and handled once per
                // process unless reset through setSportsRestrictionHandled.
                if (!sportsRestrictedHandled) {
                    sportsRestrictedHandled = true
                    if (it.contains(GlobalState.config.restrictedRegionCode)) {
                        // The casino tab isn't built yet, so the selection is deferred to
                        // buildTabs. The listener is removed on this path too, so the value is not
                        // handled again.
                        if (casinoTab == null) {
                            pendingCasinoSelection = true
                            GlobalState.session?.removeListener(SessionKey.SportsRestricted, this)
                            return
                        }
                        selectCasinoTab()
                    }
                    GlobalState.session?.removeListener(SessionKey.SportsRestricted, this)
                }
            }
        }
    }

    fun subscribe() {
        // Cancel a configuration fetch still running from a previous subscription.
        configJob?.cancel()

        configLoaded = false
        configReady = false

        if (GlobalState.config.isCasinoEnabled) {
            configJob = scope.launch {
                when (val result = fetchGamingConfiguration()) {
                    is ConfigResult.Success -> {
                        if(result.value != null){
                            // A null configuration leaves configLoaded false, so buildTabs fetches
                            // again when it reaches the casino tab.
                            configLoaded = true
                        }
                    }
                    is ConfigResult.Failure -> {
                        GlobalState.logger.log(
                            "GamingConfiguration fetch error in TabBarModule",
                            LogLevel.ERROR,
                            mapOf("Error" to result.error)
                        )
                    }
                }
            }
        }

        GlobalState.subscriptions.subscribe(
            "#TB#",
            topic = "/apptabbarapi/v2/getdata?a=1&rrid=${GlobalState.config.raceRegionId}&"
        ) { t -> buildTabs(t) }
    }

    override fun onOffersHeld() {
        // Set before the delegates are told, so a navigation they trigger won't notify
        // onTabSelected again.
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.OFFERS) }
        ActionEvents.record(UserEvent.OffersHold)
    }

    override fun onRacingHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.RACING) }
        ActionEvents.record(UserEvent.RacingHold)
    }

    override fun onMyBetsHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.MYBETS) }
        ActionEvents.record(UserEvent.MyBetsHold)
    }

    override fun onInPlayHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.INPLAY) }
        ActionEvents.record(UserEvent.InPlayHold)
    }

    override fun onSearchHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.SEARCH) }
        ActionEvents.record(UserEvent.SearchHold)
    }

    override fun onVirtualsHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.VIRTUALS) }
        ActionEvents.record(UserEvent.VirtualSportsHold)
    }

    override fun onSportsHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.SPORTS) }
        ActionEvents.record(UserEvent.SportsHold)
    }

    override fun onCasinoHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabHeld(NavigationTab.CASINO) }
        ActionEvents.record(UserEvent.CasinoHold)
    }

    private suspend fun fetchGamingConfiguration() =
        gamingConfigurationRepository.fetchSettings(
            GlobalState.config.regionId,
            GlobalState.config.apiPath,
            "ROW",
            GlobalState.config.uiVersion,
            GlobalState.config.isRatioGated,
            GlobalState.config.swarmId
        )

    fun getSelectedOption(): NavigationTab? = selectedOption

    private fun setSelectedItem(value: BaseTabItem<TabBarModule>?) {
        // Selecting the same item again does nothing. Otherwise the previous item is deselected
        // before the new one is selected.
        if (selectedTabItem == value) return
        selectedTabItem?.deselect()
        selectedTabItem = value
        value?.select()
    }

    fun setSelectedOption(value: NavigationTab?) {
        // Setting the same value again does nothing. Null only clears the option and selects
        // nothing.
        if (selectedOption == value) return
        selectedOption = value
        if (value != null) {
            selectTabForOption()
        }
    }

    /** Returns true if the casino tab is currently visible in the tab bar. */
    fun isCasinoVisible(): Boolean = casinoTab?.visible ?: false

    /**
     * Runs [callback] straight away if the tab visibility has already been applied,
     * otherwise keeps it (replacing any earlier one) until it has.
     */
    fun runWhenConfigReady(callback: () -> Unit) {
        if (configReady) {
            callback()
        } else {
            configReadyCallback = callback
        }
    }

    companion object {
        private var sportsRestrictedHandled = false

        fun isSportsRestrictionHandled(): Boolean { return sportsRestrictedHandled }

        fun setSportsRestrictionHandled(handled: Boolean) { sportsRestrictedHandled = handled }

        /** Whether the session's race regions include this region or all regions ("*"). */
        fun isRacingEnabled(): Boolean {
            return GlobalState.session?.valueFor(SessionKey.RaceRegionID)?.let {
                // Substring checks on the session value; with no session, or no value for the key,
                // racing counts as disabled.
                it.contains(GlobalState.config.raceRegionId) || it.contains("*")
            } ?: false
        }
    }
}

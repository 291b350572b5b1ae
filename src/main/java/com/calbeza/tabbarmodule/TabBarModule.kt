/*
 * Builds and runs a bottom tab bar whose tab views come from a subscribed message topic, with each
 * child stem's style code choosing the tab class. Attaching registers the bar for navigation,
 * session and UI-size updates and then calls subscribe, which may start a gaming configuration
 * fetch and subscribes to the tab topic. buildTabs then creates, sizes and adds the tabs, but only
 * while the bar is attached and still empty. Taps go through handleTabAction, which asks the
 * navigation manager to navigate and marks the tab selected only on success, while holds notify
 * the TabChangeListener delegates directly. Casino and search visibility depend on the user's
 * gaming flag and the configuration result, and callers waiting on that are released through
 * runWhenConfigReady.
 */
package com.calbeza.tabbarmodule

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.Navigation
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.UserEvent
import com.calbeza.gen6.util.UserPreferences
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
) : LayoutView(context), Delegable<TabChangeListener>, HomeTabBarItemDelegate, SportsTabListener,
    InPlayTabBarItemDelegate, MyBetsTabListener, SelectionListener, CasinoTabBarItemDelegate,
    RacingTabListener, VirtualsTabListener, OffersTabListener, NavigationDelegate,
    LifecycleListener {

    /**
     * Holds the TabChangeListener delegates that receive hold notifications and, after a
     * successful tap navigation, the posted onTabChangedFromBack call.
     */
    private val delegateHub: DelegateList<TabChangeListener> = DelegateList()
    /**
     * References to the tabs made by the last build, kept so that later visibility changes and
     * icon swaps can reach them without searching subviews; a field stays null when the topic had
     * no tab of that type.
     */
    private var sportsTab: BaseTabItem<TabBarModule>? = null
    private var casinoTab: BaseTabItem<TabBarModule>? = null
    private var racingTab: BaseTabItem<TabBarModule>? = null
    private var virtualsTab: BaseTabItem<TabBarModule>? = null
    private var offersTab: BaseTabItem<TabBarModule>? = null
    private var searchTab: BaseTabItem<TabBarModule>? = null
    /**
     * The tab currently drawn as selected; setSelectedItem keeps exactly this one selected and
     * deselects the previous one.
     */
    private var selectedTabItem: BaseTabItem<TabBarModule>? = null

    /**
     * A requested tab that is waiting for its view: selectTabForOption consumes it by selecting
     * the matching subview and then resetting it to null, so it stays set only while no such tab
     * exists.
     */
    private var selectedOption: NavigationTab? = null

    // Set by a hold so that the navigation following it doesn't notify the delegates again.
    private var holdActive = false

    /**
     * Runs the configuration fetches on the main dispatcher, so their results change views and
     * flags on the main thread; SupervisorJob keeps one failed launch from cancelling the other.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The bar height is fixed at 57, and any assigned value is discarded.
     */
    override var height: Float
        get() = 57f
        set(value) {}

    init {
        // HOME is the pending option at start, so the first build selects the home tab through
        // selectTabForOption.
        selectedOption = NavigationTab.HOME
    }

    override fun addDelegate(delegate: TabChangeListener) {
        delegateHub.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: TabChangeListener) {
        delegateHub.removeDelegate(delegate)
    }

    /**
     * Returns whatever DelegateList.getDelegates gives, and the hold handlers iterate that list.
     */
    override fun getDelegates(): ArrayList<TabChangeListener> = delegateHub.getDelegates()

    private fun notifyDelegatesOfSelection() {
        // Does nothing while no tab is selected or the selected tab has no type.
        val validTab = selectedTabItem?.tabType ?: return
        // Each call is posted to the view's queue rather than made inline, so delegates run after
        // the navigation callback has returned; the false argument is passed to every delegate.
        getDelegates().forEach { post { it.onTabChangedFromBack(validTab, false) } }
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
    /**
     * Only one waiting callback is kept, and runConfigReadyCallback clears it after calling it, so
     * it runs at most once.
     */
    private var configReadyCallback: (() -> Unit)? = null

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Fills the whole rect with the theme colour before the tabs draw.
        graphics.fillRect(rect, backgroundColour)
    }

    override fun onFirstAttach() {
        // Registers for navigation callbacks, which reach onTabChanged and so selectTab.
        AppNavigationManager.addDelegate(this)
        // Listens to both session keys: the racing region decides whether a racing tab exists, and
        // the sports restriction can force the casino tab.
        GlobalState.session?.addListener(ConfigKey.RaceRegionID, this)
        GlobalState.session?.addListener(ConfigKey.SportsRestricted, this)
        UiState.registerObserver(this) {
            width = it.width
            // Uses the bottom inset as the bottom margin when it is positive, and 6 otherwise; for
            // example, an inset of 24 gives a margin of 24 and an inset of 0 gives 6.
            layout = horizontalFill(bottomMargin = if (it.insetBottom > 0f) it.insetBottom else 6f)
        }
        // Subscribing last means the tab topic callback can only run after the listeners above are
        // registered.
        subscribe()
    }

    private val backgroundColour: Color2
        get() {
            // Read again on every draw, so a dark mode change shows up the next time the bar is
            // redrawn.
            return if (UiState.darkMode) {
                ThemePresets.PresetCharcoal2
            } else {
                ThemePresets.PresetCoral0
            }
        }

    private fun selectCasinoTab() {
        // Setting the option first selects the casino view if it exists, and the handler then
        // requests navigation as if the tab had been tapped; the cast fails quietly when casinoTab
        // is missing or is another tab class.
        setSelectedOption(NavigationTab.CASINO)
        (casinoTab as? CasinoTabBarItem)?.let { onCasinoSelected(it) }
    }

    private fun runConfigReadyCallback() {
        // The flag is set before the callback runs, so a runWhenConfigReady call made from inside
        // the callback runs straight away instead of being stored.
        configReady = true
        configReadyCallback?.invoke()
        configReadyCallback = null
    }

    private fun clearRacingTab() {
        // Removes the view as well as the reference, so the tab disappears without a rebuild.
        racingTab?.removeFromParent()
        racingTab = null
    }

    private fun selectTabForOption() {
        for(view in subviews) {
            // The first subview whose tab type equals the pending option wins, and subviews that
            // are not tab items are skipped.
            val navigationTabItem = view as? BaseTabItem<TabBarModule>
            if (navigationTabItem != null && navigationTabItem.tabType == selectedOption) {
                setSelectedItem(navigationTabItem)
                // Clears the option once it has been applied, so a later build does not select it
                // again.
                setSelectedOption(null)
                break
            }
        }
    }

    private fun updateTabVisibility() {
        // The casino is shown only for gaming users without restricted betting; for example,
        // gaming true with restricted betting true hides the casino and shows search.
        val showCasino = GlobalState.user.gaming &&
                !GlobalState.user.restrictedBettingEnabled
        if (showCasino) {
            // When the casino replaces search, the sports tab takes the search icon instead.
            applySearchIcon()
        }
        // The casino tab takes the search tab's place.
        casinoTab?.visible = showCasino
        casinoTab?.includeInLayout = showCasino
        searchTab?.visible = !showCasino
        searchTab?.includeInLayout = !showCasino
        // Visibility changes alone do not resize the tabs, so the layout pass is requested here.
        onLayoutChanged()
        // Tab visibility is now final, so any caller waiting in runWhenConfigReady is released.
        runConfigReadyCallback()
    }

    private fun buildTabs(topic: String) {
        val currentSuperView = superview
        // Runs only when the bar has a parent and no tab views yet; a second topic delivery while
        // tabs are present leaves them as they are.
        if (currentSuperView != null && subviews.size <= 0) {
            // Forgets any racing tab from before, so that desiredVisible for the casino below
            // depends only on this build's order.
            racingTab = null

            // Looks up the tab topic's stem tree, and each child becomes one candidate tab.
            val tabBar = GlobalState.lazyHandlerOne.findStem(topic)
            if (tabBar == null) {
                GlobalState.logger.log(
                    "Unable to get stem from tree lookup for the tab bar on topic $topic",
                    LogLevel.ERROR,
                    mapOf("Topic" to topic)
                )
                // With no stem nothing is built, and neither selection nor the hint runs.
                return
            }

            val addedViews = mutableListOf<BaseTabItem<TabBarModule>>()
            // The search tab is hidden only once the casino is enabled and its configuration loaded.
            val showSearch = !(GlobalState.user.gaming && configLoaded)
            // Sports tabs built from here on start with the search icon when the search tab is
            // hidden.
            searchTabEnabled = !showSearch
            // Order matters here: a racing child that comes before the casino child hides the
            // casino, because racingTab is already set when the casino case runs.
            for(child in tabBar.getChildren()) {
                // The style attribute picks the tab class, and the label is passed on only to the
                // casino tab.
                val sportsTabType = child.stemData
                val tabCode = sportsTabType.getString(ComponentRegistry.styleKey)
                val label = child.stemData.getString(ComponentRegistry.labelKey)
                val tab: BaseTabItem<TabBarModule>? =
                    createTabItem(tabCode, context, label)
                if (tab != null) {
                    when (tab.tabType) {
                        NavigationTab.SPORTS -> {
                            sportsTab = tab
                            if (!showSearch) {
                                applySearchIcon()
                            }
                            // Makes this sports tab the pending anchor that the tour hint at the
                            // end of the build points to.
                            HintManager.setPendingAnchor(tab)
                        }
                        NavigationTab.VIRTUALS -> {
                            virtualsTab = tab
                        }
                        NavigationTab.RACING -> {
                            if (!isRacingEnabled()) {
                                // A racing tab for a region that is not enabled is dropped before
                                // it is wired up or added.
                                continue
                            }
                            racingTab = tab
                            // A racing tab also moves the search icon onto the sports tab, but
                            // only if the sports tab was built earlier in this loop.
                            applySearchIcon()
                        }
                        NavigationTab.SEARCH -> {
                            searchTab = tab
                            // Hidden tabs are also left out of the layout, and later filtering
                            // means they are never added as children.
                            tab.visible = showSearch
                            tab.includeInLayout = showSearch
                        }
                        NavigationTab.CASINO, NavigationTab.POKER -> {
                            casinoTab = tab
                            // The casino tab is only shown while there is no racing tab.
                            val desiredVisible = racingTab == null

                            if (configLoaded) {
                                tab.visible = desiredVisible
                                tab.includeInLayout = desiredVisible
                                // The configuration is already known, so readiness is signalled
                                // straight away without a fetch.
                                runConfigReadyCallback()
                            } else if (GlobalState.user.gaming && desiredVisible) {
                                // The tab is built before the configuration has loaded, so a fetch
                                // is started here, and its success applies updateTabVisibility,
                                // which also signals readiness.
                                configJob = scope.launch {
                                    when (val result = fetchGamingConfiguration()) {
                                        is ConfigResult.Success -> {
                                            if (result.value != null) {
                                                // A success with a null value changes nothing and
                                                // does not signal readiness.
                                                updateTabVisibility()
                                            }
                                        }
                                        is ConfigResult.Error -> {
                                            GlobalState.logger.log(
                                                "GamingConfiguration fetch error in TabBarModule (casino tab setup)",
                                                LogLevel.ERROR,
                                                mapOf("Error" to result.message)
                                            )
                                        }
                                    }
                                }
                            } else {
                                // Covers users who are not gaming users and casino tabs hidden by
                                // racing: readiness is signalled without waiting on any fetch.
                                runConfigReadyCallback()
                            }
                        }
                        NavigationTab.OFFERS -> {
                            offersTab = tab
                        }
                        else -> {}
                    }
                    // Tabs hold only a weak reference back to the bar, and they report taps and
                    // holds through the delegate interfaces.
                    tab.delegate = WeakReference(this)
                    // The stem is kept on the tab so that handleTabAction can read the tab's label
                    // for analytics.
                    tab.stem = child
                    addedViews.add(tab)

                    val selectedItemImageName = selectedTabItem?.imageName
                    val tabItemImageName = tab.imageName
                    // Carries the selection over a rebuild by matching image names, because the
                    // tab objects themselves are new.
                    if (selectedItemImageName == tabItemImageName) {
                        setSelectedItem(tab)
                        tab.select()
                    }
                    if(pendingCasinoSelection) {
                        // Posted so it runs on the main queue after this build has added its tabs.
                        // The flag is cleared before posting, so only one selection is posted.
                        pendingCasinoSelection = false
                        // Posted through the main looper rather than run inline, so
                        // selectCasinoTab finds the casino tab among the subviews.
                        Handler(Looper.getMainLooper()).post {
                            selectCasinoTab()
                        }
                    }
                } else {
                    // Unknown or missing style codes produce no tab and are logged with the style
                    // value, or an empty string when there is none.
                    GlobalState.logger.log(
                        "SY code sent from tab bar API doesn't map in tabBarLookup",
                        LogLevel.ERROR,
                        mapOf("Style" to (child.stemData.getString(ComponentRegistry.styleKey) ?: ""))
                    )
                }
            }

            // An offers tab takes the search tab's place.
            if (offersTab != null) {
                // Hides search whenever an offers tab exists, whatever showSearch was.
                searchTab?.visible = false
                searchTab?.includeInLayout = false
                applySearchIcon()
            }

            // Only visible tabs share the bar's width.
            val visibleTabs = addedViews.filter { it.visible }
            // For example, 4 visible tabs get 1/4 = 0.25 each, and 6 get 1/6 ≈ 0.167, which is
            // raised to the 0.2 minimum; with no visible tabs the divisor falls back to 1 so that
            // nothing is divided by zero.
            val inactiveCount = if (visibleTabs.isNotEmpty()) visibleTabs.size else 1
            val percentSize = 1f / inactiveCount
            val minPercentSize = 0.2f
            val width = max(percentSize, minPercentSize)

            // Only visible tabs become children, so a tab that starts hidden cannot be shown later
            // through its visibility flag alone.
            for(tab in visibleTabs) {
                tab.percentWidth = width
                addChild(tab)
            }

            // Applies any pending option, HOME on first build, now that the tabs are children.
            selectTabForOption()
            // The tour hint points at the sports tab (the pending anchor) until it has been shown once.
            if (UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled) HintManager.showHint(context)
        }
    }

    /**
     * Gives the sports tab the search icon for the current theme while it still shows
     * its sports icon. Not applied in the US build.
     */
    private fun applySearchIcon() {
        // No sports tab means there is nothing to change.
        val sports = sportsTab ?: return

        // After the swap the image name no longer contains "Sports", so repeated calls from the
        // build and the visibility update leave the tab as it is.
        if (!sports.imageName.contains("Sports")) return

        if ("row".lowercase(Locale.ROOT) == "us") return

        val theme =
            if (UiState.darkMode) {
                "tabbarmodule/Search/Search.png"
            } else {
                "tabbarmodule/Search/Search-Light.png"
            }
        // The icon is chosen by the dark mode at the moment of the call.
        sports.imageName = theme

        // Reloads the tab's image so that the new name takes effect.
        sports.resetImage()
    }

    override fun onPageSelected(pageData: String, flags: Int?) { }

    /**
     * Unknown and null styles return null, which buildTabs logs and skips.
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
        // A tab without a type cannot be navigated to.
        val destinationTab = to.tabType ?: return
        val destination = AppNavigationManager.instance
            .getClassificationFor(destinationTab)

        val navigation = Navigation(
            tab = destinationTab,
            classificationId = destination
        )

        // Only a navigation that succeeds changes the selection, and the result arrives through
        // the callback.
        AppNavigationManager.instance.requestNavigation(context, navigation) { navigated ->
            if (navigated) {
                setSelectedItem(to)
                // Uses the stem label as both the text and the name of the analytics event, or an
                // empty string when the tab has no stem or label.
                val label = to.stem?.stemData?.getString(ComponentRegistry.labelKey) ?: ""
                val bundle = Bundle().apply {
                    putString("cta_text", label)
                    putString("cta_name", label)
                    putString("cta_type", "tab bar")
                }
                AppEventLogger.instance.logEvent("cta_click", bundle)
                ActionEvents.record(action)
                // After a hold the delegates were already told through onTabSelected, so only
                // navigation that follows no hold notifies them.
                if (!holdActive) {
                    notifyDelegatesOfSelection()
                }
                // Cleared after every successful navigation, so a hold suppresses at most one
                // notification.
                holdActive = false
            } else {
                // On refusal the previously selected tab is selected again, so the highlight stays
                // on the current destination.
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

    override fun onItemSelected(selectedItem: SearchTabItem) {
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
        // Searches the current subviews, so a tab that was hidden at build time or dropped is
        // reported as missing.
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

        // Routes through the same handlers that taps use, so programmatic switches also navigate,
        // log analytics and notify delegates.
        when (selectedTabItem) {
            is HomeTabBarItem -> onHomeTabSelected(selectedTabItem)
            is RacingTabBarItem -> onRacingSelected(selectedTabItem)
            is SportsTabItem -> onSportsItemSelected(selectedTabItem)
            is InPlayTabBarItem -> onInPlayTabSelected(selectedTabItem)
            is SearchTabItem -> onItemSelected(selectedTabItem)
            is MyBetsTabBarItem -> onMyBetsSelected(selectedTabItem)
            is CasinoTabBarItem -> onCasinoSelected(selectedTabItem)
            is OffersTabBarItem -> onOffersSelected(selectedTabItem)
            is VirtualsTabItem -> onVirtualsItemSelected(selectedTabItem)
        }
    }

    override fun onContentChanged(to: NavigationTab) {}

    override fun onTabChanged(to: NavigationTab) {
        // Navigation manager tab changes are mirrored by running the same selection path as a tap.
        selectTab(to)
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Racing no longer available: drop the racing tab. Racing available: rebuild the tabs.
        if (!isRacingEnabled() && racingTab != null) {
            // Region change that disables racing: only the racing tab view is removed.
            clearRacingTab()
        } else if (isRacingEnabled()) {
            // Iterates a copy so the subview list can change during the layout pass.
            subviews.toMutableList().forEach {
                it.onLayoutPass()
            }

            // Subscribes again with the current racing region id, and buildTabs adds tabs only
            // when the bar has none.
            GlobalState.messageHandler.subscribe(
                "#TB#",
                url = "/apptabbarapi/v2/getdata?a=1&rrid=${GlobalState.user.racingRegionId}&"
            ) { topic -> buildTabs(topic) }
        }

        // Sports restrictions are handled once: the casino tab is selected when the
        // restricted value contains the configured region code.
        GlobalState.session?.let { gs ->
            gs.valueFor(ConfigKey.SportsRestricted)?.let {
                // The flag lives in the companion, so it is shared by all bars in the process and
                // this handling runs once unless setSportsRestrictionHandled resets it.
                if (!sportsRestrictedHandled) {
                    sportsRestrictedHandled = true
                    // Restricted when the session value contains the user's secondary brand value.
                    if (it.contains(GlobalState.user.secondaryBrand)) {
                        if (casinoTab == null) {
                            // No casino tab yet: the selection is deferred to the next build that
                            // adds a tab, and the listener is removed because the restriction is
                            // now handled.
                            pendingCasinoSelection = true
                            GlobalState.session?.removeListener(ConfigKey.SportsRestricted, this)
                            return
                        }
                        selectCasinoTab()
                    }
                    // Removed in every handled case, whether or not the casino was selected.
                    GlobalState.session?.removeListener(ConfigKey.SportsRestricted, this)
                }
            }
        }
    }

    fun subscribe() {
        // Cancel a configuration fetch still running from a previous subscription.
        configJob?.cancel()

        // Both flags are reset so that a resubscription waits for a fresh configuration before the
        // tabs treat it as loaded or ready.
        configLoaded = false
        configReady = false

        if (GlobalState.user.gaming) {
            configJob = scope.launch {
                when (val result = fetchGamingConfiguration()) {
                    is ConfigResult.Success -> {
                        if(result.value != null){
                            // This only records the result, and it affects tab visibility only in
                            // builds that start after it is set.
                            configLoaded = true
                        }
                    }
                    is ConfigResult.Error -> {
                        GlobalState.logger.log(
                            "GamingConfiguration fetch error in TabBarModule",
                            LogLevel.ERROR,
                            mapOf("Error" to result.message)
                        )
                    }
                }
            }
        }

        // The topic callback may run before or after the fetch above completes, and buildTabs
        // covers both orders through configLoaded.
        GlobalState.messageHandler.subscribe(
            "#TB#",
            url = "/apptabbarapi/v2/getdata?a=1&rrid=${GlobalState.user.racingRegionId}&"
        ) { t -> buildTabs(t) }
    }

    override fun onOffersHeld() {
        // Set before the delegates run, so a navigation they trigger does not notify them again.
        holdActive = true
        // Holds call the delegates synchronously, unlike the posted notification after a
        // successful tap.
        getDelegates().forEach { it.onTabSelected(NavigationTab.OFFERS) }
        ActionEvents.record(UserEvent.OffersHold)
    }

    override fun onRacingHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.RACING) }
        ActionEvents.record(UserEvent.RacingHold)
    }

    override fun onMyBetsHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.MYBETS) }
        ActionEvents.record(UserEvent.MyBetsHold)
    }

    override fun onInPlayHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.INPLAY) }
        ActionEvents.record(UserEvent.InPlayHold)
    }

    override fun onSelectionReset() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.SEARCH) }
        ActionEvents.record(UserEvent.SearchHold)
    }

    override fun onVirtualsTabPressed() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.VIRTUALS) }
        ActionEvents.record(UserEvent.VirtualSportsHold)
    }

    override fun onSportsTabPressed() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.SPORTS) }
        ActionEvents.record(UserEvent.SportsHold)
    }

    override fun onCasinoHeld() {
        holdActive = true
        getDelegates().forEach { it.onTabSelected(NavigationTab.CASINO) }
        ActionEvents.record(UserEvent.CasinoHold)
    }

    /**
     * Passes the user's current country, platform, state, login and language values together with
     * the fixed "ROW" string, and returns the repository's success or error result.
     */
    private suspend fun fetchGamingConfiguration() =
        gamingConfigurationRepository.fetchSettings(
            GlobalState.user.countryId,
            GlobalState.user.platformId,
            "ROW",
            GlobalState.user.countryStateId,
            GlobalState.user.isLoggedIn,
            GlobalState.user.languageId
        )

    fun getSelectedOption(): NavigationTab? = selectedOption

    /**
     * Selecting the tab that is already selected does nothing; null deselects the current tab and
     * leaves nothing selected.
     */
    private fun setSelectedItem(value: BaseTabItem<TabBarModule>?) {
        if (selectedTabItem == value) return
        selectedTabItem?.deselect()
        selectedTabItem = value
        value?.select()
    }

    /**
     * A repeated value is ignored, and null only clears the pending request.
     */
    fun setSelectedOption(value: NavigationTab?) {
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

        /** True while the search tab is hidden, so that the sports tab shows the search icon. */
        var searchTabEnabled = false

        fun isSportsRestrictionHandled(): Boolean { return sportsRestrictedHandled }

        fun setSportsRestrictionHandled(handled: Boolean) { sportsRestrictedHandled = handled }

        /** Whether the session's race regions include this region or all regions ("*"). */
        fun isRacingEnabled(): Boolean {
            // False when there is no session or no race region value; otherwise true when the
            // value contains the user's region id or "*".
            return GlobalState.session?.valueFor(ConfigKey.RaceRegionID)?.let {
                it.contains(GlobalState.user.racingRegionId) || it.contains("*")
            } ?: false
        }
    }
}

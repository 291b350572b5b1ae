package com.calbeza.mainmodule

import android.content.Context
import android.content.Intent
import app.back.BackDelegate
import app.back.BackDelegateRegistry
import app.cardconfig.ConfigCallback
import app.cardconfig.LifecycleListener
import app.cardstack.RefreshDelegate
import app.loadingbar.LoadingBarPresentationContext
import appstate.AppStateListener
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPage
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.gen6.data.DataLocator
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.reload.ReloadManager
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.membersmenumodule.MembersMenuTopic
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.tabbarmodule.TabChangeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sync.SyncManager

class MainModule(context: Context) : InjectableComponentView(context), ConnectivityListener2, NativeUpdateListener, SportsConfigListener, NavigationDelegate, PageCallback, PopupDismissListener, ModuleStateListener, UserPropertyListener, AppStateListener, TabChangeListener, PageCallbacks, IntentListener, LoginStateListener, TabHeightListener, BackDelegate, StartupCallbacks, ConfigCallback, PopupFactory, CasinoNavigationListener, LoadingBarPresentationContext, MyBetsTabDelegate, LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost, MainModuleHost, StemUpdateHandler, ConnectivityListener, SlideStateHolder, PageDataListener, ReadyListener, PromosPageDelegate {
    private var currentContent: CardStack? = null

    private val coroutineScope: CoroutineScope

    data class GameCardContainer(val card: CardPage, val content: CardStack)

    class ContextContainer(context: Context) : BaseMainContentView(context)

    open class BaseMainContentView(context: Context) : TouchableView(context) {

        /**
         * The view starts hidden and takes up no layout space until it is explicitly shown.
         */
        override fun onFirstAttach() {
            includeInLayout = false
            visible = false
        }

        override var height: Float
            get() = super.height
            set(value) {
                // An unchanged height returns early so the child refresh and relayout below do not
                // run for nothing.
                if (super.height == value)
                    return

                super.height = value

                // Height changed, so refresh the child components and their layouts
                for (child in subviews) {
                    (child as? ComponentView)?.requestChildUpdate()

                    // Only the children of direct subviews are relaid out; deeper descendants are
                    // left to their own parents.
                    for (subview in child.children)
                        (subview as? LayoutView)?.requestLayoutIfNeeded()
                }
            }

        /**
         * Both handlers default to empty lambdas rather than null.
         */
        override var tapHandler: ((Tap) -> Unit)? = { }
        override var touchesBegan: () -> Unit = { }
    }

    override fun appReloadCoordinatorClearCache() {
        // The clear runs in coroutineScope, so this returns before the cache has been cleared.
        coroutineScope.launch {
            gamingConfigurationRepository.clearCache()
        }
    }

    override fun onTabSelected(selectedTab: NavigationTab, fromBackButton: Boolean) {
        // Captured before forwardToBb runs, since the branches below compare against the content
        // shown before this change.
        val previousContent = currentContent
        // Record the tab being left unless this change comes from the back button
        if (!fromBackButton) {
            // Must run before selectTab below, because currentTab still names the tab being left
            // at this point.
            when (AppNavigationManager.instance.currentTab) {
                NavigationTab.HOME -> BackDelegateRegistry.push(homeTab)
                NavigationTab.SPORTS -> BackDelegateRegistry.push(sportsTab)
                NavigationTab.INPLAY -> BackDelegateRegistry.push(inPlayTab)
                NavigationTab.MYBETS -> BackDelegateRegistry.push(myBetsTab)
                NavigationTab.SEARCH -> BackDelegateRegistry.push(searchTab)
                NavigationTab.CASINO, NavigationTab.POKER -> BackDelegateRegistry.push(casinoWebsiteViewTab)
                NavigationTab.RACING -> BackDelegateRegistry.push(racingTab)
                // VIRTUALS has no tab of its own here and shares sportsTab, both for back history
                // and for display below.
                NavigationTab.VIRTUALS -> BackDelegateRegistry.push(sportsTab)
                NavigationTab.OFFERS -> BackDelegateRegistry.push(offersTab)
            }
        }
        AppNavigationManager.selectTab(selectedTab)
        // The exit is reported only when moving from CASINO to a different tab, so reselecting
        // CASINO does not count as leaving it.
        if (AppNavigationManager.instance.previousTab == NavigationTab.CASINO && selectedTab != NavigationTab.CASINO) {
            ActivityLimitManager.instance.casinoTabExited()
        }
        when (selectedTab) {
            NavigationTab.HOME -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, homeTab)
                BackDelegateRegistry.setCurrent(homeTab)
                // Only a return from the casino view refreshes the home content; currentContent is
                // already the new tab's content by now.
                if (previousContent == casinoWebsiteViewTab) {
                    currentContent?.refreshContent()
                }
            }
            NavigationTab.SPORTS -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, sportsTab)
                BackDelegateRegistry.setCurrent(sportsTab)
            }
            NavigationTab.INPLAY -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, inPlayTab)
                BackDelegateRegistry.setCurrent(inPlayTab)
            }
            NavigationTab.MYBETS -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, myBetsTab)
                BackDelegateRegistry.setCurrent(myBetsTab)
            }
            NavigationTab.SEARCH -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, searchTab)
                BackDelegateRegistry.setCurrent(searchTab)
            }
            NavigationTab.CASINO, NavigationTab.POKER -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, casinoWebsiteViewTab)
                ActivityLimitManager.instance.casinoTabEntered()
                BackDelegateRegistry.setCurrent(casinoWebsiteViewTab)
            }
            NavigationTab.RACING -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, racingTab)
                BackDelegateRegistry.setCurrent(racingTab)
            }
            NavigationTab.VIRTUALS -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, sportsTab)
                BackDelegateRegistry.setCurrent(sportsTab)
            }
            NavigationTab.OFFERS -> {
                forwardToBb(fromBackButton, this, selectedTab, previousContent, offersTab)
                offersTab.refreshContent()
                BackDelegateRegistry.setCurrent(offersTab)
            }
        }
        closePromosPageIfOpen()
        // Read again after the switch; when there is no content, the screenshot and reload steps
        // are skipped.
        val content = currentContent
        if (content != null) {
            ReloadScreenshotCapturer.instance.setTabContent(selectedTab, content)
            ReloadManager.instance.tabChanged()
        }
    }

    override fun onSyncRequested() {
        SyncManager.instance.sync()
    }

    // Nothing to do here
    override fun onLoadingComplete() {}

    override fun intentReceived(intent: Intent) {
        // The received intent itself is not read; the action comes from any shortcut pending on
        // MainActivity, and null means there is nothing to handle.
        val action = MainActivity.takePendingShortcut()
        if (action != null) {
            handleAppShortcut(action)
        }
    }

    override fun oddsFormatChanged(user: User, newValue: OddsFormat) {
        // Each web view gets the format's numeric id, e.g. a numericValue of 2 evaluates
        // "Locator.user.setOddsTypeId(2)".
        homeTab.webView.evaluateScript("Locator.user.setOddsTypeId(${newValue.numericValue})")
        sportsTab.webView.evaluateScript("Locator.user.setOddsTypeId(${newValue.numericValue})")
        inPlayTab.webView.evaluateScript("Locator.user.setOddsTypeId(${newValue.numericValue})")
        myBetsTab.webView.evaluateScript("Locator.user.setOddsTypeId(${newValue.numericValue})")
        searchTab.webView.evaluateScript("Locator.user.setOddsTypeId(${newValue.numericValue})")

        // The current DataLocator web view is updated only when both the locator and its web view
        // exist.
        DataLocator.current?.webView?.evaluateScript("Locator.user.setOddsTypeId(${newValue.numericValue})")
    }

    override fun reset() {
        setPromosPageVisible(true)
    }

    override fun createPopup(path: String, popupAcceptedCallback: () -> Unit): AnimatedVisibility {
        return MembersWebPopup(context).apply {
            // The accept callback is set before url, so it is in place before the page is loaded.
            this.popupAcceptedCallback = popupAcceptedCallback
            url = path
        }
    }

    override fun userValueChanged(user: User, newValue: String) {
        // newValue is not used; any change reloads the members menu and header topics.
        reload(listOf(MembersMenuTopic.TOPIC.topicValue, MembersMenuTopic.HEADER.topicValue))
        // A new OpenAccountView2 replaces the active one so it is built against the changed user
        // value.
        OpenAccountView2.setActiveInstance(OpenAccountView2(context))
    }
}

package com.calbeza.mainmodule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.calbeza.brazemodule.BrazeManager
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.OffersCard
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.cardstack.WebViewCard
import com.calbeza.editbetsmodule.EditBetsController
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.DataUpdateListener
import com.calbeza.gen6.data.EditBetsOrigin
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.net.monitoring.ConnectivityState
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.net.monitoring.NetworkStateObserver
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.AppWebView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbackNames
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.reload.ReloadManager
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.optimovemodule.OptimoveModule
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.IntentListener
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.tabbarmodule.TabChangeListener
import app.cardconfig.ConfigCallback
import config.ConfigManager
import app.cardconfig.LifecycleListener
import app.back.BackDelegate
import com.calbeza.footermodule.FooterContextTabFactory
import app.loadingbar.LoadingBarPresentationContext
import logging.EntryType as LogCategory
import logging.LogLevel
import modules.ModuleDelegate
import reasons.ReloadReason
import app.cardstack.RefreshDelegate
import config2.RemoteConfig
import tracking.WebViewTracker
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class MainModule(context: Context) : InjectableComponentView(context), NetworkStateObserver, NativeUpdateListener, SportsConfigListener, NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener, DataUpdateListener, ModuleDelegate, TabChangeListener, SearchViewDelegate, IntentListener, LoginStateListener, TabHeightListener, BackDelegate, StartupCallbacks, ConfigCallback, PopupFactory, CasinoNavigationListener, LoadingBarPresentationContext, MyBetsTabDelegate, LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost, ErrorView, StemUpdateHandler, ConnectivityListener2, SlideStateHolder, PaginationView, ReadyListener, PromosPageDelegate {

    private val myBetsTab: MyBetsTab by lazy { MyBetsTab(context) }
    private val versionChecker: VersionChecker by lazy { VersionChecker(context, this) }
    /**
     * The navigation listener is registered once, when the casino tab is first created.
     */
    private val casinoTab: CasinoTab by lazy { CasinoTab(context).also { it.setNavigationListener(this) } }

    private var promosPage: PromosPageHelper? = null
    private var isLoadingVisible = false

    private var currentContent: CardStack? = null

    private var logLevelFlag: String? = null

    private var inOffice = false
    private var activeGameCard: GameCardHolder? = null
    lateinit var remoteConfig: RemoteConfig

    private var bottomInset = 0f

    private var onDismiss: (() -> Unit)? = null
    private var offersHeaders: OffersHeaders? = null
    private var navigationItems = arrayListOf<NavigationTab>()

    class ContextContainer(context: Context) : BaseMainContentView(context)

    private fun trackBrazeScreen(webview: AppWebView, webviewName: String) {
        BrazeManager.trackScreen(webview, webviewName)
    }

    /**
     * The log level is reapplied only when the value actually changes.
     */
    private fun setInOffice(value: Boolean) {
        if (value != inOffice) {
            inOffice = value
            applyLogLevel()
        }
    }

    private fun setLogLevelFlag(value: String?) {
        if (logLevelFlag == value) return
        logLevelFlag = value
        applyLogLevel()
    }

    /**
     * A disconnected device never reloads; it only logs a warning. Every reload made here carries
     * the user-status-change reason.
     */
    private fun reload(ignoredUnsubscribeTopics: List<String> = emptyList()) {
        if (NetworkMonitor.getConnectionState() == ConnectivityState.disconnected) {
            GlobalState.logger.log("Prevented reload, not connected to internet", LogLevel.WARN, category = LogCategory.MODULE_LOAD_ENTRY)
            return
        }

        // Topics listed in ignoredUnsubscribeTopics are passed on to the reload manager; the
        // default passes none.
        ReloadManager.instance.reload(ReloadReason.USER_STATUS_CHANGE, ignoredUnsubscribeTopics)
    }

    private fun handleAccountPage(pageData: String) {
        // A logged-in user has no use for account opening, so its view is dismissed instead of
        // loading the page.
        if (GlobalState.user.isLoggedIn())
            OpenAccountView2.current?.dismiss()
        else
            openWebCard(pageData)
    }

    private fun handleAppShortcut(action: ShortcutType) {
        // The shortcut is logged under its enum name, for example "IN_PLAY".
        AppEventLogger.getInstance().logEvent("app_shortcut_launched", Bundle().apply { putString("app_shortcut", action.name) })

        val tab = when (action) {
            ShortcutType.SPORTS -> NavigationTab.SPORTS
            ShortcutType.IN_PLAY -> NavigationTab.INPLAY
            ShortcutType.MY_BETS -> NavigationTab.MYBETS
            ShortcutType.SEARCH -> NavigationTab.SEARCH
        }

        switchTab(tab, "")
    }

    /**
     * Percent-encoding is decoded first, so '+' also becomes a space. java.net.URL then rejects
     * strings that are not absolute URLs, which are only logged.
     */
    private fun openExternalUrl(pageData: String) {
        try {
            val uri = Uri.parse(URL(URLDecoder.decode(pageData, StandardCharsets.UTF_8.name())).toString())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(null)
            val activities = App.appContext?.packageManager?.queryIntentActivities(intent, 0)
            val ownPackage = App.appContext?.packageName
            // Only offer activities from other apps, never this one
            val browsers = activities?.filter { it.activityInfo.packageName != ownPackage }
            // When no other app can handle the URI, nothing is opened and nothing is logged.
            // Otherwise the chooser is limited to the first matching package.
            if (!browsers.isNullOrEmpty()) {
                val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                browserIntent.setPackage(browsers[0].activityInfo.packageName)
                context.startActivity(Intent.createChooser(browserIntent, "Open with browser"))
            }
        } catch (e: MalformedURLException) {
            GlobalState.logger.log(
                "Unable to launch external URL within the app",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: ""), "Page data" to pageData)
            )
        }
    }

    private fun openWebCard(pageData: String) {
        val content = currentContent ?: return
        val card = WebViewCard(context)
        // The promos page is hidden before the web card is shown over the current content.
        setPromosPageVisible(false)
        card.show(context, content, pageData)
    }

    private fun refreshConfig() {
        ConfigManager.instance.refresh()
    }

    private fun openCardScript(pageData: String) {
        // JSONObject.quote turns pageData into a quoted, escaped JavaScript string literal, so
        // quotes in it cannot end the script argument.
        currentContent?.apply { webView.runScript("${NativeCallbackNames.nameOf(NativeAppCallback.OpenCard)}(${JSONObject.quote(pageData)})") }
    }

    private fun showHomeTab() {
        setContent(homeTab)
        currentContent?.apply {
            ReloadManager.instance.setTabContent(NavigationTab.HOME, this)
        }
        recordTapNavigation(NavigationTab.HOME)
        FooterContextTabFactory.setContextTab(homeTab)
        currentContent?.apply {
            ReloadManager.instance.setTabContent(NavigationTab.HOME, this)
            trackBrazeScreen(homeTab.webView, homeTab.contentName)
            trackOptimoveScreen(homeTab.webView, homeTab.contentName)
        }
    }

    private fun dialPhone(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        context.startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:$phoneNumber") })
    }

    private fun trackOptimoveScreen(webview: AppWebView, webviewName: String) {
        OptimoveModule.instance.trackScreen(webview, webviewName)
    }

    private fun openPromosPage(pageData: String) {
        val content = currentContent ?: return

        // With the loading bar hidden, the request becomes an offer card instead of a separate
        // promos page.
        if (!isLoadingVisible) {
            showOfferCard(pageData)
            return
        }

        val url = resolveUrl(pageData)

        val page = PromosPageHelper(context)
        page.setCurrentY(content.y)
        promosPage = page
        page.setPromosPageDelegate(WeakReference(this))
        // Inserting at the tab module's index places the page directly beneath the tab bar, which
        // stays on top.
        addSubviewAt(page, indexOfChild(tabModule))
        page.loadUrl(url)
    }

    private fun showOffersCard(pageData: String) {
        currentContent?.pushCard(OffersCard(context).also { it.offersHeaders = this.offersHeaders; it.url = pageData })
    }

    /**
     * Switching to the content already shown only re-signals page readiness and skips every
     * attach, layout and teardown step below.
     */
    private fun setContent(value: CardStack?) {
        if (currentContent == value) {
            (currentContent as? PageDataListener2)?.onPageReady()
            return
        }

        val oldContent = currentContent
        currentContent = value

        // A null value only clears currentContent. Without a session the new content is recorded
        // but not attached or laid out.
        val content = value ?: return
        val session = GlobalState.session ?: return

        session.setWebView(content.webView)
        session.editBetsModule?.attachWebView(content.webView)

        // FillStyle content, and any content while the casino tab is current, fills the whole
        // height and hides the header. Otherwise it starts at bottomInset and loses that much
        // height.
        val isFullScreen = content is FillStyle
        if (!isFullScreen && AppNavigationManager.instance.currentTab != NavigationTab.CASINO) {
            content.y = bottomInset
            ViewportMetrics.post { content.height = height - bottomInset }
            headerContainer.visible = true
        } else {
            content.y = 0f
            ViewportMetrics.post { content.height = height }
            headerContainer.visible = false
        }

        // Only non-FillStyle content with no active game card and an unlocked orientation always
        // transitions. Otherwise landscape removes the tab module and portrait transitions.
        ViewportMetrics.addObserver(this, "orientationForcedChanged") { size ->
            if (content !is FillStyle && activeGameCard == null && !isOrientationLocked()) {
                transitionContent(oldContent, content, size)
            } else if (size.width > size.height) {
                tabModule.removeFromParent()
            } else {
                transitionContent(oldContent, content, size)
            }
        }

        content.includeInLayout = false
        content.setPercentWidth(ScreenMetrics.fullWidth)
        content.visible = true
        if (isFullScreen) {
            (content as FillStyle).prepareForDisplay()
        }

        // Index 0 puts the new content beneath every other subview, including the header and
        // jalvedor.
        addSubviewAt(content, 0)
        content.validateNow()

        content.postLayout = { updateLayout(); postLayout = null }

        WebViewTracker.setActiveWebView(content.webView)

        content.webView.suspended = false

        // Edit bets are moved off the old web view and its jalvedor is hidden before the old
        // content is suspended in the queued step.
        oldContent?.apply {
            session.editBetsModule?.detachWebView(oldContent.webView)
            oldContent.webView.runScript("${NativeCallbackNames.nameOf(NativeAppCallback.EdotJalvedorHide)}()")
        }

        // Retire the previous content once the new one is in place
        GlobalState.uiQueue.enqueue {
            if (oldContent != null) {
                oldContent.webView.suspended = true
                oldContent.removeFromParent()
                oldContent.postLayout = null
                session.editBetsModule?.dismiss(EditBetsOrigin.Card)
            }
            // This runs even when there was no previous content, so the game card is told it is
            // hidden on every content switch.
            activeGameCard?.card?.onHidden()
            WebViewTracker.setActiveContent(content)
            content.webView.onBecameVisible()
        }
    }

    private fun setupStuv(stem: TopicStem) {
        // Only the exact attribute value "1" enables the call to action. A missing or any other
        // value resets it.
        val enabled = stem.data.attribute(ComponentRegistry.stuvKey) == "1"

        if (enabled) {
            CallToActionManager.instance.setStem(stem)
            homeTab.setMembersDelegate(headerContainer)
            CallToActionManager.instance.setEnabled(true)
            // The call to action is not shown again if it is already on screen.
            if (!CallToActionManager.instance.isShowing())
                headerContainer.showCallToAction()
        } else {
            CallToActionManager.instance.reset()
            headerContainer.hideCallToAction()
        }
    }

    private fun navigateToTab(tab: NavigationTab, pageData: String) {
        currentContent?.apply { ReloadManager.instance.setTabContent(tab, this) }

        homeTab.clearSelection()

        // Empty pageData loads nothing. A page whose URL already contains pageData is not
        // reloaded. onDismiss is cleared on every path.
        if (pageData.isNotEmpty()) {
            if (currentContent?.webView?.url?.contains(pageData) == true) {
                onDismiss = null
                return
            }

            (currentContent as? PageDataListener2)?.loadPageData(pageData)
        }

        onDismiss = null
    }

    private fun registerListeners() {
        GlobalState.dataManager.sportsConfig.addDelegate(this)
        SessionManager.instance.addDelegate(this)
        AppNavigationManager.addListener(this)

        // The jalvedor is published globally and linked to this module before it gets its edit-bets
        // controller and joins the view tree.
        GlobalState.setJalvedor(jalveDor)
        jalveDor.mainModule = this

        jalveDor.editBetsModule = EditBetsController()
        jalveDor.editBetsModule?.setDelegate(this)
        addSubview(jalveDor)

        // Tabs hold this module only weakly, so they do not keep it alive.
        homeTab.setDelegate(WeakReference(this))
        sportsTab.setDelegate(WeakReference(this))
        inPlayTab.setDelegate(WeakReference(this))
        myBetsTab.setDelegate(WeakReference(this))
        racingTab.setDelegate(WeakReference(this))

        WebViewCard.setDelegate(WeakReference(this))

        GlobalState.user.addListener(this)

        // Home is made the current content before its content starts loading.
        showHomeTab()

        homeTab.loadContent()
    }

    private fun showTabIfAllowed() {
        // casinoTab is lazy, so the casino tab is only created if preloading is allowed and the
        // preload calls the closure.
        if (!shouldPreloadCasinoContent()) return
        tabModule.preloadCasino { casinoTab }
    }

    private fun recordTapNavigation(tapNavigatedTo: NavigationTab) {
        // Repeated taps on the same tab are recorded once. Adding SPORTS to [HOME, SPORTS] leaves
        // it unchanged, while adding HOME gives [HOME, SPORTS, HOME].
        if (navigationItems.isEmpty() || navigationItems.last() != tapNavigatedTo) navigationItems.add(tapNavigatedTo)
    }
}

package com.calbeza.mainmodule

import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebStorage
import androidx.core.view.children
import appreload.ReloadTrigger
import appsession.AppSessionListener
import app.back.BackDelegate
import app.cardconfig.CardConfigLoader
import app.cardconfig.ConfigCallback
import app.cardconfig.LifecycleListener
import app.cardstack.RefreshDelegate
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.applicationpreferences.PreferencesEventHub
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserListener
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.afterDelay
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.reload.ReloadError
import com.calbeza.mainmodule.reload.ReloadScreenshotCapturer
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.membersmenumodule.MembersMenuTopic
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.startupmodule.DeprecatedOsView
import com.calbeza.startupmodule.ForceUpdateScreen
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.startupmodule.StartupPreferences
import com.calbeza.startupmodule.StartupView2
import com.calbeza.tabbarmodule.TabChangeListener
import com.google.gson.reflect.TypeToken
import app.loadingbar.LoadingBarPresentationContext
import app.loadingbar.LoadingBarPresenter
import logging.LogLevel
import config2.RemoteConfig
import java.lang.ref.WeakReference
import java.net.MalformedURLException

public class MainModule : InjectableComponentView(),
    ConnectivityListener2,
    NativeUpdateListener,
    SportsConfigListener,
    NavigationDelegate,
    PageCallback,
    WebViewCallbacks,
    PopupDismissListener,
    UserListener,
    AppSessionListener,
    TabChangeListener,
    PageCallbacks,
    IntentListener,
    LoginStateListener,
    TabHeightListener,
    BackDelegate,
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
    MainModuleHost,
    StemUpdateHandler,
    ConnectivityListener,
    SlideStateHolder,
    PageDataListener,
    ReadyListener,
    PromosPageDelegate {

  class ContextContainer @JvmOverloads constructor(context: Context) : BaseMainContentView(context)

  private var promosPage: PromosPageHelper? = null

  private var startupPopup: StartupView2? = null

  private var currentContent: CardStack? = null

  private var activeGameCard: MainModule.CardTransition? = null

  private var delegate: WeakReference<ConfigurationChangeListener>? = null

  private var delayZoomIn: Boolean = false

  private var isDestroyed: Boolean = false

  private var isReady: Boolean = false

  private var onDismiss: (() -> Unit)? = null

  private lateinit var casinoTabPrimary: ComponentView

  public lateinit var remoteConfig: RemoteConfig

  private fun updateCasinoWebsiteViewTab() {
    // The casino tab is added hidden when first needed. It is refreshed if already attached, and
    // removed and disposed once the tab no longer exists.
    if (tabModule.hasCasinoTab()) {
      if (casinoWebsiteViewTab.superview == null) {
        casinoWebsiteViewTab.visible = false
        addChild(casinoWebsiteViewTab)
      } else {
        casinoWebsiteViewTab.refreshContent()
      }
    } else if (casinoWebsiteViewTab.superview != null) {
      casinoWebsiteViewTab.removeFromParent()
      casinoWebsiteViewTab.dispose()
    }
  }

  private fun createTabContentView(context: Context): TabContentView {
    return TabContentView(context)
  }

  private fun onContentResized(
    oldContent: CardStack?,
    newContent: CardStack?,
    size: ViewportMetrics,
  ) {
    // The tab module is re-added only when it is missing and casinoTabPrimary is present, because
    // the insert position is taken from casinoTabPrimary.
    if (tabModule !in children && casinoTabPrimary in children) {
      try {
        // The insert index is one below casinoTabPrimary's current position, so casinoTabPrimary
        // at index 3 gives index 2. Any exception from the insert is logged here and not rethrown,
        // so resizing carries on.
        addSubviewAt(tabModule, indexOfChild(casinoTabPrimary) - 1)
      } catch (e: Exception) {
        // This records the state of the view tree at the failure point. Every null value is
        // written as "Unknown".
        val errorData = mutableMapOf<String, String>()
        errorData["message"] = e.message ?: "Unknown"
        errorData["stacktrace"] = e.stackTrace.contentToString()
        errorData["cause"] = e.cause?.toString() ?: "Unknown"
        errorData["oldContent"] = oldContent?.contentName ?: "Unknown"
        errorData["newContent"] = newContent?.contentName ?: "Unknown"
        errorData["selectedTab"] = tabModule.selectedOption?.toString() ?: "Unknown"
        errorData["tabModuleInChildren"] = (tabModule in children).toString()
        errorData["popupComponentInChildren"] = (casinoTabPrimary in children).toString()
        errorData["popupComponentIndex"] = if (casinoTabPrimary in children) indexOfChild(casinoTabPrimary).toString() else "Unknown"
        errorData["activeGameCardPresent"] = (activeGameCard != null).toString()
        errorData["children"] = children.joinToString { view -> (view as? CardStack)?.contentName ?: "Unknown" }
        errorData["childrenCount"] = children.toList().size.toString()
        errorData["screenWidth"] = size.width.toString()
        errorData["screenHeight"] = size.height.toString()
        GlobalState.logger.log(
          "Error with re-adding tab module during resizing",
          LogLevel.ERROR,
          errorData
                              )
      }
    }
  }

  private fun clearWebData() {
    CookieStoreManager.getInstance().clear()
    WebStorage.getInstance().deleteAllData()
  }

  private fun closePromosPageIfOpen() {
    if (promosPage?.promosPageOpen == true) {
      promosPage?.dismiss()
    }
  }

  private fun resolveUrl(url: String): String {
    val promosUrl: String = CardConfigLoader.getInstance().getPromosUrl(url)
    // An empty promos URL means there is no mapping, so the given URL is used unchanged.
    if (promosUrl.length > 0) {
      return promosUrl
    } else {
      return url
    }
  }

  override fun clearState() {
    // The reset and the JS callback are skipped while the casino website view is shown.
    // activeGameCard is cleared in every case.
    if (currentContent !is CasinoWebsiteView) {
      MainActivity.resetState()
      GlobalState.jalvedorView?.webView?.invokeJsMethod(NativeAppCallback.BackFromGaming)
    }
    activeGameCard = null
  }

  override fun handleStem(stem: TopicStem) {
    setupStuv(stem)
  }

  override fun onClose() {
    // This runs at most once. delayZoomIn is set below, and isDestroyed is set by
    // onUpdateRequired, so a forced update also blocks this flow.
    if (!(delayZoomIn || isReady || isDestroyed)) {
      // The startup popup is shown only when the geolocation service reports a non-empty page.
      if (GeolocationService.getInstance().getPage() != "") {
        startupPopup = StartupView2(context)
        startupPopup?.setDelegate(WeakReference(this))
        stopServer()
        addChild(startupPopup!!)
      }
      delegate?.get()?.onLayoutRefresh()
      delayZoomIn = true
      // Replays the tab selection that navigateToTab stored while handlerOne was not yet ready.
      onDismiss?.invoke()
      showTabIfAllowed()
      // Posted to the session handler, so the casino prompt runs after the current work finishes.
      GlobalState.sessionHandler().post({ showCasinoPrompt(this) })
      // The JSON is built by hand, and the trusted flag is inserted as a quoted string.
      val appInfoExtras: String =
        "{\"${DiagnosticKey.AppLaunchedVersion.code}\" : \"8.0.44.00-row\" , \"${DiagnosticKey.InstalledFromGooglePlayStore.code}\" : \"${versionChecker.getTrustedFlag()}\" }"
      ActionEvents.track(
        DiagnosticKey.AppInfo,
        appInfoExtras
                  )
    }
  }

  public override fun onPageLoaded(pageData: String) {
    // The prefix match is case-sensitive. Every other page goes to SPORTS.
    if (pageData.startsWith("B158", ignoreCase = false)) {
      navigateToTab(NavigationTab.CASINO, pageData)
    } else {
      navigateToTab(NavigationTab.SPORTS, pageData)
    }
  }

  public override fun onResume() {
  }

  public override fun navigateToTab(tab: NavigationTab, pageData: String) {
    // The content is captured when the request is made, not when the stored action runs.
    val content: CardStack? = currentContent
    // Only the latest request is kept, so a deferred earlier request is replaced.
    onDismiss = {
      selectTabContent(this, tab, pageData, content)
    }
    if (GlobalState.handlerOne().stateHolder.isReady()) {
      onDismiss?.invoke()
    }
  }

  public override fun onBackNavigated() {
    onBackPressed()
  }

  public override fun onPageLoadStarted() {
  }

  override fun onReloadStarted() {
    reload(listOf(
        MembersMenuTopic.TOPIC.getTopicValue(),
        MembersMenuTopic.HEADER.getTopicValue(),
    ))
    stopTimerTask()
  }

  public override fun onPageUpdated(pageData: String) {
    navigateToTab(NavigationTab.INPLAY, pageData)
  }

  public override fun onLocationRequested() {
    GeolocationService.getInstance().refreshLocation(context)
  }

  override fun onUserAuthChanged(user: User, success: Boolean) {
    // This reload runs on every auth change, whether it succeeded or failed.
    reload((listOf("#LIM#")))
    if (!success) {
      CallToActionManager.getInstance().setEnabled(false)
      headerContainer.clearCallToAction()
      PreferencesEventHub.consumeEvent()
    }
    // The activity-limit visibility map is cleared on both success and failure.
    ActivityLimitManager.getInstance().getVisibilityMap().clear()
    promosPage?.resetPage()
    offersTab.loadOffers()
  }

  @Throws(MalformedURLException::class)
  override fun onSessionStarted(user: User) {
    transferCookiesOver(GlobalState.getConfig().getBaseUrl())
    GlobalState.handlerOne().setActive(true)
  }

  public override fun onRefresh() {
    GlobalState.logger.log("AppReloadLoadingBar: Refresh button pressed", LogLevel.ERROR)
    reload()
  }

  override fun onPageRefresh(pageData: String) {
    navigateToTab(NavigationTab.INPLAY, pageData)
  }

  override fun onReset() {
    val handlerOne = GlobalState.handlerOne()
    // The pending flag is cleared before scheduling, so a second reset during the delay does not
    // schedule setupTabModule again.
    if (handlerOne.isPending()) {
      handlerOne.setPending(false)
      afterDelay(0.3F) {
        setupTabModule(this)
      }
    } else {
      CallToActionManager.getInstance().setEnabled(true)
    }
    // Reset on every call, so the last-login dialog can be shown again.
    LastLoginDialog.setShown(false)
  }

  override fun onPageBackground() {
  }

  override fun onUpdateRequired(type: ForceUpdateType) {
    // Set first, so later onClose calls skip the startup flow.
    isDestroyed = true
    delegate?.get()?.onLayoutRefresh()
    when (type) {
      ForceUpdateType.APP -> {
        addChild(ForceUpdateScreen(context))
      }
      ForceUpdateType.OS -> {
        addChild(DeprecatedOsView(context))
      }
    }
    // Both clients are stopped only after the blocking screen has been added.
    GlobalState.primaryClient().stop()
    GlobalState.secondaryClient().stop()
    Haptics.perform(this)
  }

  override fun onReloadEnded(type: ReloadTrigger, result: Pair<Boolean, ReloadError?>) {
    // The first element of the result is the success flag.
    if (result.first) {
      LoadingBarPresenter.getInstance().dismissActiveBar()
      ReloadScreenshotCapturer.getInstance().reset()
      GlobalState.logger.log("AppReloadCoordinator: Reload Complete", LogLevel.INFO)
      // Cached preferences first, then the stored JSON, else a new default instance
      val preferencesKey: String? = StartupPreferences::class.simpleName
      val loadedPreferences: Serializable2
      // simpleName is null only for anonymous or local classes. In that case nothing is read or
      // cached, and a default instance is used.
      if (preferencesKey == null) {
        loadedPreferences = StartupPreferences::class.constructors.first().call()
      } else {
        val cachedPreferences: Serializable2? = UserPreferences.preferencesCache[preferencesKey]
        if (cachedPreferences != null) {
          loadedPreferences = cachedPreferences as StartupPreferences
        } else {
          val sharedPreferences: SharedPreferences? = UserPreferences.sharedPreferences
          val storedJson: String? = sharedPreferences?.getString(preferencesKey, null)
          if (storedJson != null) {
            // If parsing the stored JSON fails, a default instance is used instead.
            loadedPreferences = try {
              JsonUtil.fromJson(storedJson, object : TypeToken<StartupPreferences>() {}.type) as Serializable2
            } catch (e: Exception) {
              StartupPreferences::class.constructors.first().call()
            }
          } else {
            loadedPreferences = StartupPreferences::class.constructors.first().call()
          }
          // Whichever value was loaded, stored or default, is cached, so the stored JSON is not
          // read again on later reloads.
          UserPreferences.preferencesCache[preferencesKey] = loadedPreferences
        }
      }
      val startupPreferences: StartupPreferences = loadedPreferences as StartupPreferences
      // The session is refreshed only for foreground-triggered reloads when handlerOne has not
      // been restored.
      if (type === ReloadTrigger.FOREGROUND && !GlobalState.handlerOne().isRestored()) {
        SessionManager.getInstance().refresh()
      }
      showTabIfAllowed()
    } else {
      val error: ReloadError? = result.second
      when (error) {
        // A cancelled reload returns here: the loading bar is not reset, nothing is logged, and
        // the cards are kept.
        ReloadError.CANCELLED -> {
          return
        }
        else -> {}
      }
      LoadingBarPresenter.getInstance().getActiveBar()?.onReset()
      GlobalState.logger.log(
        "AppReloadCoordinator: Completed with error", LogLevel.ERROR,
        mapOf("Error" to (error?.name ?: ""))
                             )
      // Any other error clears all cards of the current content.
      currentContent?.clearAllCards()
    }
  }

  override fun refreshPage() {
    // Moves back to HOME first, then sets the tab module's selection to match.
    onTabChangedFromBack(NavigationTab.HOME, false)
    tabModule.selectedOption = NavigationTab.HOME
  }
}

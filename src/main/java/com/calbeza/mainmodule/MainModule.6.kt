package com.calbeza.mainmodule

import G6.E_2
import a5.i_2
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.Html
import appsession.AppSessionListener
import app.back.BackDelegate
import backnavigation.BackHandler
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.calltoactionmodule.StemUpdateHandler
import com.calbeza.cardstack.CardPageHost
import com.calbeza.cardstack.CardProgress
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.PopupFactory
import com.calbeza.cardstack.SlideStateHolder
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ConfigType
import com.calbeza.gen6.data.DataCache
import com.calbeza.gen6.data.DataManager
import com.calbeza.gen6.data.SensitiveDataFilter
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserListener
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.net.monitoring.ConnectivityListener
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiScheduler
import com.calbeza.gen6.ui.ViewLayers
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.DisplayHelper
import com.calbeza.gen6.util.FormatCache
import com.calbeza.gen6.util.JsonUtil as JsonHelper
import com.calbeza.gen6.util.KeyValueStore
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.Serializable2 as PreferenceModel
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.loginmodule.LoginManager
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.mainmodule.geolocation.GeolocationHandler
import com.calbeza.mainmodule.promospage.PromosPageDelegate
import com.calbeza.mainmodule.reload.ReloadDelegate
import com.calbeza.mainmodule.tabs.TabHeightListener
import com.calbeza.mainmodule.tabs.mybets.MyBetsTabDelegate
import com.calbeza.membersmenumodule.MembersMenuTopic
import com.calbeza.openaccountmodule.OpenAccountPreferences
import com.calbeza.openaccountmodule.OpenAccountView
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.startupmodule.StartupCallbacks
import com.calbeza.startupmodule.StartupScreen
import com.calbeza.tabbarmodule.TabChangeListener
import com.google.gson.reflect.TypeToken
import app.cardconfig.ConfigCallback
import config.ConfigManager
import app.cardconfig.LifecycleListener
import app.loadingbar.LoadingBarPresentationContext
import logging.EntryType as LogCategory
import logging.LogLevel
import modules.ModuleRegistry
import app.cardstack.RefreshDelegate
import settings.SettingsService
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale

class MainModule(_context: Context?) : InjectableComponentView(_context), ConnectivityListener2, NativeUpdateListener, SportsConfigListener, NavigationDelegate, PageCallback, WebViewCallbacks, PopupDismissListener, UserListener, AppSessionListener, TabChangeListener, PageCallbacks, IntentListener, LoginStateListener, TabHeightListener, BackDelegate, StartupCallbacks, ConfigCallback, PopupFactory, CasinoNavigationListener, LoadingBarPresentationContext, MyBetsTabDelegate, LifecycleListener, CardProgress, ReloadDelegate, RefreshDelegate, CardPageHost, MainModuleHost, StemUpdateHandler, ConnectivityListener, SlideStateHolder, PageDataListener, ReadyListener, PromosPageDelegate {

    var isReady=false

    lateinit var gamingConfigurationRepository: SettingsService

    private var awaitingLocationSettings = false
    private var connectivityHandled = false
    private var isDestroyed = false
    private var delegate: WeakReference<ConfigurationChangeListener>? = null
    private var sessionTimer: CountdownTimer? = null
    private lateinit var casinoTabPrimary: ComponentView
    private lateinit var casinoTabSecondary: ComponentView
    private val coroutineScope: E_2
    private var pageState: StemListener? = null
    private val bottomView: i_2
    private var currentContent: CardStack? = null

    class ContextContainer(context: Context) : BaseMainContentView(context)


    override fun onPause() {

        /**
         * The flag is cleared before the check, so the location check runs once per settings trip.
         */
        if (this.awaitingLocationSettings) {
            this.awaitingLocationSettings = false

            GeolocationService.getInstance().checkLocation(context)
        }
        ActivityLimitManager.getInstance().enableTimer()

        /**
         * Registration is skipped when already registered, so the listener is not added twice.
         */
        if (!NetworkMonitor.isRegistered(this)) {
            NetworkMonitor.register(this)
        }

        currentContent?.webView?.forceRepaint()
    }

    @Throws(IOException::class)
    override fun onFlashVarsParsed(flashVars: SportsConfig) {

        // Without a stored UQID, derive one in UUID form from the device's ANDROID_ID
        val uqid = UserPreferences.getStringPref(PreferenceKey.UQID)?.uppercase(Locale.ROOT) ?: run {
            // ANDROID_ID is cut to at most 32 characters. The pattern needs exactly 32 to match,
            // so a shorter id is stored unchanged, without dashes.
            App.currentContext()?.let { context ->
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )?.take(32)?.replace("(.{8})(.{4})(.{4})(.{4})(.{12})".toRegex(), "$1-$2-$3-$4-$5")?.also {
                    // The id is stored before it is uppercased. Later reads uppercase the stored
                    // value, so both paths give the same case.
                    UserPreferences.setStringPref(PreferenceKey.UQID, it)
                }?.uppercase(
                    Locale.ROOT
                )
            }
        }
        setInOffice(flashVars.io == 1)
        // When no id can be derived (no current context, or no ANDROID_ID), a fixed dashed
        // placeholder is used instead.
        CookieStoreManager.getInstance().sessionToken = uqid ?: "00000000-0000-0000-0000-000000000000"
        FormatCache.clear()
        DataCache.clear()
        // Flash vars can be parsed more than once. Layers, content views, session restore and
        // module setup must only be created on the first parse.
        if (!connectivityHandled) {
            DataManager.apiSource.subscribe("#AL#") { _, _ -> }
            this.connectivityHandled = true

            val primary = BaseMainContentView(context)
            casinoTabPrimary = primary
            val secondary = ContextContainer(context)
            casinoTabSecondary = secondary
            UiScheduler.schedule {
                configureContentViews(primary, this, secondary, it)
            }
            ViewLayers.setPrimaryLayer(primary)
            ViewLayers.setSecondaryLayer(secondary)
            LoginManager.getInstance().restoreSession()
            initialiseModules()
            DisplayHelper.update(context)
            // Insets are only refreshed on API 30 and above.
            if (Build.VERSION.SDK_INT >= 30) {
                DisplayHelper.updateInsets(context)
            }

            versionChecker.check()
        }

        updateConfiguration()
        updateLayout()

        ModuleRegistry.update(this, flashVars.moduleConfig)

        // The symbol may arrive HTML-encoded. A missing symbol and a decode that yields null are
        // logged separately.
        flashVars.currencySymbol?.let{
            CurrencyFormatter.currencySymbol = Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)?.toString()
            CurrencyFormatter.currencySymbol ?: DataManager.logger.log(message = "Failed to decode currency symbol", source = LogLevel.ERROR)
        } ?: DataManager.logger.log(message = "No currency symbol received", source = LogLevel.ERROR)

        CurrencyFormatter.currencyCode = flashVars.currencyCode
        CurrencyFormatter.decimalSeparator = flashVars.decimalSeparator
        CurrencyFormatter.groupingSeparator = flashVars.groupingSeparator
        // Formatting flags that are absent default to false rather than keeping values from an
        // earlier parse.
        CurrencyFormatter.symbolAfterAmount = flashVars.symbolAfterAmount ?: false
        CurrencyFormatter.spaceBeforeSymbol = flashVars.spaceBeforeSymbol ?: false

        // Config loading and registration are skipped while configManager is still null.
        DataManager.apiSource.start()
        DataManager.configManager?.load()
        DataManager.configManager?.register(ConfigType.OpenAccount, this)
        DataManager.configManager?.register(ConfigType.AnalyticsLogging, this)
        DataManager.configManager?.register(ConfigType.StateSelect, this)
        DataManager.pushSource.start()
        val user = DataManager.user
        // "+" is a regex quantifier, so it is escaped to let phone numbers such as +44… match
        // literally.
        SensitiveDataFilter.setPattern("(${user.username})|(${user.email})|(${user.phoneNumber})".replace("+", "\\+"))
        DataManager.apiSource.subscribe("#LM#", url = "/apploginapi/getdata?a=1&") { _, _ -> }
        DataManager.apiSource.subscribe("#TB#", url = "/apptabbarapi/v2/getdata?a=1&rrid=${DataManager.user.rrid}&") { _, _ -> }
        tabModule.loadTabs()
        headerContainer.refresh()
        // The previous timer is stopped first, so a repeated parse never leaves two timers
        // running.
        sessionTimer?.stop()
        // sessionExpiry is a count of seconds as text. If it is absent or not an integer, no timer
        // starts and only a warning is logged.
        flashVars.sessionExpiry?.toIntOrNull()?.apply {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.SECOND, this)
            DataManager.logger.log(message = "Session will expire", source = LogLevel.INFO, extraInfo = "Time left" to "${(calendar.timeInMillis - System.currentTimeMillis()) / 3600} minutes", stem = LogCategory.SESSION_ENTRY)

            sessionTimer = CountdownTimer(1.0f, true).apply {
                setTickHandler { }
            }
            sessionTimer?.start()
            if (DataManager.user.isLoggedIn) {
                DataManager.pushSource.subscribe("S_${CookieStoreManager.getInstance().sessionId ?: ""}") { _, _ ->
                }
            } else {
                // A logged-out user keeps no page state, and the session monitor starts over.
                pageState = null
                SessionMonitor.getInstance().reset()
            }
        } ?: DataManager.logger.log(message = "Missing session expiry information, user will not expire", source = LogLevel.WARN, extraInfo = "Time left" to (flashVars.sessionExpiry ?: ""))
        val id = DataManager.user.popupMessage

        when {
            // The popup is only shown to a logged-in user with a non-empty message id, when no
            // dialog is already showing and popups are not suppressed.
            !DataManager.user.isLoggedIn || id.isEmpty() || MessageDialog.isShowing() || DataManager.user.popupSuppressed -> {
                if (!DataManager.user.isLoggedIn) {
                    val prefsKey = OpenAccountPreferences::class.qualifiedName
                    val preferenceModel: PreferenceModel
                    // Without a qualified name there is no cache key, so a fresh default is built
                    // and never cached.
                    if (prefsKey == null) {
                        preferenceModel = OpenAccountPreferences::class.constructors.first().call()
                    } else {
                        // Lookup order is the in-memory cache, then stored JSON, then a default.
                        // The result is cached, so later reads skip parsing.
                        val cached = UserPreferences.cache[prefsKey]
                        if (cached != null) {
                            preferenceModel = cached as OpenAccountPreferences
                        } else {
                            val json = UserPreferences.sharedPreferences?.getString(prefsKey, null)
                            preferenceModel = if (json != null) {
                                try {
                                    JsonHelper.fromJson(json, object : TypeToken<OpenAccountPreferences>() {}.type) as PreferenceModel
                                } catch (e: Exception) {
                                    OpenAccountPreferences::class.constructors.first().call()
                                }
                            } else {
                                OpenAccountPreferences::class.constructors.first().call()
                            }
                            UserPreferences.cache[prefsKey] = preferenceModel
                        }
                    }
                    val openAccountPrefs = preferenceModel as OpenAccountPreferences

                    // Saved open-account data older than a day is discarded
                    openAccountPrefs.savedAt?.let {
                        // savedAt is in seconds. For example, data saved at 1000 is cleared once
                        // the clock reaches 87400 (1000 + 86400, one day).
                        if ((System.currentTimeMillis() / 1000) - it.toDouble() >= 86400.0) {
                            openAccountPrefs.savedData = LinkedHashMap()
                        }
                    }
                    // An existing view is reused, so repeated parses do not create a second one.
                    OpenAccountView.current = OpenAccountView.current ?: OpenAccountView(context)
                    OpenAccountView.current?.setTriggerLoginModal {

                    }
                }
            }
            else -> {
                MessageDialog(context, id).show()
            }
        }

        GeolocationHandler.getInstance().update()
        DataManager.logger.log(message = "Geoservices - Sports Config", source = LogLevel.INFO, extraInfo = "Logged in" to DataManager.user.isLoggedIn.toString(), stem = LogCategory.GEOLOCATION_ENTRY)
        CardStack.setMainModuleDelegate(this)
        UiScheduler.schedule(this) { }
        finishConfigSetup()
    }

    override fun onUserValueChanged(user: User, newValue: String) {
        // An activity limit of "0" stops a running timer.
        if (DataManager.user.activityLimit == "0" && ActivityLimitManager.getInstance().isTimerRunning()) {
            ActivityLimitManager.getInstance().disableTimer()
        }
        unsubscribeTopics(listOf(MembersMenuTopic.TOPIC.key, MembersMenuTopic.HEADER.key))
    }

    override fun onAppStart() {
        GeolocationService.getInstance().addListener(this)
        // isReady is set before the overlay is shown and the delegate is notified, so both already
        // see the module as ready.
        isReady = true
        presentOverlay(StartupScreen(context))
        delegate?.get()?.onReady()
    }

    override fun refreshOffers() {
        offersTab.refresh()
    }

    override fun onPageSelected(pageData: String, flags: Int?) {

    }

    override fun onModuleInitialised() {
        BackHandler.register(this)
        MainActivity.addIntentListener(this)
        NetworkMonitor.register(this)
        DataManager.configManager = ConfigManager()
        DataManager.user.valueStore = KeyValueStore()
        // Stored preferences and cookies are wiped when a reset is pending
        if (UserPreferences.shouldReset()) {
            // Mode 0 is MODE_PRIVATE. Both stores are wiped before the cookie restore below, so
            // that restore reads the emptied store.
            context.getSharedPreferences("com.calbeza.gen6.util.UserPreferences", 0).edit().clear().apply()
            context.getSharedPreferences("cookieStore", 0).edit().clear().apply()
            resetLocalData()
        }
        UiScheduler.schedule(this) { }
        CookieStoreManager.getInstance().restore()
        setupViews()
        clipsToBounds = false
        headerContainer.stuvIndicatorDelegate = homeTab.stuvIndicatorDelegate
    }

    override fun reloadApp() {
        AppReloader.reload()
    }

}

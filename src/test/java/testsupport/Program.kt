package testsupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.dispatch.LoginErrorView
import app.dispatch.LoginView
import app.dispatch.SpinnerView
import app.dispatch.ValidatedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import app.back.BackDelegateRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.net.monitoring.ConnectivityState
import com.calbeza.gen6.net.monitoring.ConnectivityStateStore
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageBridge
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.cardstack.WebViewCard
import com.calbeza.headermodule.LoggedInView
import com.calbeza.headermodule.LoginButton
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.loginmodule.LogoutModal
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.MainModule
import com.calbeza.membersmenumodule.LogoutMenuItem
import com.calbeza.membersmenumodule.MembersMenuSelector
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.sportsbook.MainActivity
import com.calbeza.startupmodule.PromptView
import config.ConfigStore
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import com.calbeza.gen6.validation.ValidationManager
import org.robolectric.shadows.ShadowNetwork
import java.net.URL
import java.time.Duration

/**
 * Starts MainActivity from the manifest. Frames run only as the clock moves on: the startup
 * gate's spinner never ends, so a frame posted at once would keep the looper busy for ever.
 */
fun startMainActivity(intent: Intent? = null): ActivityController<MainActivity> {
    ShadowChoreographer.setPaused(true)
    restartFrameTicker()
    // A new process has no intent listeners; those of an earlier test's program (its main module...) would take this one's intents
    (MainActivity::class.java.field("intentListeners").get(null) as MutableList<*>).clear()
    // Nor a network: the one an earlier test's program was told of made this one's first network a second one, reported
    // a second later by a timer, when the main module reloads the page on screen (its scripts then waited for ever)
    NetworkMonitor::class.java.let { type -> (type.field("activeNetworks").get(type.field("instance").get(null)) as MutableList<*>).clear() }
    // Nor its listeners or state: an earlier test's program still at its gate went on with this one's network (its main module
    // took this one's launch shortcut), and a network known at once let this one's start go on before the test passes the gate
    (NetworkMonitor::class.java.field("instance").get(null) as NetworkMonitor).let { monitor -> monitor.getDelegates().clear()
        ConnectivityStateStore::class.java.field("state").set(NetworkMonitor::class.java.field("stateHolder").get(monitor), ConnectivityState.unknown) }
    // Nor back handlers: those an earlier test's program registered (its main module with a tab history) took this one's back
    BackDelegateRegistry::class.java.field("instance").set(null, BackDelegateRegistry())
    // Nor popups: an earlier program's (its tour hint never closed) were shown over this one's and took its back press
    mapOf("activePopup" to null, "previousPopup" to null, "darkwashView" to null, "darkwashShown" to false, "popupEntries" to mutableMapOf<Int, Any>(),
        "queuedPopups" to mutableListOf<Any>(), "pendingPopups" to mutableListOf<Any>()).forEach { (name, value) -> PopupManager::class.java.field(name).set(null, value) }
    // Nor a members menu option's tick: an earlier test's, whose timer to take it off went with that test, kept this one's options from taking a tap
    MembersMenuSelector.tickShown = false
    // Nor a location search under way: an earlier test's, started once its location prompt was allowed, kept this one's prompt from asking
    GeolocationService::class.java.field("requested").setBoolean(GeolocationService.instance, false)
    // Nor the topics' data: an earlier test's program's stems (its user's #OFFERS#) were taken as this one's, so the members
    // menu asked for no offers of this program's user
    GlobalState.store.removeExcept(arrayOf())
    // Nor a sports configuration, so passStartupGate waits for this program's
    GlobalState.sportsConfig.isLoaded = false
    // Nor an open-account screen: MainModule keeps the one there is, so one that an earlier test made on a host of its own was this one's
    OpenAccountView2::class.java.field("instance").set(null, null)
    // Nor the steps of a start that an earlier test's program finished
    (ConfigStore::class.java.field("received").get(ConfigStore.instance) as MutableSet<*>).clear()
    // Installed from a file, as a device reports an app no store installed (Robolectric holds no install source)
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * Robolectric drops the frame callbacks and main-thread tasks that an earlier test left pending, while
 * the app's one frame ticker (gen6.ui.FrameTicker) and validation pass (gen6.validation.ValidationManager)
 * live on and would wait for them for ever, tweens and posted callbacks (a page's messages) stalled:
 * they start over with each program, as in a new process.
 */
fun restartFrameTicker() {
    val type = Class.forName("com.calbeza.gen6.ui.FrameTicker")
    val ticker = type.field("instance").get(null)
    (type.field("tickers").get(ticker) as MutableList<*>).clear()
    type.field("scheduled").setBoolean(ticker, false)
    ValidationManager::class.java.field("frameRequested").setBoolean(ValidationManager.instance, false)
}

/** A field of the app's that a new process would have fresh, opened to reset it. */
private fun Class<*>.field(name: String) = getDeclaredField(name).apply { isAccessible = true }

/**
 * Takes the started program through its startup gate as a user on a device would, until the main module is on screen.
 * Without [homePage] it stops there, for a start that a launch link sends to another tab than home.
 */
fun passStartupGate(activity: MainActivity, homePage: Boolean = true): MainModule {
    val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
    val root = activity.window.decorView
    var main: MainModule? = null
    val allowed = mutableSetOf<PromptView>()
    val deadline = System.currentTimeMillis() + 60_000
    while (main == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        findInTree<PromptView>(root)?.takeIf { it !in allowed && it.primaryButton.tapHandler != null }?.let { allowed.add(it); allowPrompt(activity, it) }
        main = findInTree<MainModule>(root)
    }
    val screen = main!!
    if (!homePage) return screen
    idleMainUntil { findInTree<HomeCard>(screen) != null }
    runSitePageScript(findInTree<HomeCard>(screen)!!)
    return screen
}

/** Opens [url] as a page link in the started program [main]; answers the card it opens, a [T], once its web view has loaded. */
inline fun <reified T : WebViewCard> cardOpenedBy(main: MainModule, url: String): T {
    AppNavigationManager.navigateTo(url)
    idleMainUntil { (main.content?.topCard as? T)?.webView?.let { shadowOf(it.webview).lastLoadedUrl } != null }
    return main.content!!.topCard as T
}

/**
 * Does what the stand-in site page's script does in a browser (Robolectric's web views run no
 * script): posts the page's website config (the stream hosts), then fetches the site config
 * through the local proxy and posts it to the page's bridge, and pulls the home page's pod through the proxy; logged in,
 * asks for the balance.
 */
fun runSitePageScript(home: HomeCard) {
    var page: String? = null
    var config: String? = null
    Thread { page = URL("http://127.0.0.1:${GlobalState.store.port}/").readText() }.start()
    idleMainUntil { page != null }
    postFromPage(home.webView, "websiteconfig", JSONObject(page!!.substringAfter("var websiteConfig = ").substringBefore("};") + "}").toString())
    Thread { config = URL("http://127.0.0.1:${GlobalState.store.port}/sports-configuration").readText() }.start()
    idleMainUntil { config != null }
    postFromPage(home.webView, "sportsconfig", config!!)
    var pod: String? = null
    Thread { pod = URL("http://127.0.0.1:${GlobalState.store.port}/pullpodapi/?pd=%23HO%23").readText() }.start()
    idleMainUntil { GlobalState.sportsConfig.isLoaded && pod != null }
    // Logged in, the page then asks the app for the session's balance
    if ("if (true) androidMessageHandlers.postMessage(\"ns_appconsolemodule_app.balanceChanged\"" in page!!) postFromPage(home.webView, "ns_appconsolemodule_app.balanceChanged", "")
}

/** Posts a message as a page's script does, through the bridge that the web view's page reaches. */
fun postFromPage(webView: BridgedWebView, name: String, message: String) =
    (shadowOf(webView.webview).getJavascriptInterface("androidMessageHandlers") as JsMessageBridge).postMessage(name, message)

/** Taps [view] as a finger does. */
fun tap(view: ComponentView) {
    val time = SystemClock.uptimeMillis()
    view.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0)))
}

/** Logs [user] in as a user does: taps the header's Log in, types into the form's fields and taps its button ([typing] after the form came); answers the form once it has gone or shows why the login was refused (or after 30 s). */
fun logInThroughHeader(main: MainModule, user: String, password: String, typing: Duration = Duration.ZERO): LoginView {
    idleMainUntil { findInTree<LoginButton>(main) != null }
    tap(findInTree<LoginButton>(main)!!)
    return logInThroughForm(user, password, typing)
}

/** Logs [user] in through the login form, once it is on screen (and [typing] later): types into its fields and taps its button; answers the form once it has gone (or after 30 s). */
fun logInThroughForm(user: String, password: String, typing: Duration = Duration.ZERO): LoginView {
    idleMainUntil { (PopupManager.getTopPopup() as? LoginView)?.subviews?.filterIsInstance<ValidatedTextField>()?.size == 2 }
    shadowOf(Looper.getMainLooper()).idleFor(typing)
    val form = PopupManager.getTopPopup() as LoginView
    val (name, secret) = form.subviews.filterIsInstance<ValidatedTextField>()
    name.inputField.textField.setText(user)
    secret.inputField.textField.setText(password)
    tap(form.subviews.filterIsInstance<SpinnerView>().single())
    idleMainUntil { !PopupManager.isPopupShown(form) || findInTree<LoginErrorView>(form) != null }
    return form
}

/**
 * Logs [user] in through the home header's Log in form ([typing] after it came), then waits until the home page that the
 * program reloads after the login has loaded again: its web view reports the load's start and end (as a device's does;
 * Robolectric's reports none), and the page runs its script.
 */
fun logInThroughTheHeader(main: MainModule, user: String, password: String, typing: Duration = Duration.ZERO) {
    val home = findInTree<HomeCard>(main)!!
    val page = shadowOf(home.webView.webview)
    val reloads = page.reloadInvocations
    logInThroughHeader(main, user, password, typing)
    idleMainUntil { GlobalState.user.isLoggedIn && page.reloadInvocations > reloads }
    finishPageLoad(home)
}

/** The header's user icon, touched, opens the members menu, whose log-out row shows the log-out modal: answers the modal. */
fun openLogoutModal(main: MainModule): LogoutModal {
    idleMainUntil { (findInTree<LoggedInView>(main)?.subviews?.size ?: 0) >= 5 }
    touch(findInTree<LoggedInView>(main)!!.subviews.map { it as ComponentView }.single { it.javaClass == ComponentView::class.java && it.tapHandler != null })
    idleMainUntil { (PopupManager.getTopPopup() as? View)?.let { findInTree<LogoutMenuItem>(it) } != null }
    tap(findInTree<LogoutMenuItem>(PopupManager.getTopPopup() as View)!!)
    idleMainUntil { PopupManager.getTopPopup() is LogoutModal }
    return PopupManager.getTopPopup() as LogoutModal
}

/** Ends a load of [home]'s page as a device's web view reports it (Robolectric's reports none): its start, its end, and the page's script run. */
fun finishPageLoad(home: HomeCard) {
    home.webView.webviewClient!!.onPageStarted(home.webView.webview, home.webView.url, null)
    home.webView.webviewClient!!.onPageFinished(home.webView.webview, home.webView.url)
    runSitePageScript(home)
}

/** Taps the prompt's allow button and grants what it asks, answered the way the system answers a permission request. */
fun allowPrompt(activity: Activity, prompt: PromptView) {
    val time = SystemClock.uptimeMillis()
    prompt.primaryButton.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
    // Answered the way the system answers (the permission request's activity result), so the
    // activity ends its request in flight; one more request before that gets an empty answer.
    val request = shadowOf(activity).nextStartedActivityForResult?.intent ?: return
    val asked = shadowOf(activity).lastRequestedPermission
    shadowOf(activity).grantPermissions(*asked.requestedPermissions)
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }))
}

/** The pages that the app's navigation is told of while [action] runs, once one has come (or [orUntil] holds). */
fun pagesNavigatedBy(orUntil: () -> Boolean = { false }, action: () -> Unit): List<String> {
    val pages = ArrayList<String>()
    val navigation = object : NavigationDelegate {
        override fun onPageSelected(pageData: String, flags: Int?) = Unit
        override fun onPageNavigated(pageData: String, flags: Int?, offersHeaders: OffersHeaders?) { pages.add(pageData) }
    }
    AppNavigationManager.addDelegate(navigation)
    try {
        action()
        idleMainUntil { pages.isNotEmpty() || orUntil() }
    } finally {
        AppNavigationManager.removeDelegate(navigation)
    }
    return pages
}

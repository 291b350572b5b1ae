/*
 * Tracks which login method is active, read from the "am" value of the aaat cookie, and keeps a
 * login handler, an optional fingerprint handler and a set of LoginStateListener delegates in step
 * with it. Cookie updates arrive through onCookieSet and lead to checkAutoLogin, whose refresh
 * callback runs onRefreshResult and then updateLoginState; that rebuilds the handlers and replays
 * a login requested before any handler existed. Reverting the auth token posts the token and
 * device id to the revert endpoint, then clears the session, refetches the auth methods and falls
 * back to the standard login. Login preferences are cached in UserPreferences.additionalPrefs
 * after the first load, and a LoginController must be supplied through setLoginApi or
 * updateLoginApi before any handler can be created.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.biometricloginmodule.biometrics.BiometricLogin
import com.calbeza.gen6.cookies.CookieDelegate
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import com.google.gson.reflect.TypeToken
import delegation.Delegable
import delegation.DelegateList
import logging.LogLevel
import app.member.LoginController
import network.ErrorReporter.report
import org.json.JSONObject
import java.net.HttpCookie
import java.net.URL

class LoginManager : Delegable<LoginStateListener>, CookieDelegate {
    private var loginApi: LoginController? = null
    /**
     * Set by login when a handler exists and cleared by reset; setLoginInProgress can also change
     * it.
     */
    private var loginInProgress: Boolean = false
    /**
     * Lets checkAutoLogin run once; logout, changeDomain and setAuthChecked(false) make it run
     * again.
     */
    private var authChecked = false
    private var loginHandler: SetupViewListener? = null
    private var fingerprintHandler: BiometricLoginManager? = null
    /**
     * Holds a login mode asked for while loginHandler was null; updateLoginState replays it only
     * once the current type is Standard.
     */
    private var pendingLoginType: LoginMode? = null

    var loginType: RemovalHandler? = null
        set(value) {
            // Returning early on an equal value means delegates hear only real changes; assigning
            // null stores it without notifying anyone.
            if (field == value) return
            field = value
            if (value != null) {
                delegateList.forEach { it.onLoginTypeChanged(value) }
            }
        }

    private val delegateList = DelegateList<LoginStateListener>()

    /**
     * Registers with the CookieStoreManager so that a newly set aaat cookie
     * updates the login type and passcode state.
     */
    init {
        CookieStoreManager.getInstance().addDelegate(this)
    }

    fun checkAutoLogin() {
        if (!authChecked) {
            authChecked = true
            val preferences = loadPreferences()
            // The refresh callback compares the fetched auth methods with the cookie's login type
            // and then rebuilds the handlers through updateLoginState.
            preferences.fetchAuthMethods {
                preferences.onRefreshResult()
            }
            // Uses the enabled flag of the preferences loaded above; it does not depend on the
            // fetch callback.
            GlobalState.lazyHandlerTwo.setLoggedIn(preferences.enabled)
        }
    }

    val isKmlLogin: Boolean
        get() = currentLoginType() == RemovalHandler.KML

    val isPasscodeLogin: Boolean
        get() = currentLoginType() == RemovalHandler.Passcode

    /**
     * With no handler yet, the mode is parked in pendingLoginType instead of being dropped, and
     * loginInProgress stays unchanged.
     */
    fun login(loginType: LoginMode) {
        loginHandler?.let {
            loginInProgress = true
            it.onError(loginType)
        } ?: run {
            pendingLoginType = loginType
        }
    }

    /**
     * Clears the stored login session and passes the url variables to the login API.
     *
     * @param urlVariables A QueryString, formatted to a map, that is passed to the login API.
     */
    fun logout(urlVariables: QueryString? = null) {
        // authChecked is cleared after the session so the next checkAutoLogin reloads the login
        // state from scratch.
        loadPreferences().clearSession()
        authChecked = false
        loginApi?.loginWithParams(urlVariables?.toFormMap())
    }

    fun changeDomain(newDomain: URL, urlVariables: QueryString? = null) {
        loadPreferences().clearSession()
        authChecked = false
        BiometricLoginManager.isFirstInstance = false
        loginApi?.redirectToDomain(urlVariables?.toFormMap(), newDomain)
    }

    fun onResume() {
        App.currentActivity?.let {
            if (BiometricLogin.instance.isBiometricAvailable(it)) {
                fingerprintHandler?.onBack()
            }
        }
    }

    override fun removeDelegate(delegate: LoginStateListener) {
        delegateList.removeDelegate(delegate)
    }

    /**
     * Reverts the authentication token held in the aaat cookie. Any fingerprint scan is
     * stopped when a device id is stored.
     *
     * @param revertAuthTokenListener A [RevertAuthTokenCallback], invoked once the token has been reverted.
     */
    fun revertAuthToken(revertAuthTokenListener: RevertAuthTokenCallback? = null) {
        val currentAuthToken = CookieStoreManager.getInstance().getCookieValue("aaat")

        // Skips the revert only when the app counts as logged in but holds no aaat token; every
        // other combination goes on to the request.
        if (!(GlobalState.lazyHandlerTwo.isLoggedIn && currentAuthToken == null)) {
            currentAuthToken?.let {
                // The fingerprint attempts and scan are reset only when both a token and a stored
                // device id exist.
                if (CookieStoreManager.getInstance().getCookieValue("aaat", "di") != null) {
                    fingerprintHandler?.resetPinAttempts()
                    fingerprintHandler?.stopScan()
                }
            }

            // The listener is reached only through this request, so it is not called when the
            // request is not sent.
            revertAuthTokenRequest(revertAuthTokenListener)
        }
    }

    /**
     * Clears the aaat cookie when the ForceClearAAATCookies config value is "1",
     * and then logs out if requested.
     */
    fun resetLoginState(executeLogout: Boolean = true) {
        // A missing session or config value gives null here, which leaves the cookie untouched.
        if (forceClearAaatCookies() == "1") {
            GlobalState.logger
                .log("Resetting login state - clearing aaat cookie", LogLevel.ERROR)
            CookieStoreManager.getInstance().removeCookies("aaat")
            if (executeLogout) {
                GlobalState.logger.log("Forcing Logout", LogLevel.ERROR)
                logout()
            }
        }
    }

    /**
     * A missing "at" value returns null and, as a side effect, starts revertAuthToken; deviceId
     * below behaves the same for "di".
     */
    val authToken: String?
        get() = CookieStoreManager.getInstance().getCookieValue("aaat", "at")
                ?: null.also { revertAuthToken() }

    val deviceId: String?
        get() = CookieStoreManager.getInstance().getCookieValue("aaat", "di")
                ?: null.also { revertAuthToken() }

    fun revertAuthTokenRequest(revertAuthTokenListener: RevertAuthTokenCallback? = null) {
        // Sends the request only when both the "di" and "at" values are present; if either is
        // missing, nothing is sent.
        CookieStoreManager.getInstance().getCookieValue("aaat", "di")?.let { deviceId ->
            CookieStoreManager.getInstance().getCookieValue("aaat", "at")?.let { token ->
                val client = HttpLoader()
                val options = HttpLoader.RequestOptions().apply {
                    contentType = HttpLoader.ContentType.TEXT_JSON
                    method = HttpLoader.HttpMethod.POST
                    data = JSONObject()
                        .put("AuthenticationToken", token)
                        .put("DeviceId", deviceId)
                        .toString()
                }
                // The response body is passed on but onRevertResponse does not read it; any
                // response leads to the same cleanup.
                client.bytesCallback = { onRevertResponse(it, revertAuthTokenListener) }
                report(GlobalState.getBaseUrl(), "/moswrapperapi/revertauthorisationtoken", client, options)
            }
        }
    }

    fun setLoginInProgress(value: Boolean) {
        loginInProgress = value
    }

    fun setAuthChecked(value: Boolean) {
        authChecked = value
    }

    fun setLoginApi(value: LoginController?) {
        loginApi = value
    }

    fun updateLoginApi(loginAPI: LoginController? = null) {
        if (loginAPI != null) {
            loginApi = loginAPI
        }
    }

    override fun onCookieSet(cookie: HttpCookie) {
        // Reacts only to the cookie named "pstk", and only when a session token and a UQID
        // preference are both present.
        if (cookie.name == "pstk") {
            if (!CookieStoreManager.getInstance().getSessionToken().isNullOrEmpty() && UserPreferences.getStringPref(PreferenceKey.UQID) != "") {
                // A response's cookies are stored on the cookie jar's own thread; the login state, and the screens it
                // changes, belong to the main thread.
                GlobalState.mainQueue.post {
                    loginType = currentLoginType()
                    checkAutoLogin()
                }
            }
        }
    }

    fun onPasscodeChanged(value: Boolean) {
        // Intentionally does nothing.
    }

    fun onBiometricsChanged(value: Boolean) {
        // Intentionally does nothing.
    }

    override fun addDelegate(delegate: LoginStateListener) {
        delegateList.addDelegate(delegate)
    }

    /**
     * True for any login type other than Standard, including the fallback when the cookie has no
     * known "am" value.
     */
    fun isLoggedInWithAuth(): Boolean {
        return currentLoginType() != RemovalHandler.Standard
    }

    /**
     * Checks if fingerprint auth is enabled and if it should start and then runs it.
     */
    fun checkFingerprint() {
        // Starts fingerprint login only when the cookie records fingerprint as the type and the
        // app is not already logged in.
        if (isBiometricsEnabled && !GlobalState.lazyHandlerTwo.isLoggedIn) {
            fingerprintHandler?.onError(LoginMode.DEFAULT)
        }
    }

    fun startFingerprint() {
        fingerprintHandler?.onShown()
    }

    fun startPasscode() {
        PasscodeLogin().onShown()
    }

    fun cancelFingerprint() {
        fingerprintHandler?.onComplete()
    }

    fun cancelPasscode() {
        PasscodeLogin().onComplete()
    }

    /**
     * Closes the current login handler and recreates it for the current login type.
     */
    fun reset() {
        loginInProgress = false

        // The old handler is closed before a new one is created for the type read from the cookie.
        loginHandler?.close()
        loginType = currentLoginType()
        // createLoginHandler returns null while loginApi is unset, so loginHandler can end up null
        // here.
        loginHandler = createLoginHandler(loginType ?: RemovalHandler.Standard)

        // Walking from the last index down means a delegate that removes itself in onReset does
        // not shift the ones still to be visited.
        delegateList.delegates.size.let { count ->
            for (i in count - 1 downTo 0) {
                delegateList.delegates[i].onReset()
            }
        }
    }

    /**
     * Reverts the auth token and then starts the default login, notifying the
     * delegates first when biometrics login was enabled.
     */
    fun revertAuthTokenIfNeeded() {
        // Read before the revert starts, so the callback uses the value from before the request
        // rather than the state afterwards.
        val biometricsEnabled = isBiometricsEnabled

        revertAuthToken(RevertAuthTokenCallback {
            if (biometricsEnabled) {
                delegateList.forEach { it.onDismiss() }
            }
            login(LoginMode.DEFAULT)
        })
    }

    /**
     * Example: with biometric hardware present and the cookie type AndroidFingerprint, biometrics
     * is ENABLED; with no "Pin" in the auth methods, passcode stays UNAVAILABLE.
     */
    fun getAuthAvailability(context: Context): AuthenticationMethodAvailabilityResponse {
        var biometrics: AuthAvailability = AuthAvailability.UNAVAILABLE

        if (BiometricLogin.instance.isBiometricAvailable(context)) {
            biometrics = if (isBiometricsEnabled) {
                AuthAvailability.ENABLED
            } else {
                AuthAvailability.DISABLED
            }
        }

        var passcode: AuthAvailability = AuthAvailability.UNAVAILABLE

        if (hasPasscode) {
            passcode = if (isPasscodeLogin) {
                AuthAvailability.ENABLED
            } else {
                AuthAvailability.DISABLED
            }
        }

        return AuthenticationMethodAvailabilityResponse(passcode = passcode, biometrics = biometrics)
    }

    /**
     * True when the aaat cookie records fingerprint as the login type.
     */
    val isBiometricsEnabled : Boolean
        get() = currentLoginType() == RemovalHandler.AndroidFingerprint

    /**
     * Runs after auth methods are refreshed; nothing happens if loginType is null.
     */
    private fun updateLoginState() {
        loginType = currentLoginType()

        loginType?.let {
            loginHandler = createLoginHandler(it)

            loadPreferences().let { pref ->
                pref.authenticationMethods?.let {
                    val api = loginApi
                    // A fingerprint handler is built only if the methods mention "Touch" or
                    // "Fingerprint" and a LoginController is set; otherwise it becomes null.
                    fingerprintHandler = if ((it.indexOf("Touch") > -1 || it.indexOf("Fingerprint") > -1) && api != null) {
                        BiometricLoginManager(api)
                    } else null
                }
            }

            // Inside this block, it is the current login type and loginType is the parked mode; a
            // non-standard type leaves the mode parked.
            pendingLoginType?.let { loginType ->
                if (it == RemovalHandler.Standard) {
                    pendingLoginType = null
                    login(loginType)
                }
            }
        }
    }

    val isLoginInProgress : Boolean
        get() = loginInProgress

    val isAuthChecked : Boolean
        get() = authChecked

    fun getLoginApi() : LoginController? {
        return loginApi
    }

    private fun LoginPreferences.onRefreshResult() {
        authenticationMethods?.let {
            // If the methods no longer include the cookie's login type, the token is reverted
            // before the state is rebuilt.
            if (!it.contains(currentLoginType().authMethod.value)) {
                revertAuthToken()
            }
        }

        updateLoginState()
    }

    private fun createDefaultPreferences(): LoginPreferences {
        // Calls the first constructor that Kotlin reflection lists, with no arguments.
        return LoginPreferences::class.constructors.first().call()
    }

    /**
     * Checks the in-memory cache first, then the JSON stored under the class's qualified name,
     * then falls back to defaults.
     */
    private fun loadPreferences(): LoginPreferences {
        val key = LoginPreferences::class.qualifiedName ?: return createDefaultPreferences()
        val prefs = UserPreferences.additionalPrefs

        return prefs[key] as LoginPreferences? ?: run {
            val loaded = UserPreferences.userPreferences?.getString(key, null)?.let {
                try {
                    JsonUtil.fromStringWithType(it,
                        object : TypeToken<LoginPreferences>() {}.type) as LoginPreferences
                } catch (e: Exception) {
                    createDefaultPreferences()
                }
            } ?: createDefaultPreferences()

            // Cached in additionalPrefs, so later calls return this same instance and changes made
            // to it are seen by every caller.
            prefs[key] = loaded
            loaded
        }
    }

    private fun currentLoginType(): RemovalHandler {
        // A missing "am" value or one RemovalHandler.fromValue does not recognise both give
        // Standard, so this never returns null.
        return CookieStoreManager.getInstance().getCookieValue("aaat", "am")?.let {
            RemovalHandler.fromValue(it) ?: RemovalHandler.Standard
        } ?: RemovalHandler.Standard
    }

    val hasPasscode: Boolean
        get() = (loadPreferences().authenticationMethods?.indexOf("Pin") ?: -1) > -1

    val hasTouch: Boolean
        get() = (loadPreferences().authenticationMethods?.indexOf("Touch") ?: -1) > -1

    private fun createLoginHandler(loginType: RemovalHandler): SetupViewListener? {
        // Without a LoginController, no handler is made for any type, Standard included.
        val api = loginApi ?: return null

        return when (loginType) {
            RemovalHandler.Standard -> LoginModule()
            RemovalHandler.Passcode -> PasscodeLogin()
            RemovalHandler.KML -> BiometricLoginStub(api)
            RemovalHandler.AndroidFingerprint -> BiometricLoginManager(api)
            else -> null
        }
    }

    private fun forceClearAaatCookies(): String? {
        return GlobalState.session?.get(ConfigKey.ForceClearAAATCookies)
    }

    // Pairs consecutive entries of the query string as key and value.
    private fun QueryString.toFormMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()

        pairs.let {
            // Example: pairs ["a","1","b","2","c"] gives {a=1, b=2}; the trailing "c" has no value
            // and is dropped, and a repeated key keeps its last value.
            for (i in 0 until it.size step 2) {
                if (i + 1 < it.size) {
                    map[it[i]] = it[i + 1]
                }
            }
        }

        return map
    }

    private fun onLogoutComplete(revertAuthTokenListener: RevertAuthTokenCallback?) {
        // The setter notifies delegates of Standard only if the type was different before; the
        // listener runs last.
        loginHandler = LoginModule()
        loginType = RemovalHandler.Standard
        revertAuthTokenListener?.invokeListener()
    }

    private fun onRevertResponse(bytes: ByteArray, revertAuthTokenListener: RevertAuthTokenCallback?) {
        // Clears the session first, so the refetched auth methods match the logged-out state
        // before onLogoutComplete runs.
        loadPreferences().let {
            it.clearSession()
            it.fetchAuthMethods {
                onLogoutComplete(revertAuthTokenListener)
            }
        }
    }

    override fun getDelegates(): ArrayList<LoginStateListener> = delegateList.delegates

    /**
     * Wraps a plain function so callers can pass a lambda where a RevertAuthTokenCallback is
     * expected.
     */
    class RevertAuthTokenCallback(val revertAuthTokenListener: () -> Unit) {
        fun invokeListener() = revertAuthTokenListener.invoke()
    }

    /**
     * Both fields default to null, though getAuthAvailability always fills them.
     */
    data class AuthenticationMethodAvailabilityResponse(
        val passcode: AuthAvailability? = null,
        val biometrics: AuthAvailability? = null
    )

    /**
     * UNAVAILABLE means the device or account lacks the method; DISABLED means it is available but
     * not the current login type.
     */
    enum class AuthAvailability {
        UNAVAILABLE, ENABLED, DISABLED
    }
}

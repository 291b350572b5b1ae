package com.calbeza.loginmodule

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.pushnotificationslib.PushPreferences
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import java.net.URL
import java.net.URLEncoder
import logging.LogLevel
import app.member.LoginCallback
import app.member.LoginController
import app.member.MembersResponse

/**
 * An implementation of [LoginController] which performs the login, logout and domain redirect requests.
 */
class LoginManager2 : LoginController {

    /**
     * The delegate is held weakly. Once it is collected, every notification is skipped without
     * error.
     */
    override var delegate: WeakReference<LoginCallback>? = null
    private var loginInProgress = false
    private var sessionToken: String? = null

    // -------------------
    // Public methods
    // -------------------


    /**
     * This writes the same flag that startLoginRequest checks. Passing true makes every later
     * login attempt be dropped until a handler clears it.
     */
    override fun setAutoLogin(inProgress: Boolean) {
        loginInProgress = inProgress
    }

    /**
     * This returns the in-progress flag itself.
     */
    override fun isReady(): Boolean {
        return loginInProgress
    }

    override fun logout() {
        var data = QueryString()
        var screenSize = ""
        // The lambda writes into the local variable. txtScreenSize gets whatever the observer has
        // written by the time the field is put; until then it is the empty string.
        UiState.registerObserver { metrics: ViewportMetrics ->
            screenSize = metrics.width.toString() + " x " + metrics.height // Make a note of the screen size

        }
        data.put("txtType", "47")
        val token = CookieStoreManager.getInstance().getSessionToken()
        if (token != null) {
            data.put("txtTKN", token)
        }
        data.put("txtFlashVersion", "androidApp")
        data.put("platform", GlobalState.lazyHandlerTwo.platformId)
        data.put("AuthenticationMethod", VALUE_THREE)
        data.put("txtScreenSize", screenSize)

        //Set up VDID, if required
        // Load the stored push preferences, falling back to a new instance
        val preferencesKey = PushPreferences::class.qualifiedName
        // Lookup order is the in-memory cache, then the JSON in shared preferences, then a new
        // instance from the first constructor. Unreadable JSON also falls back to a new instance.
        // The result is cached, so later calls reuse the same object.
        val storedPreferences: Serializable2
        if (preferencesKey == null) {
            storedPreferences = PushPreferences::class.constructors.first().call()
        } else {
            val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
            if (cachedPreferences != null) {
                storedPreferences = cachedPreferences as PushPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                if (json != null) {
                    storedPreferences = try {
                        JsonUtil.fromStringWithType<Serializable2>(json, object : TypeToken<PushPreferences>() {}.type)
                    } catch (e: Exception) {
                        PushPreferences::class.constructors.first().call()
                    }
                } else {
                    storedPreferences = PushPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
            }
        }
        val preferences = storedPreferences as PushPreferences
        val vdid = preferences.vdid
        // The vdid field is only sent when the stored value is non-empty.
        if (vdid.length > 0) {
            data.put("vdid", vdid)
        }
        startLoginRequest(data, "KML")
    }

    override fun loginWithCredentials(username: String, password: String, kmlSelected: Boolean) {
        var data = QueryString()

        var screenSize = ""
        UiState.registerObserver { metrics: ViewportMetrics ->
            screenSize = metrics.width.toString() + " x " + metrics.height
        }
        val platform = GlobalState.lazyHandlerTwo.platformId
        data.put("txtType", "47")
        val token = CookieStoreManager.getInstance().getSessionToken()
        if (token != null) {
            data.put("txtTKN", token)
        }
        data.put("txtFlashVersion", "androidApp")
        data.put("platform", platform)
        // Standard login sends "0". kmlSelected sends "3", the same value logout uses.
        var method = VALUE_ZERO // Default Standard login
        if (kmlSelected) {
            method = VALUE_THREE // KML
        }
        data.put("txtUNEM", username)
        data.put("txtPassword", URLEncoder.encode(password, Charsets.UTF_8.name()))
        data.put("AuthenticationMethod", method)
        data.put("txtScreenSize", screenSize)

        //Set up VDID, if required
        // Load the stored push preferences, falling back to a new instance
        val preferencesKey = PushPreferences::class.qualifiedName
        val storedPreferences: Serializable2
        if (preferencesKey == null) {
            storedPreferences = PushPreferences::class.constructors.first().call()
        } else {
            val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
            if (cachedPreferences != null) {
                storedPreferences = cachedPreferences as PushPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                if (json != null) {
                    storedPreferences = try {
                        JsonUtil.fromStringWithType<Serializable2>(json, object : TypeToken<PushPreferences>() {}.type)
                    } catch (e: Exception) {
                        PushPreferences::class.constructors.first().call()
                    }
                } else {
                    storedPreferences = PushPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
            }
        }
        val preferences = storedPreferences as PushPreferences
        val vdid = preferences.vdid
        if (vdid.length > 0) {
            data.put("vdid", vdid)
        }
        startLoginRequest(data, "Standard")
    }

    override fun redirectToDomain(urlVariables: Map<String, String>?, newDomain: URL) {
        val options = HttpLoader.RequestOptions()
        if (urlVariables != null) {
            val query = QueryString()
            for ((key, value) in urlVariables) {
                 query.put(key, value)
            }
            options.urlVariables = query
        }
        var lh = HttpLoader()
        // The logout endpoint is called first. Only when a response arrives does the app switch
        // domains, log out, clear the session and reload its data. The response body is ignored.
        lh.bytesCallback = { _ ->
            GlobalState.config.domain = newDomain
            CookieStoreManager.getInstance().setActiveUrl(newDomain)
            GlobalState.lazyHandlerTwo.setLoggedIn(false)
            SessionManager.instance.reset()
            GlobalState.sportsConfig.reload()
        }
        lh.executeRequest (GlobalState.getBaseUrl().replace("www", "members", false) + "/Members/lp/logout/default.aspx", options);
    }

    /**
     * The given variables are sent to the logout endpoint. Any response then marks the app logged
     * out and clears the session.
     */
    override fun loginWithParams(urlVariables: Map<String, String>?) {
        val options = HttpLoader.RequestOptions()
        if(urlVariables != null) {
            var data = QueryString()
            for ((key, value) in urlVariables) {
                data.put(key, value)
            }
            options.urlVariables = data
        }
        var lh = HttpLoader()
        lh.bytesCallback = { _ ->
            GlobalState.lazyHandlerTwo.setLoggedIn(false)
            SessionManager.instance.reset()
        }
        lh.executeRequest (GlobalState.getBaseUrl().replace("www", "members", false) + "/Members/lp/logout/default.aspx", options);
    }

    override fun setPasscode(passcode: String) {
        var data = QueryString()
        var details = ""
        UiState.registerObserver { metrics: ViewportMetrics ->
            details = metrics.width.toString() + " x " + metrics.height // Get screen size
        }
        val token = CookieStoreManager.getInstance().getSessionToken()
        if (token != null) {
            data.put("txtTKN", token)
        }
        data.put("Pin", passcode)
        data.put("txtFlashVersion", "androidApp")
        data.put("platform", GlobalState.lazyHandlerTwo.platformId)
        // DeviceId and AuthenticationToken are sent only when the session holds them.
        var deviceId = SessionManager.instance.deviceId
        if (deviceId != null) {
            data.put("DeviceId", deviceId)
        }
        data.put("txtType", "47")
        // This method sends "1"; verifyPasscode sends "5" with otherwise the same fields.
        data.put("AuthenticationMethod", VALUE_ONE)
        var authToken = SessionManager.instance.authToken
        if (authToken != null) {
            data.put("AuthenticationToken", authToken)
        }
        data.put("txtScreenSize", details)

        //Set up VDID, if required
        // Load the stored push preferences, falling back to a new instance
        val preferencesKey = PushPreferences::class.qualifiedName
        val storedPreferences: Serializable2
        if (preferencesKey == null) {
            storedPreferences = PushPreferences::class.constructors.first().call()
        } else {
            val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
            if (cachedPreferences != null) {
                storedPreferences = cachedPreferences as PushPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                if (json != null) {
                    storedPreferences = try {
                        JsonUtil.fromStringWithType<Serializable2>(json, object : TypeToken<PushPreferences>() {}.type)
                    } catch (e: Exception) {
                        PushPreferences::class.constructors.first().call()
                    }
                } else {
                    storedPreferences = PushPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
            }
        }
        val preferences = storedPreferences as PushPreferences
        var vdid = preferences.vdid
        if (vdid.length > 0) {
            data.put("vdid", vdid)
        }
        startLoginRequest(data, "Passcode")
    }

    override fun verifyPasscode(passcode: String) {
        var data = QueryString()
        var details = ""
        UiState.registerObserver { metrics: ViewportMetrics ->
             details = metrics.width.toString() + " x " + metrics.height // Get screen size
        }
        val token = CookieStoreManager.getInstance().getSessionToken()
        if (token != null) {
            data.put("txtTKN", token)
        }
        data.put("Pin", passcode)
        data.put("txtFlashVersion", "androidApp")
        data.put("platform", GlobalState.lazyHandlerTwo.platformId)
        var deviceId = SessionManager.instance.deviceId
        if (deviceId != null) {
            data.put("DeviceId", deviceId)
        }
        data.put("txtType", "47")
        data.put("AuthenticationMethod", VALUE_FIVE)
        var authToken = SessionManager.instance.authToken
        if (authToken != null) {
            data.put("AuthenticationToken", authToken)
        }
        data.put("txtScreenSize", details)

        //Set up VDID, if required
        // Load the stored push preferences, falling back to a new instance
        val preferencesKey = PushPreferences::class.qualifiedName
        val storedPreferences: Serializable2
        if (preferencesKey == null) {
            storedPreferences = PushPreferences::class.constructors.first().call()
        } else {
            val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
            if (cachedPreferences != null) {
                storedPreferences = cachedPreferences as PushPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                if (json != null) {
                    storedPreferences = try {
                        JsonUtil.fromStringWithType<Serializable2>(json, object : TypeToken<PushPreferences>() {}.type)
                    } catch (e: Exception) {
                        PushPreferences::class.constructors.first().call()
                    }
                } else {
                    storedPreferences = PushPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
            }
        }
        val preferences = storedPreferences as PushPreferences
        var vdid = preferences.vdid
        if (vdid.length > 0) {
            data.put("vdid", vdid)
        }
        // Report the stored biometric cookie fields before the request
        val un = CookieStoreManager.getInstance().getCookieValue("aaat", "un") ?: ""
        val fullAt = CookieStoreManager.getInstance().getCookieValue("aaat", "at") ?: ""
        // Only the first half of the "at" field is logged. A 10-character value logs 5 characters,
        // and a 7-character value logs 3. Any missing field is logged as an empty string.
        val at = fullAt.take(fullAt.length / 2)
        val ts = CookieStoreManager.getInstance().getCookieValue("aaat", "ts") ?: ""
        val di = CookieStoreManager.getInstance().getCookieValue("aaat", "di") ?: ""
        GlobalState.logger.log("Biometric Login Pre-Request Cookie Report", LogLevel.INFO,
            mapOf(
                "UN" to un,
                "Partial At" to at,
                "TS" to ts,
                "DI" to di
            )
        )
        startLoginRequest(data, "Biometric")
    }

    override fun getSessionToken(): String? {
        return sessionToken
    }

    /**
     * The value is kept as sessionToken and is posted as PSTK when the login is finalised.
     */
    override fun setCountryId(s: String?) {
        sessionToken = s
    }

    // -------------------
    // Private methods
    // -------------------

    /**
     * Sends the login variables to the server.
     */
    private fun startLoginRequest(variables: QueryString, initiator: String) {
        // One login request runs at a time. The flag stays set from here until a response handler
        // clears it. While it is set, any further call is logged with its initiator and dropped.
        if(loginInProgress) {
            GlobalState.logger.log("Duplicate login attempt", LogLevel.ERROR, mapOf(
                "Initiator" to initiator
            ))
            return
        }
        loginInProgress = true
        // The flag is set before the request starts, so a second call made while waiting for the
        // response is dropped.
        val loader = HttpLoader()
        val options = HttpLoader.RequestOptions()
        // The variables go in a form-encoded POST body. This differs from the redirect and domain
        // requests, which send GET query variables.
        options.contentType = HttpLoader.ContentType.FORM_ENCODED
        options.data = variables.toEncodedString()
        options.method = HttpLoader.HttpMethod.POST
        loader.bytesCallback = {
             response: ByteArray -> onLoginResponse(response)
        }
        loader.errorMessageCallback = {
            errorMsg: String -> onLoginFailed(errorMsg)
        }
        val url = GlobalState.getBaseUrl().replace("www", "members", false)
        loader.executeRequest(url + "/loginapi/lp/login", options)
    }

    /**
     * Finalises the login on the given domain and navigates to it on success.
     *
     * @param url The url of the domain to finalise the login on.
     *
     */
    private fun finaliseLogin(url: String) {
        val loader = HttpLoader()
        val options = HttpLoader.RequestOptions()
        options.contentType = HttpLoader.ContentType.FORM_ENCODED
        options.method = HttpLoader.HttpMethod.POST
        val data = QueryString()
        // PSTK is left out when no session token is held.
        if(sessionToken != null) {
            data.put("PSTK", sessionToken!!) // Add session token to query if one was provided
        }
        options.data = data.toEncodedString()
        // A success response only switches to the finalised URL; its body is ignored.
        loader.bytesCallback = { it -> onFinaliseLoginResponse(url, it) }
        loader.errorMessageCallback = { it -> onFinaliseLoginFailed(it) }
        loader.executeRequest(url + "/loginpageredirectapi/finaliselogin", options)
    }

    /**
     * Switches the app to the target domain and refreshes it.
     *
     * @param url The url to redirect to.
     */
    private fun navigateToDomain(url: String) {
        // This throws if the built string is not a valid URL.
        GlobalState.config.domain = URL(url)
        GlobalState.sportsConfig.reload()
    }

    /**
     * Retrieves the redirect domain after successful login
     *
     * @param variables The query data to include in the request
     */
    private fun requestDomainComplete(variables: QueryString) {
        val loader = HttpLoader()
        val options = HttpLoader.RequestOptions()
        options.contentType = HttpLoader.ContentType.FORM_ENCODED
        options.urlVariables = variables
        options.method = HttpLoader.HttpMethod.GET
        loader.bytesCallback = { it -> onDomainCompleteResponse(it) }
        loader.errorMessageCallback = { onDomainCompleteFailed(it) }
        // The redirect and domain requests use the base URL from GlobalState.getBaseUrl. The
        // login request uses the members URL instead.
        val url = GlobalState.getBaseUrl()
        loader.executeRequest(url + "/loginpageredirectapi/domain", options)
    }

    /**
     * Parses a success login response JSON into a [MembersResponse] and notifies the delegate.
     * If any region fields exist in the data, region specific code will execute and prevent delivery a login success.
     *
     * @param data The received response to parse.
     */
    private fun onLoginResponse(data: ByteArray) {
        try {
            val json = String(data, Charsets.UTF_8)
            val response = JsonUtil.fromString(json, MembersResponse::class.java)
            val status = response.authenticationStatus;
            // A missing status is treated the same as not authenticated. The flag is cleared and
            // the parsed response goes to the delegate.
            if(status == null || status == AuthenticationStatus.STATUS_NOT_AUTHENTICATED.value) {
                loginInProgress = false
                delegate?.get()?.onResponse(response);
            }
            else {
                // Notifications are required only when the response says so explicitly. A null
                // value counts as false.
                GlobalState.lazyHandlerTwo.notifications = response.notificationsRequired == true
                val txtLUN = response.txtLUN
                if (txtLUN != null) {
                    GlobalState.lazyHandlerTwo.setUserName(txtLUN)
                }
                // Handle country specific code if needed
                if (!handleCountryState(response)) {
                    delegate?.get()?.onResult(response)
                    // The redirect request runs only after onLoginSuccess. Its response decides
                    // whether the app ends up logged in.
                    requestRedirect()
                } else {
                    // The flag is cleared even though the domain request may still be running.
                    loginInProgress =
                        false // Login is still happening but being handled by country specific code and doesn't want to report success
                }
            }
        } catch (ex: Throwable) { // Report exception
            loginInProgress = false
            // The report lists each cookie's name and domain, one per line, for example "aps03 ->
            // host".
            val cookies = CookieStoreManager.getInstance().getCookies()
            // Format cookies for printing, without their values
            var cookieReport = ""
            for (cookie in cookies) {
                // Extract fields from each cookie
                val cName = cookie.name
                val cDomain = cookie.domain
                cookieReport +=
                    "$cName -> $cDomain" + "\n"
            }
            GlobalState.logger.log("Failed decode login data", LogLevel.ERROR, mapOf(
                "Error" to (ex.message ?: ""),
                "Login data" to String(data, Charsets.UTF_8),
                "Cookie" to cookieReport
            ))
            delegate?.get()?.onResponse(null)
        }
    }

    /**
     * Notifies the delegate of the resulting login in a failure state.
     *
     * @param error The error.
     */
    private fun onLoginFailed(error: String) {
        loginInProgress = false
        delegate?.get()?.onResponse(null)
    }

    /**
     * Navigates to the domain the login was finalised on.
     *
     * @param url The url of the finalised domain.
     * @param data The byte array of data received in the response.
     */
    private fun onFinaliseLoginResponse(url: String, data: ByteArray) = navigateToDomain(url)

    /**
     * Notifies the delegate of the finish login failure.
     *
     * @param error The error.
     */
    private fun onFinaliseLoginFailed(error: String) {
        loginInProgress = false
        delegate?.get()?.onResponse(null)
    }

    /**
     * Requests the login details from the redirect endpoint.
     */
    private fun requestRedirect() {
        var loader = HttpLoader();
        var options = HttpLoader.RequestOptions();
        var data = QueryString()
        // The redirect request always sends IS=1.
        data.put("IS", VALUE_ONE)
        options.contentType = HttpLoader.ContentType.FORM_ENCODED
        options.urlVariables = data
        options.method = HttpLoader.HttpMethod.GET
        loader.bytesCallback = { it -> onRedirectComplete(it)}
        loader.errorMessageCallback = { it -> onRedirectError(it) }
        val url = GlobalState.getBaseUrl()
        loader.executeRequest(url + "/loginpageredirectapi/redirect", options);
    }

    /**
     * Applies the login details received from the redirect endpoint.
     */
    private fun onRedirectComplete(data: ByteArray) = applyLoginProperties(data)

    /**
     * Notifies the delegate of the login dismiss on redirect error
     *
     * @param error The error.
     */
    private fun onRedirectError(error: String) {
        // A redirect failure dismisses the login instead of reporting an error.
        loginInProgress = false
        delegate?.get()?.onDismiss()
    }

    /**
     * Parses the pipe separated login details, stores them and notifies the delegate.
     *
     * @param data The received login details.
     */
    private fun applyLoginProperties(data: ByteArray) {
        val sData = String(data, Charsets.UTF_8)
        val loginDetails = sData.split("|") // Split login string into parts
        // The body is pipe-separated, and a leading "True" marks success. Index 1 is the language,
        // 3 the odds type, 4 the session token, 5 the country id, 6 to 8 further aps03 fields,
        // and 9 an optional pin flag; index 2 is never read. So a success body such as
        // "True|L|x|2|S|C|F|H|T" must carry at least nine fields.
        if (loginDetails.isNotEmpty() && loginDetails[0] == "True") {
            CookieStoreManager.getInstance().setCookie("aps03", "lng", loginDetails[1]) // Language
            GlobalState.lazyHandlerTwo.updateLanguage(loginDetails[1])
            CookieStoreManager.getInstance().setCookie("aps03", "oty", loginDetails[3])

            // A non-numeric odds type is logged and leaves the format unchanged. A number that
            // OddsFormat does not recognise falls back to Fractional.
            var oddsType = loginDetails[3].toIntOrNull()
            if(oddsType != null) {
                GlobalState.lazyHandlerTwo.setOddsFormat(OddsFormat.lookup(oddsType) ?: OddsFormat.Fractional)
            }
            else {
                GlobalState.logger.log("Unable to set odds type value", LogLevel.ERROR)
            }

            CookieStoreManager.getInstance().setSessionToken(loginDetails[4]) // Session token
            CookieStoreManager.getInstance().setCookie("aps03", "ct", loginDetails[5]) // Country id
            GlobalState.lazyHandlerTwo.countryId = loginDetails[5] // Set country id from cookie data
            CookieStoreManager.getInstance().setCookie("aps03", "cf", loginDetails[6])
            CookieStoreManager.getInstance().setCookie("aps03", "hd", loginDetails[7])
            CookieStoreManager.getInstance().setCookie("aps03", "tt", loginDetails[8])

            // The pin flag is optional
            if(loginDetails.size > 9) {
                // Only "true", in any letter case, enables the pin. Any other text disables it.
                val isPinRequired = loginDetails[9].toBoolean()
                GlobalState.lazyHandlerTwo.pinRequired = isPinRequired
                // Load the stored login preferences, falling back to a new instance
                val preferencesKey = LoginPreferences::class.qualifiedName
                val storedPreferences: Serializable2
                if (preferencesKey == null) {
                    storedPreferences = LoginPreferences::class.constructors.first().call()
                } else {
                    val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
                    if (cachedPreferences != null) {
                        storedPreferences = cachedPreferences as LoginPreferences
                    } else {
                        val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                        if (json != null) {
                            storedPreferences = try {
                                JsonUtil.fromStringWithType<Serializable2>(json, object : TypeToken<LoginPreferences>() {}.type)
                            } catch (e: Exception) {
                                LoginPreferences::class.constructors.first().call()
                            }
                        } else {
                            storedPreferences = LoginPreferences::class.constructors.first().call()
                        }
                        UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
                    }
                }
                val preferences = storedPreferences as LoginPreferences
                // This changes the shared cached instance, so other readers of the cache see the
                // new value.
                preferences.enabled = isPinRequired
            }

            GlobalState.lazyHandlerTwo.setLoggedIn(true) // Set logged in as true
            loginInProgress = false
            delegate?.get()?.onDataReceived(data)
        } else { // Failed login response
            GlobalState.logger.log("Failed to login", LogLevel.ERROR, mapOf("Props" to loginDetails.toString()))
            GlobalState.lazyHandlerTwo.setLoggedIn(false) // Set logged in as false
            loginInProgress = false
            delegate?.get()?.onDismiss() // Notify login dismiss
        }
        // After either branch the cookie store mirrors the main handler's logged-in state.
        CookieStoreManager.getInstance().setLoggedIn(GlobalState.lazyHandlerTwo.isLoggedIn);
    }

    /**
     * Some countries have special code that needs to be executed before login completion.
     * Check for country specific code & handle if needed.
     *
     * @param response The most appropriate specialised response for handling.
     */
    private fun handleCountryState(response: MembersResponse?): Boolean {

        // This returns true for every isXP response, whether the domain request was started or the
        // required fields were missing. A true result stops the caller from reporting success.
        // Only false lets the normal success and redirect path run.
        if (response != null && response.xP) { // Only execute for specified regions
            // The active state id is used unless it is 0; in that case the country state id is
            // used.
            val ActiveId =
                if (response.activeStateId != 0) response.activeStateId else response.countryStateId
            if (response.sessionId != null && response.countryId != null && ActiveId != null) { // If all required params are present
                // This overwrites any value set through setCountryId. The value is what
                // finaliseLogin later sends as PSTK.
                sessionToken = response.sessionId // Set session token for login finalisation step
                val data = QueryString()
                val id = response.countryId
                if (id != null) {
                    // The country id is sent as the decimal text of its toInt() value.
                    data.put("countryid", id.toInt().toString())
                }
                data.put("countrystateid", ActiveId.toString())
                requestDomainComplete(data) // Store required country specific params and request domain complete step
                return true // Country specific ready to return
            } else {
                delegate?.get()?.onResponse(response) // Response is missing required parameters so call error delegate method
                return true // Country specific still in progress
            }
        }
        return false // Country specific code does not need to be executed
    }

    /**
     * Notifies the delegate of the resulting login error.
     *
     * @param error The error.
     */
    private fun onDomainCompleteFailed(error: String) {
        delegate?.get()?.onResponse(null)
    }

    /**
     * Builds the redirect url from the received domain details and finalises the login.
     *
     * @param data The data received.
     */
    private fun onDomainCompleteResponse(data: ByteArray) {
        try {
            val json = String(data, Charsets.UTF_8)
            val response = JsonUtil.fromString(json, MembersResponse::class.java)
            // A null domain or subdomain goes to the delegate as an error. An empty subdomain only
            // drops that segment from the new URL.
            if (response.domain != null && response.subDomain != null) { // Check Domain data
                val currentDomainFull =
                    GlobalState.config.domain.hostWithScheme().replace("https://", "") // Get current domain as a string
                // For example, "m.a.b.com" gives four parts ending in "com", so the middle segment
                // is "b". "m.a.com" gives three parts, so the middle segment is "a". The first
                // part is always kept as the host prefix of the new URL.
                val currentDomainParts = currentDomainFull.split(".") // Split domain by separator
                val middleSegment =
                    if (currentDomainParts.size == 4 && currentDomainParts[3] == "com") currentDomainParts[2] else currentDomainParts[1] // Get middle segment
                val newDomain: String
                if (response.subDomain != "") { // Special case if a subdomain exists
                    newDomain =
                        "${GlobalState.config.domain.protocol}://${currentDomainParts[0]}.${response.subDomain}.$middleSegment.${response.domain}" // build new redirect url
                } else { // Just build new redirect url without subdomain
                    newDomain =
                        "${GlobalState.config.domain.protocol}://${currentDomainParts[0]}.$middleSegment.${response.domain}" // build new redirect url
                }
                finaliseLogin(newDomain) // Finalise login with new domain
            } else { // Not enough data to redirect
                delegate?.get()?.onResponse(response)
            }
        } catch (ex: Throwable) { // Report exception
            val cookies = CookieStoreManager.getInstance().getCookies()
            // Format cookies for printing, without their values
            var cookieReport = ""
            for (cookie in cookies) {
                // Extract fields from each cookie
                val cName = cookie.name
                val cDomain = cookie.domain
                cookieReport +=
                    "$cName -> $cDomain" + "\n"
            }
            GlobalState.logger.log("Failed decode domainComplete data", LogLevel.ERROR, mapOf(
                "Error" to (ex.message ?: ""),
                "Domain data" to String(data, Charsets.UTF_8),
                "Cookie" to cookieReport
            ))
            delegate?.get()?.onResponse(null)
        }
    }

    companion object {

        /**
         * These are the text values sent as AuthenticationMethod and, for "1", as IS.
         */
        const val VALUE_ZERO = "0"
        const val VALUE_ONE = "1"
        const val VALUE_TWO = "2"
        const val VALUE_THREE = "3"
        const val VALUE_FOUR = "4"
        const val VALUE_FIVE = "5"

    }
}

/*
 * Holds the signed-in user's state and settings as one mutable object, and tells registered
 * UserPropertyListener objects when some of them change. Most values are read through several
 * alias properties that return the same backing field. Values are written through setX methods,
 * apart from the public vars. A few setters compare against the current value and notify listeners
 * only on a real change. The other setters, and any public var assigned directly, change their
 * value without telling anyone. Each notifying setter picks its own callback (a user-name change
 * arrives as onPhoneChanged), so the setter, not the callback name, shows which value changed.
 */
package com.calbeza.gen6.data


/**
 * The app's user: log-in state and the settings the sports configuration (flash vars) gives,
 * with the listeners that hear when they change. GlobalState holds the one instance
 * (lazyHandlerTwo / user).
 */
class User {

    /**
     * Listeners are kept in the order they were added. addListener keeps each one at most once, so
     * a second add is ignored and a single remove takes it off.
     */
    private val listeners = ArrayList<UserPropertyListener>()

    /** The session is logged in (the header, its offers button, preference sync and the gaming preload read it). */
    val isEnabled: Boolean get() = loggedInState
    var valueStore: Any? = null
    var gamingAccess: Boolean = false
    val gaming: Boolean get() = gamingAccess

    val isLoggedIn: Boolean get() = loggedInState
    /**
     * Backs isEnabled, isLoggedIn and loggedIn. Only setLoggedIn writes it, so all three always
     * agree.
     */
    private var loggedInState = false
    val loggedIn: Boolean get() = loggedInState
    var isLoginPending: Boolean = false
    /** Whether the casino is offered to this user (the A to Z menu loads the casino splash only then). */
    var isCasinoEnabled: Boolean = false
    /**
     * Written only by setLoggedInFromCasino, which tells no listener.
     */
    var loggedInFromCasino: Boolean = false
        private set
    /** The user's balances, kept up to date by the balance pushes; made on first use. */
    val balanceModel: com.calbeza.gen6.util.BalanceModel by lazy { com.calbeza.gen6.util.UserBalanceStore() }

    val username: String get() = userName
    /**
     * Starts empty and backs username, userId and getUsername. setUserName is its only writer.
     */
    private var userName = ""
    val userId: String get() = userName
    var customerId: String = ""

    val languageId: String get() = languageIdValue
    /**
     * The language id and code are kept apart. setLanguageId changes only this field and
     * setLanguages/updateLanguage change only languageCode, so the two can disagree.
     */
    private var languageIdValue = "1"
    var languageCode: String = "en"
        private set
    val language: String get() = languageCode

    val oddsFormat: OddsFormat get() = odds
    private var odds = OddsFormat.Fractional
    val oddsType: OddsFormat get() = odds
    var acceptOddsChange: SwitchState = SwitchState.DISABLED
        private set

    /**
     * Public var, so assigning it directly skips setTzi's change check and its
     * onSecondaryNameChanged call.
     */
    var timezoneId: String = ""
    var timeOffsetMinutes: Int = 0
        private set
    val offsetMinutes: Int get() = timeOffsetMinutes
    val timeZone: String get() = timezoneId
    /**
     * The label comes from tdn ("UK" until setTdn runs), not from timezoneId.
     */
    val timeZoneLabel: String get() = tdn
    var timeFormat: TimeFormat = TimeFormat.HOURS_24
        private set
    var isTimezoneChangeAllowed: Boolean = true

    /**
     * Public var, like timezoneId, so a direct assignment bypasses setInactivityTimeout and its
     * onEmailChanged call.
     */
    var inactivityLimit: String = ""
    var inactivityPopupEnabled: Boolean = false
        private set
    var activityLimit: String = ""
    var sessionLength: Float = 0f
        private set

    var zoneId: String = ""
        private set
    var currencyCode: String = "GBP"
        private set
    var currencyId: Int = 0
        private set
    var currencyDecimalSeparator: Char? = null
        private set
    var countryCode: String = "--"
        private set
    val country: String get() = countryCode
    var countryId: String = ""
    var countryStateId: String = ""
        private set
    var countryStateCode: String = ""
        private set
    var countryGroupId: String = ""
        private set
    var registeredCountryCode: String = ""
        private set
    var regionCode: String = ""
    val region: String get() = regionCode
    var racingRegionId: String = ""
        private set
    var regulatorCode: String = ""
    var tdn: String = "UK"
        private set

    var customerType: CustomerType = CustomerType.EXISTING_DEPOSITED
        private set
    var displayGroupId: AccountType? = null
        private set
    var exclusionLevel: FilterMode? = null
        private set
    var siteFilteredUsingNumberValues: Boolean = false
    var userOfferStatus: Int = 0
        private set
    val ccrmOfferStatus: Int get() = userOfferStatus
    var promotionFlags: Int = 0

    var brazeId: String = ""
        private set
    val brazeUid: String get() = brazeId
    /**
     * This app's platform id, which nothing sets: no answer carries it, the app sends it (login, members pages, deposit
     * information). The first commit names it once, in OpenAccountView's link to the members main page (platformid=74),
     * the page that FooterTextStyles links with this value.
     */
    var platformId: String = "74"
    var secondaryBrand: String = ""
    var locationFlag: Boolean = false
    var isRestricted: Boolean = false
    var restrictedBettingEnabled: Boolean = false
        private set
    var sessionExpired: Boolean = false
    var hasSession: Boolean = false
    /** A game reports here (Gaming_SessionStateChanged) that the user's session changed under it. */
    val sessionState = SessionState()
    var popupSuppressed: Boolean = false
    var popupMessage: String = ""
    var notifications: Boolean = true
    var pinRequired: Boolean = false
    var countryType: String = ""
    var rrid: String = ""
    var epochLastLoginTime: String = ""
        private set
    var lugasPlayerId: String = ""
        private set
    var ofq21: String = ""
        private set
    var telephoneBettingId: String = ""
        private set
    var codiceFiscale: String = ""
        private set
    var geoComplyId: String = ""
        private set
    var ppmActive: Boolean = false
        private set
    var allowPlayCgbv: Boolean = false
        private set

    /**
     * The properties username, platformId and languageId already compile to the JVM getters
     * getUsername, getPlatformId and getLanguageId. These functions take other JVM names to avoid
     * a signature clash, and Kotlin callers still use the names shown.
     */
    @JvmName("getUsernameFn") fun getUsername(): String = userName
    @JvmName("getPlatformIdFn") fun getPlatformId(): String = platformId
    /** The app build version sent with platform commands (as in the user agent), e.g. "8.0.44.00". */
    fun getPlatformVersion(): String = "8.0.44.00-row".split("-")[0]
    @JvmName("getLanguageIdFn") fun getLanguageId(): String = languageIdValue

    fun addListener(listener: UserPropertyListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: UserPropertyListener) {
        listeners.remove(listener)
    }

    /**
     * Aliases of addListener and removeListener on the same list, so a listener added through any
     * add is taken off by any remove.
     */
    fun addDelegate(listener: UserPropertyListener) = addListener(listener)
    fun removeDelegate(listener: UserPropertyListener) = removeListener(listener)
    fun addUserListener(listener: UserPropertyListener) = addListener(listener)
    fun removeUserListener(listener: UserPropertyListener) = removeListener(listener)
    fun addObserver(listener: UserPropertyListener) = addListener(listener)
    fun removeObserver(listener: UserPropertyListener) = removeListener(listener)

    // Listeners are told over a copy, so one may remove itself while being told; one that an earlier listener removed
    // (a view the page's reload took off, its onStemDetached) is no longer told.
    private fun notify(call: (UserPropertyListener) -> Unit) {
        for (listener in listeners.toList()) if (listener in listeners) call(listener)
    }

    /**
     * An empty string or "0" means no limit: "30" gives true, while "0" and "" give false.
     */
    fun isActivityLimitEnabled(): Boolean = activityLimit.isNotEmpty() && activityLimit != "0"

    /**
     * currencyDecimalSeparator stays null until setCurrencyDecimalSeparator runs, so callers get
     * '.' until then.
     */
    fun decimalSeparator(): Char = currencyDecimalSeparator ?: '.'

    /**
     * Returns before notifying when the state is unchanged, so calling setLoggedIn(true) twice
     * tells listeners once, through onFlagChanged.
     */
    fun setLoggedIn(value: Boolean) {
        if (loggedInState == value) return
        loggedInState = value
        notify { it.onFlagChanged(this, value) }
    }

    fun setLoggedInFromCasino(value: Boolean) {
        loggedInFromCasino = value
    }

    /**
     * Same change check as setLoggedIn; a new user name reaches listeners as onPhoneChanged.
     */
    fun setUserName(value: String) {
        if (userName == value) return
        userName = value
        notify { it.onPhoneChanged(this, value) }
    }

    fun setLanguageId(value: String) = updateLanguageId(value)

    /**
     * A new language id reaches listeners as onNameChanged, and an equal one is dropped.
     */
    fun updateLanguageId(value: String) {
        if (languageIdValue == value) return
        languageIdValue = value
        notify { it.onNameChanged(this, value) }
    }

    /**
     * Only the first code is kept, and an empty array makes first() throw NoSuchElementException.
     */
    fun setLanguages(codes: Array<String>) = updateLanguage(codes.first())

    /**
     * No change check and no notification, so listeners are not told when the language code
     * changes.
     */
    fun updateLanguage(code: String) {
        languageCode = code
    }

    fun setOddsFormat(value: OddsFormat) = updateOddsFormat(value)

    /**
     * Listeners hear a new odds format as onAddressChanged.
     */
    fun updateOddsFormat(value: OddsFormat) {
        if (odds == value) return
        odds = value
        notify { it.onAddressChanged(this, value) }
    }

    /**
     * Listeners hear a new odds-change setting as onStatusChanged.
     */
    fun updateAcceptOddsChange(value: SwitchState) {
        if (acceptOddsChange == value) return
        acceptOddsChange = value
        notify { it.onStatusChanged(this, value) }
    }

    /**
     * Listeners hear timezone id changes as onSecondaryNameChanged.
     */
    fun setTzi(value: String) {
        if (timezoneId == value) return
        timezoneId = value
        notify { it.onSecondaryNameChanged(this, value) }
    }

    /**
     * Listeners hear offset changes as onLevelChanged with the minutes: 60 after 0 is sent, and
     * setting 60 again tells no one.
     */
    fun setTzam(minutes: Int) {
        if (timeOffsetMinutes == minutes) return
        timeOffsetMinutes = minutes
        notify { it.onLevelChanged(this, minutes) }
    }

    /**
     * Listeners hear a new inactivity limit as onEmailChanged.
     */
    fun setInactivityTimeout(value: String) {
        if (inactivityLimit == value) return
        inactivityLimit = value
        notify { it.onEmailChanged(this, value) }
    }

    /**
     * Listeners get only whether the status equals 1. Going from 0 to 2 sends false and 2 to 0
     * also sends false, so they cannot tell those values apart. An equal value sends nothing.
     */
    fun setUserOfferStatus(value: Int) {
        if (userOfferStatus == value) return
        userOfferStatus = value
        notify { it.onVerifiedChanged(this, value == 1) }
    }

    /**
     * From here down, each setter just stores its value, with no change check and no listener
     * call.
     */
    fun setInactivityPopupEnabled(value: Boolean) { inactivityPopupEnabled = value }
    fun setBetTimeleft(value: Float) { sessionLength = value }
    fun setZid(value: String) { zoneId = value }
    fun setCurrencyCode(value: String) { currencyCode = value }
    fun setCurrencyId(value: Int) { currencyId = value }
    fun setCurrencyDecimalSeparator(value: Char) { currencyDecimalSeparator = value }
    fun setEpochLastLoginTime(value: String) { epochLastLoginTime = value }
    fun setLugasPlayerId(value: String) { lugasPlayerId = value }
    fun setTimeFormat(value: TimeFormat) { timeFormat = value }
    fun setCustomerType(value: CustomerType) { customerType = value }
    fun setTdn(value: String) { tdn = value }
    fun setRegisteredCountryCode(value: String) { registeredCountryCode = value }
    fun setCountryStateId(value: String) { countryStateId = value }
    fun setCountryCode(value: String) { countryCode = value }
    fun setCountryStateCode(value: String) { countryStateCode = value }
    fun setRacingRegionId(value: String) { racingRegionId = value }
    fun setCountryGroupId(value: String) { countryGroupId = value }
    fun setOfq21(value: String) { ofq21 = value }
    fun setTelephoneBettingId(value: String) { telephoneBettingId = value }
    fun setCodiceFiscale(value: String) { codiceFiscale = value }
    fun setRestrictedBettingEnabled(value: Boolean) { restrictedBettingEnabled = value }
    fun setGeoComplyId(value: String) { geoComplyId = value }
    fun setBrazeId(value: String) { brazeId = value }
    fun setDisplayGroupId(value: AccountType) { displayGroupId = value }
    fun setExclusionLevel(value: FilterMode) { exclusionLevel = value }
    fun setPpmActive(value: Boolean) { ppmActive = value }
    fun setAllowPlayCgbv(value: Boolean) { allowPlayCgbv = value }
}

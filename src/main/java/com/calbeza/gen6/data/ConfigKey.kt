/*
 * Lists named configuration keys, each built from a short id and exposed only through its derived
 * key string. A caller picks a constant and reads key to get the lookup name; the enum holds no
 * values and does no lookup itself.
 */
package com.calbeza.gen6.data

/**
 * The id is a plain constructor parameter, not a property, so after construction only the prefixed
 * key can be reached from a constant.
 */
enum class ConfigKey(
    id: String
) {
    AppPaginationEnabled("PAG"),
    AppScreenshotDuration("AA"),
    AzLottoFilter("FA"),
    BiometricLoggingEnabled("BI"),
    CountersEnabled("EC"),
    CurrentInfoV4("UC"),
    FreeBetCountries("FC"),
    LeftHandMenuLoggingEnabled("LML"),
    LogFailedDomains("LFDA"),
    OfferBadge("OB"),
    OpenBetsEnabled("OP"),
    SiteSearchWebEnabled("SW"),
    SiteSearchMinCharacters("SC"),
    WebviewLoadLogging("WV"),
    WebviewHttpLogging("WH"),
    TopicId("IT"),
    Name("NA"),
    GeoServicesLogging("GL"),
    NativeAppRefresh("ARA"),
    AppSoccerSpecialEventsPaginationEnabled("EP"),
    BetCreditsExpiryDateShow("BE"),
    OpenAccount("OAA"),
    OpenAccountUrlMatch("OAU"),
    LandscapeModeEnabled("LA"),
    IncludeRegulatoryImageInHeader("AHIA"),
    RegulatoryHeaderColorUpdate("AHCU"),
    ForceClearAAATCookies("ANAC"),
    LogLevel("LOGLA"),
    BetShareLinksEnabled("BSL"),
    AndroidJavascriptNudge("AJS"),
    ShowPlayableBalance("SPB"),
    GoogleServiceCardScanningCountryIDExclusionList("CS"),
    HighCpuUsageMeasurement("HCPU"),
    MOSDisplayCVV("MDCVVA"),
    WinLossEnabledCountries("WLI"),
    ImprovedRacingEnablement("AUA"),
    ImprovedRacingEnablementROW("RIA"),
    RaceCardV2ShowClassificationRegion("RCCI"),
    RaceRegionID("RRIDA"),
    PaymentNotifications("PNA"),
    CardShareEnabled("CSE-Android"),
    BrazeNativeIAMEnabled("IAMA"),
    ReuseLateralSwitcher("RLSA"),
    EnableQuickDepositProfiling("DQDP"),
    CleanTreeLookup("CTLA"),
    AcceptOddsOrLinesEnabled("AOCW"),
    AnalyticsLogging("AAT"),
    QuickDepositApiFirstStage("QDA1-V3"),
    StuvShowHeaderBlacklist("SSHB"),
    SportsRestricted("SPR"),
    ContentProbeLoggingPercentage("PCAR"),
    StateSelect("SS-Android"),
    NewWebviewReloadLogic("ANR"),
    WelcomeBonusBalance("WBA"),
    PromosPageEnablement("PROMOSP"),
    LoginMessagingEnabled("LME"),
    UseRacingId("URID"),
    ShowWithdrawMembers("SWM"),
    CloudflareContentRoutingEnabled("CFWRA"),
    CloudflareContentRoutingCountries("CFWCA"),
    QuickDepositIframeEnabled("QDIE");

    /**
     * Prefixes the id as it stands, so AppPaginationEnabled gives "P_CONFIG_PAG" and StateSelect
     * gives "P_CONFIG_SS-Android"; a new constant that reused an existing id would share that key.
     */
    val key: String = "P_CONFIG_$id"
}

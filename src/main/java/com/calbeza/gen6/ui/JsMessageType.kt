/*
 * Maps message-name strings to named constants and back. Each constant stores one name, and
 * getMessageName returns it. The companion builds a table from every constant, keyed by that name,
 * so an incoming string can be resolved to its constant. Most names follow
 * ns_<module>_<suffix>.<action>, so the same action under two modules gives two separate keys; a
 * few are bare words with no module or dot.
 */
package com.calbeza.gen6.ui

import com.calbeza.gen6.util.LookupTable

/**
 * The constant's Kotlin name and its string are independent. Only the string is matched, exactly
 * and case-sensitively, because the table keys are plain Strings.
 */
enum class JsMessageType(private val messageName: String) {

    Console("ns_appconsolemodule_app.console"),
    ReportJSError("ns_appconsolemodule_app.reportJSError"),
    /**
     * These bare keys carry no module prefix or dot, unlike most names here.
     */
    Members("members"),
    Extra("extra"),
    Gaming("gaming"),
    PageBlocked("pageblocked"),
    /**
     * The action navigateToSports recurs under several modules; only the part before the dot tells
     * those constants apart.
     */
    PodNavigateToFantasySports("ns_freegamespodmodule_app.navigateToSports"),
    SportsConfig("sportsconfig"),
    WebsiteConfig("websiteconfig"),
    SupportsPopularClassification("ns_classificationribbonmodule_app.supportsPopularClassification"),
    CallbackRegistration("callbackRegistration"),
    /**
     * Public and private push each come as subscribe, unsubscribe and send triples that differ
     * only in the public_ or private_ prefix.
     */
    PublicPushSubscribe("ns_appconsolemodule_app.public_subscribe"),
    PublicPushUnsubscribe("ns_appconsolemodule_app.public_unsubscribe"),
    PublicPushSend("ns_appconsolemodule_app.public_send"),
    PrivatePushSubscribe("ns_appconsolemodule_app.private_subscribe"),
    PrivatePushUnsubscribe("ns_appconsolemodule_app.private_unsubscribe"),
    PrivatePushSend("ns_appconsolemodule_app.private_send"),
    /**
     * The pull pair uses cancelsubscribe as one word rather than unsubscribe, so it cannot be
     * derived from the push names.
     */
    PullDataProcessorSubscribe("ns_appconsolemodule_app.pull_subscribe"),
    PullDataProcessorCancelSubscribe("ns_appconsolemodule_app.pull_cancelsubscribe"),
    /**
     * Render end and preload are separate keys under the same pagerender_ prefix.
     */
    PageRenderEnd("ns_appconsolemodule_app.pagerender_end"),
    PageRenderPreLoad("ns_appconsolemodule_app.pagerender_preload"),
    /**
     * This name uses an underscore, while JalvedorWebView_JalvedorPosition below uses camel case
     * under the same module. They are separate keys and must not be merged.
     */
    JalvedorPosition("ns_betsliploadermodule_app.jalvedor_position"),
    /**
     * Despite the shared MatchAlerts constant prefix, only the first two strings come from
     * matchalertsmodule; the next three come from pushnotificationsmodule.
     */
    MatchAlertsUpdated("ns_matchalertsmodule_app.alerts_updated"),
    MatchAlertsRetrieveSubscriptions("ns_matchalertsmodule_app.retrieve_subscriptions"),
    MatchAlertsDisplayNotificationsDisabled("ns_pushnotificationsmodule_app.display_notifications_disabled"),
    MatchAlertsDisplayNotificationsSelfExcluded("ns_pushnotificationsmodule_app.display_notifications_self_excluded"),
    MatchAlertsAskForPermission("ns_pushnotificationsmodule_app.ask_for_permission"),
    /**
     * The realityCheck and inactivityAlert pairs each match a remain-logged-in key with a
     * logged-out key.
     */
    ActivityLimitRemainLoggedIn("ns_activitylimitmodule_app.realityCheckRemainLoggedIn"),
    ActivityLimitLoggedOut("ns_activitylimitmodule_app.realityCheckLoggedOut"),
    InactivityAlertRemainLoggedIn("ns_activitylimitmodule_app.inactivityAlertRemainLoggedIn"),
    InactivityAlertLoggedOut("ns_activitylimitmodule_app.inactivityAlertLoggedOut"),
    SessionExpired("ns_appconsolemodule_app.sessionExpired"),
    OpenExternalCard("ns_appconsolemodule_app.openExternalCard"),
    /**
     * LaunchLogin comes from loginlib, while LaunchNativeLogin further down is a separate
     * appconsolemodule key.
     */
    LaunchLogin("ns_loginlib_app.launchLogin"),
    LaunchQuickDeposit("ns_appconsolemodule_app.launchQuickDeposit"),
    NavigateToInplayTab("ns_appconsolemodule_app.navigateToInplayTab"),
    NavigateToCasinoTab("ns_appconsolemodule_app.navigateToCasinoTab"),
    NavigateToSearchTab("ns_appconsolemodule_app.navigateToSearchTab"),
    LastLoginAvailable("ns_appconsolemodule_app.lastLoginAvailable"),
    /**
     * The action starts with a capital N, so a lowercase navigateToSearch would not resolve to
     * this constant.
     */
    AtoZNavigateToSearchTab("ns_webnavmodule_app.NavigateToSearch"),
    SiteSearchIsSchemeSupported("ns_sitesearchmodule_app.isSchemeSupported"),
    GeoComplyRequest("ns_geocomplynativemodule_app.geocomply_request"),
    DisplayStateChangedPopup("ns_geocodingmodule_app.displayStateChangedPopup"),
    LogoutAndDomainRedirect("ns_geocodingmodule_app.logoutAndDomainRedirect"),
    LogoutAndDomainRedirectMembers("ns_pushmessagelib_app.logoutAndDomainRedirectMembers"),
    SiteSearchNavigateToSports("ns_sitesearchmodule_app.navigateToSports"),
    EditBetsPosition("ns_editbetmodule_app.editbet_position"),
    /**
     * The constant is EditBetsState but the string ends in editbet_cache_state; lookups go by the
     * string.
     */
    EditBetsState("ns_editbetmodule_app.editbet_cache_state"),
    Cheese("ns_appconsolemodule_app.cheese"),
    BetCallToggleSpeaker("ns_betcallmodule_app.toggleSpeaker"),
    BetCallIsSpeakerOn("ns_betcallmodule_app.isSpeakerOn"),
    BetCallCall("ns_betcallmodule_app.call"),
    BetCallEndCall("ns_betcallmodule_app.endCall"),
    InPlayFixtureNotFound("ns_inplayeventviewmodule_app.inplayFixtureNotFound"),
    NavigateFromHomeToInplay("ns_homepageinplaymodule_app.navigateFromHomeToInplay"),
    ClassificationRibbonNavigateToSports("ns_classificationribbonmodule_app.navigateToSports"),
    /**
     * NavigateToSports and NavigateWithinSports are distinct appconsolemodule keys, alongside the
     * module-specific navigateToSports variants above.
     */
    NavigateToSports("ns_appconsolemodule_app.navigateToSports"),
    NavigateWithinSports("ns_appconsolemodule_app.navigateWithinSports"),
    SpecialEventsNavigateToInPlay("ns_specialeventsmodule_app.navigateToInplay"),
    /**
     * Maps to navigateToSportsSplash, the same action as the next line but under
     * specialeventsmodule.
     */
    SpecialEventsNavigationToSports("ns_specialeventsmodule_app.navigateToSportsSplash"),
    NavigateToSportsSplash("ns_promobannerslhsmodule_app.navigateToSportsSplash"),
    SwitchToLottoSplash("ns_lottohomepagepodmodule_app.switchToLottoSplash"),
    BalanceChanged("ns_appconsolemodule_app.balanceChanged"),
    BettingBannerAvailable("ns_bettingbannersmodule_app.bettingbanneravailable"),
    /**
     * These two feature-fixture keys come from different modules and end in ippg and homepage
     * respectively.
     */
    FeatureFixturePodAvailableIPPG("ns_stylingfeaturedfixturemodule_app.featurefixturepodavailableippg"),
    FeatureFixturePodAvailableHomePage("ns_featuredfixturehomemodule_app.featurefixturepodavailablehomepage"),
    RenderMembersActivityAlert("ns_activitylimitmodule_app.renderMembersActivityAlert"),
    RenderMembersNotification("ns_webconsolelib_app.renderMembersNotification"),
    InPlayLauncherLateralSwitcherSupported("ns_homepageinplaymodule_app.inPlayLauncherLateralSwitcherSupported"),
    /**
     * setProperty and watchProperty are a pair of separate keys under appconsolemodule.
     */
    AppConsoleModuleSetProperty("ns_appconsolemodule_app.setProperty"),
    AppConsoleModuleWatchProperty("ns_appconsolemodule_app.watchProperty"),
    /**
     * These Jalvedor keys sit under appconsolemodule and are distinct from the betsliploadermodule
     * JalvedorWebView_ keys further down.
     */
    JalvedorAddBet("ns_appconsolemodule_app.jalvedorAddBet"),
    JalvedorRemoveBet("ns_appconsolemodule_app.jalvedorRemoveBet"),
    JalvedorRemoveAllBets("ns_appconsolemodule_app.jalvedorRemoveAllBets"),
    JalvedorShow("ns_appconsolemodule_app.jalvedorShow"),
    JalvedorHide("ns_appconsolemodule_app.jalvedorHide"),
    /**
     * The constant names say BetAdded and BetRemoved while the strings say AddBet and RemoveBet;
     * the JalvedorWebView_ counterparts use BetAdded and BetRemoved in their strings.
     */
    JalvedorBetBuilderBetAdded("ns_appconsolemodule_app.jalvedorBetBuilderAddBet"),
    JalvedorBetBuilderBetRemoved("ns_appconsolemodule_app.jalvedorBetBuilderRemoveBet"),
    JalvedorBetBuilderClearTray("ns_appconsolemodule_app.jalvedorBetBuilderClearTray"),
    /**
     * The JalvedorWebView_ prefix groups constants on the native side only. Their strings still
     * come from betsliploadermodule or betslipcorelib as written.
     */
    JalvedorWebView_JalvedorPosition("ns_betsliploadermodule_app.jalvedorPosition"),
    JalvedorWebView_JalvedorSlipPosition ("ns_betsliploadermodule_app.jalvedorSlipPosition"),
    JalvedorWebView_JalvedorBetAdded("ns_betsliploadermodule_app.jalvedorBetAdded"),
    JalvedorWebView_JalvedorBetRemoved("ns_betsliploadermodule_app.jalvedorBetRemoved"),
    JalvedorWebView_JalvedorState("ns_betsliploadermodule_app.jalvedorState"),
    /**
     * This one and ResetBSCookie come from betslipcorelib rather than betsliploadermodule, unlike
     * their neighbours.
     */
    JalvedorWebView_JalvedorPropertiesChanged ("ns_betslipcorelib_app.jalvedorPropertiesChanged"),
    JalvedorWebView_JalvedorBetBuilderBetAdded("ns_betsliploadermodule_app.jalvedorBetBuilderBetAdded"),
    JalvedorWebView_JalvedorBetBuilderBetRemoved("ns_betsliploadermodule_app.jalvedorBetBuilderBetRemoved"),
    JalvedorWebView_JalvedorBetBuilderClearTray("ns_betsliploadermodule_app.jalvedorBetBuilderClearTray"),
    JalvedorWebView_ResetBSCookie("ns_betslipcorelib_app.resetBSCookie"),
    /**
     * The string's action, JalvedorAutoReviewUpdate, starts with a capital J and does not follow
     * the constant name's wording.
     */
    JalvedorAcceptOddsChanged("ns_betslipuilib_app.JalvedorAutoReviewUpdate"),
    /**
     * The action is the generic valueChanged, so the module prefix is all that identifies this
     * key.
     */
    JalvedorSkipConfirm_ValueChanged("ns_betslipskipconfirmbetmodule_app.valueChanged"),
    SupportsInPlayFavourites("ns_favouriteslib_app.supportsInPlayFavourites"),
    FavouritesChanged ("ns_favouriteslib_app.favouritesChanged"),
    FavouritesResync("ns_favouriteslib_app.syncFavourites"),
    SortOrderChanged("ns_overviewstatsmodule_app.sortOrderChanged"),
    ExtraNativeScoreboards("ns_standalonescoreboardlib_app.extraNativeScoreboards"),
    SupportsGeoComplyStateManager("ns_geocomplynativemodule_app.supportsGeoComplyStateManager"),
    AppConsoleModuleHaptic("ns_appconsolemodule_app.haptic"),
    ShareReferralCode("ns_promobannerslhsmodule_app.shareReferralCode"),
    BetBuilderBannerNoHeaderCardType("ns_betbuilderbannerpodmodule_app.noHeaderCardType"),
    BetBuilderPlusHeaderConfig("ns_betbuilderplusmodule_app.headerConfig"),
    /**
     * The four mediaplayercorelib keys share one module and differ only in the action after the
     * dot.
     */
    MediaPlayerCoreLibVideoBetLaunch("ns_mediaplayercorelib_app.videoBetLaunch"),
    MediaPlayerCoreLibVideoJalvedorRemove("ns_mediaplayercorelib_app.videoJalvedorRemove"),
    MediaPlayerCoreLibVideoBetFullScreenViewerSupported("ns_mediaplayercorelib_app.videoBetFullScreenViewerSupported"),
    MediaPlayerCoreLibVideoJalvedorSetup("ns_mediaplayercorelib_app.videoJalvedorSetup"),
    /**
     * The close-fullscreen-button and streaming-markets keys come in disable/enable and show/hide
     * pairs under betsliploadermodule.
     */
    JalvedorWebView_DisableCloseFullscreenButton("ns_betsliploadermodule_app.disableCloseFullscreenButton"),
    JalvedorWebView_EnableCloseFullscreenButton("ns_betsliploadermodule_app.enableCloseFullscreenButton"),
    JalvedorWebView_ShowStreamingMarkets("ns_betsliploadermodule_app.showStreamingMarkets"),
    JalvedorWebView_HideStreamingMarkets("ns_betsliploadermodule_app.hideStreamingMarkets"),
    /**
     * updateClassificationContext exists under both navlib and appconsolemodule; each module's
     * string needs its own constant.
     */
    UpdateClassificationContext("ns_navlib_app.updateClassificationContext"),
    AppConsoleUpdateClassificationContext("ns_appconsolemodule_app.updateClassificationContext"),
    NavigationAuthorisationFailed("ns_navigationauthorisermodule_app.navigationAuthorisationFailed"),
    ClassificationRibbonNavigateToSearch("ns_classificationribbonmodule_app.navigateToSearch"),
    /**
     * shareBet likewise appears under betslipuilib and mybetsmodule as two separate keys.
     */
    ShareBetReceipt("ns_betslipuilib_app.shareBet"),
    MyBets_ShareBet("ns_mybetsmodule_app.shareBet"),
    TeamKitsConfig("ns_teamkitsmodule_app.setTeamKitsConfig"),
    SetCouponHeaderConfig("ns_stylingprematchheaderlib_app.setCouponHeaderConfig"),
    PreloadHeaderImage("ns_stylingprematchheaderlib_app.preloadHeaderImage"),
    SetSplashHeaderImage("ns_appconsolemodule_app.setSplashHeaderImage"),
    /**
     * The module part ends in _util rather than _app, breaking the usual prefix pattern.
     */
    SupportsClipboardWrite("ns_clipboardlib_util.supportsClipboardWrite"),
    ThreatMatrixInitiateProfiling("ns_openaccountlib_app.InitiateProfiling"),
    GetAppInset("ns_appconsolemodule_app.getAppInset"),
    GetAppRegHeader("ns_appconsolemodule_app.getAppRegHeader"),
    /**
     * The four counter-logging keys differ only in the action: logCounters, logCounterStats,
     * logCounterJSON and logCounterFullJSON.
     */
    CounterLoggerLog("ns_appconsolemodule_app.logCounters"),
    CounterLoggerLogStats("ns_appconsolemodule_app.logCounterStats"),
    CounterLoggerLogJSON("ns_appconsolemodule_app.logCounterJSON"),
    CounterLoggerLogFullJSON("ns_appconsolemodule_app.logCounterFullJSON"),
    LaunchEmbeddedGame("ns_appconsolemodule_app.launchEmbeddedGame"),
    ResetToFoundationURL("ns_appconsolemodule_app.resetToFoundationURL"),
    LaunchNativeLogin("ns_appconsolemodule_app.launchNativeLogin"),
    LaunchNativeMembersMenu("ns_appconsolemodule_app.launchNativeMembersMenu"),
    /**
     * Maps to the plain selectionsUpdated action, with no racing wording in the string.
     */
    RacingSelectionsUpdated("ns_appconsolemodule_app.selectionsUpdated"),
    GetActiveTab("ns_appconsolemodule_app.getActiveTab"),

    // Braze in app messaging
    Braze("braze"),
    /**
     * These three brazemodule actions repeat the three appconsolemodule in-app message actions
     * below, so the module prefix decides which constant a string resolves to.
     */
    BrazePresentInAppMessageResult("ns_brazemodule_app.presentInAppMessageResult"),
    BrazeDidFinishPriorityMessageDisplay("ns_brazemodule_app.didFinishPriorityMessageDisplay"),
    BrazeWillDisplayPriorityMessage("ns_brazemodule_app.willDisplayPriorityMessage"),

    // in app messaging
    InAppMessages("inappmessages"),
    PresentInAppMessageResult("ns_appconsolemodule_app.presentInAppMessageResult"),
    DidFinishPriorityMessageDisplay("ns_appconsolemodule_app.didFinishPriorityMessageDisplay"),
    WillDisplayPriorityMessage("ns_appconsolemodule_app.willDisplayPriorityMessage"),


    /**
     * Maps to the sharePage action.
     */
    ShowShareSheet("ns_stylingprematchheaderlib_app.sharePage"),

    /**
     * The string uses the singular updateUserOfferCount while the constant says Offers.
     */
    UpdateUserOffersCount("ns_appconsolemodule_app.updateUserOfferCount"),

    /**
     * The WebFooter_ prefix exists only in the constant names; the strings come from
     * appconsolemodule.
     */
    WebFooter_LanguageIdChanged("ns_appconsolemodule_app.languageIdChanged"),
    WebFooter_OddsTypeIdChanged("ns_appconsolemodule_app.oddsTypeIdChanged"),
    WebFooter_OTSReport("ns_appconsolemodule_app.otsReport"),

    AnimateGoingForward("ns_appconsolemodule_app.animateGoingForward"),
    /**
     * The semicolon ends the constant list and is required because member declarations follow.
     */
    AnimateGoingBackward("ns_appconsolemodule_app.animateGoingBackward");

    /**
     * Returns the stored string, which is also the key the companion's table is built on.
     */
    fun getMessageName(): String = messageName

    /**
     * If two constants ever shared a name, associateBy would keep only the later one in the table.
     */
    companion object : LookupTable<String, JsMessageType>(JsMessageType.values().associateBy { it.getMessageName() })
}

/*
 * Maps each named native-to-web callback to its expression text, which for every entry except
 * OddsType is a nativeAppCallBacks[...] lookup keyed by a module prefix and a callback name. The
 * enum holds no logic beyond the callbackName string, which NativeCallbacks.nameOf reads back
 * unchanged. Entries are grouped by feature, such as bet slip, app console, push notifications,
 * geolocation, streaming and Braze.
 */
package com.calbeza.gen6.ui

enum class NativeAppCallback(val callbackName: String) {

    /**
     * Each constant carries its full expression text. Renaming a constant leaves the key text
     * untouched, while editing the string changes the key itself.
     */
    JalvedorHide("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedor_hide\"]"),
    JalvedorShow("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedor_show\"]"),
    JalvedorUpdated("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedor_updated\"]"),

    /**
     * These share the jalvedor_hide and jalvedor_show names with the loader entries above and differ
     * only in their module prefix.
     */
    EdotJalvedorHide("nativeAppCallBacks[\"ns_editbetmodule_app.jalvedor_hide\"]"),
    EditJalvedorShow("nativeAppCallBacks[\"ns_editbetmodule_app.jalvedor_show\"]"),

    /**
     * Position and build-from-cache keys sit in the same loader module as the hide, show and
     * updated entries above.
     */
    JalvedorPositionFromApp("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedor_positionfromapp\"]"),
    JalvedorBuildFromCache("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedor_buildfromcache\"]"),

    /**
     * From here the keys move to ns_appconsolemodule_app. Some keys keep a Callback suffix that
     * their constants drop, for example OpenCard maps to openCardCallback and PublicSubscribe maps
     * to publicSubscribeCallback.
     */
    RestoreEditBetState("nativeAppCallBacks[\"ns_appconsolemodule_app.restoreEditBetState\"]"),
    OpenCard("nativeAppCallBacks[\"ns_appconsolemodule_app.openCardCallback\"]"),
    RefreshHandler("nativeAppCallBacks[\"ns_appconsolemodule_app.refreshHandler\"]"),
    ReconnectPush("nativeAppCallBacks[\"ns_appconsolemodule_app.reconnectPush\"]"),
    PreloadSubscriptions("nativeAppCallBacks[\"ns_appconsolemodule_app.preloadSubscriptions\"]"),
    PushContext("nativeAppCallBacks[\"ns_appconsolemodule_app.pushContext\"]"),
    PublicSubscribe("nativeAppCallBacks[\"ns_appconsolemodule_app.publicSubscribeCallback\"]"),
    PrivateSubscribe("nativeAppCallBacks[\"ns_appconsolemodule_app.privateSubscribeCallback\"]"),
    /**
     * This is the only value here that is a plain dotted path rather than a
     * nativeAppCallBacks[...] lookup.
     */
    OddsType("Locator.user.setOddsTypeId"),

    /**
     * These push-notification keys come from three different modules: matchalertslib,
     * matchalertsmodule and pushnotificationsmodule. The shared PushNotifications prefix on the
     * constants does not mean a shared key prefix.
     */
    PushNotificationsSetDeviceId("nativeAppCallBacks[\"ns_matchalertslib_app.set_device_id\"]"),
    PushNotificationsAlertsUpdated("nativeAppCallBacks[\"ns_matchalertsmodule_app.alerts_updated\"]"),
    PushNotificationsPermission("nativeAppCallBacks[\"ns_pushnotificationsmodule_app.permission\"]"),

    /**
     * The Twilio-named constants map to keys in ns_betcallmodule_app whose names are only
     * connected and disconnected.
     */
    TwilioDisconnected("nativeAppCallBacks[\"ns_betcallmodule_app.disconnected\"]"),
    TwilioConnected("nativeAppCallBacks[\"ns_betcallmodule_app.connected\"]"),

    /**
     * ShowRealityCheck and ShowMembersRealityCheck are distinct keys in the same module, so each
     * has its own constant.
     */
    ShowRealityCheck("nativeAppCallBacks[\"ns_appconsolemodule_app.showRealityCheck\"]"),
    HideRealityCheck("nativeAppCallBacks[\"ns_appconsolemodule_app.hideRealityCheck\"]"),
    ShowMembersRealityCheck("nativeAppCallBacks[\"ns_appconsolemodule_app.showMembersRealityCheck\"]"),
    ShowInactivityAlert("nativeAppCallBacks[\"ns_appconsolemodule_app.showInactivityAlert\"]"),
    SetCCRMOfferStatus("nativeAppCallBacks[\"ns_appconsolemodule_app.setCCRMOfferStatus\"]"),

    /**
     * Each of the three geo entries uses a different module. SetPlatformID and the
     * watched-property entry below them return to the appconsole module.
     */
    GeoComplyResponse("nativeAppCallBacks[\"ns_geocomplynativemodule_app.geocomply_response\"]"),
    XPointStatus("nativeAppCallBacks[\"ns_geochecklib_app.xpoint_status\"]"),
    GeoState("nativeAppCallBacks[\"ns_geoserviceslib_app.geostate\"]"),
    SetPlatformID("nativeAppCallBacks[\"ns_appconsolemodule_app.setPlatformID\"]"),
    AppConsoleModuleWatchedPropertyChanged("nativeAppCallBacks[\"ns_appconsolemodule_app.watchedPropertyChanged\"]"),

    SendActiveTab("nativeAppCallBacks[\"ns_appconsolemodule_app.sendActiveTab\"]"),
    /**
     * The key is firebaseConfigHandler rather than a send-prefixed name, so trace this entry by
     * its key text.
     */
    SendFirebaseConfig("nativeAppCallBacks[\"ns_appconsolemodule_app.firebaseConfigHandler\"]"),
    SetMargin("nativeAppCallBacks[\"ns_appconsolemodule_app.setMargin\"]"),

    /**
     * These appconsole bet entries and the BetBuilder trio below are paired with the
     * JalvedorWebView_ entries further down. Those use ns_betsliploadermodule_app and differently
     * worded keys, for example jalvedorAddBet instead of jalvedorBetAdded.
     */
    JalvedorBetAdded("nativeAppCallBacks[\"ns_appconsolemodule_app.jalvedorBetAdded\"]"),
    JalvedorBetRemoved("nativeAppCallBacks[\"ns_appconsolemodule_app.jalvedorBetRemoved\"]"),
    JalvedorRemoveAll("nativeAppCallBacks[\"ns_appconsolemodule_app.jalvedorRemoveAll\"]"),

    JalvedorBetBuilderBetAdded("nativeAppCallBacks[\"ns_appconsolemodule_app.jalvedorBetBuilderBetAdded\"]"),
    JalvedorBetBuilderBetRemoved("nativeAppCallBacks[\"ns_appconsolemodule_app.jalvedorBetBuilderBetRemoved\"]"),
    JalvedorBetBuilderClearTray("nativeAppCallBacks[\"ns_appconsolemodule_app.jalvedorBetBuilderClearTray\"]"),

    /**
     * These camelCase keys are in the same module as JalvedorHide and JalvedorShow, which use
     * snake_case, so the two sets target different keys.
     */
    JalvedorWebView_JalvedorBetAdded("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorAddBet\"]"),
    JalvedorWebView_JalvedorBetRemoved("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorRemoveBet\"]"),
    JalvedorWebView_JalvedorRemoveAllBets("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorRemoveAllBets\"]"),
    JalvedorWebView_JalvedorHide("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorHide\"]"),
    JalvedorWebView_JalvedorShow("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorShow\"]"),
    /**
     * The streaming setup and remove keys use a video prefix (videoJalvedorSetup,
     * videoJalvedorRemove) rather than the Streaming wording of their constants.
     */
    JalvedorWebview_StreamingJalvedorSetup("nativeAppCallBacks[\"ns_betsliploadermodule_app.videoJalvedorSetup\"]"),
    JalvedorWebview_StreamingJalvedorRemove("nativeAppCallBacks[\"ns_betsliploadermodule_app.videoJalvedorRemove\"]"),
    JalvedorWebView_JalvedorMinimise("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorMinimise\"]"),

    JalvedorWebView_JalvedorBetBuilderBetAdded("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorAddBetBuilderBet\"]"),
    JalvedorWebView_JalvedorBetBuilderBetRemoved("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorRemoveBetBuilderBet\"]"),
    /**
     * Unlike its neighbours, this key has the same wording as JalvedorBetBuilderClearTray in the
     * appconsole module, and only the module prefix differs.
     */
    JalvedorWebView_JalvedorBetBuilderClearTray("nativeAppCallBacks[\"ns_betsliploadermodule_app.jalvedorBetBuilderClearTray\"]"),
    /**
     * The constant name and its key differ, so search for JalvedorAutoReviewUpdated when tracing
     * this callback.
     */
    JalvedorAcceptOddsChange("nativeAppCallBacks[\"ns_betsliploadermodule_app.JalvedorAutoReviewUpdated\"]"),
    /**
     * This is the only key from ns_betslipskipconfirmbetmodule_app, and its updateValue name
     * carries no jalvedor wording.
     */
    JalvedorSkipConfirm_UpdateValue("nativeAppCallBacks[\"ns_betslipskipconfirmbetmodule_app.updateValue\"]"),

    // Streaming video player
    StreamingDisableCloseFullscreenButton("nativeAppCallBacks[\"ns_mediaplayercorelib_app.disableCloseFullscreenButton\"]"),
    /**
     * The four media player entries form enable/disable and show/hide pairs under
     * ns_mediaplayercorelib_app.
     */
    StreamingEnableCloseFullscreenButton("nativeAppCallBacks[\"ns_mediaplayercorelib_app.enableCloseFullscreenButton\"]"),
    StreamingShowStreamingMarkets("nativeAppCallBacks[\"ns_mediaplayercorelib_app.showStreamingMarkets\"]"),
    StreamingHideStreamingMarkets("nativeAppCallBacks[\"ns_mediaplayercorelib_app.hideStreamingMarkets\"]"),

    /**
     * Despite the Lib in its constant name, this key is in the appconsole module, not in a
     * separate games module.
     */
    InstantGamesLibLaunchGame("nativeAppCallBacks[\"ns_appconsolemodule_app.instantGamesLaunchGame\"]"),
    LoaderResponse("nativeAppCallBacks[\\\"ns_appconsolemodule_app.loaderResponse\\\"]"),
    /**
     * This is the only key in ns_favouriteslib_app.
     */
    FavouritesUpdate("nativeAppCallBacks[\"ns_favouriteslib_app.favouritesUpdate\"]"),

    // Navigation
    NavigationAuthorisationCallback("nativeAppCallBacks[\"ns_navigationauthorisermodule_app.navigationAuthorisationCallback\"]"),

    // Geocoding
    GeoLocationChanged("nativeAppCallBacks[\"ns_geocodingmodule_app.geoLocationChanged\"]"),
    /**
     * Both geocoding keys share ns_geocodingmodule_app, which is separate from the modules used by
     * the geo entries earlier in the list.
     */
    StatePopupAccepted("nativeAppCallBacks[\"ns_geocodingmodule_app.statePopupAccepted\"]"),

    // Site Search
    SiteSearchClassification("nativeAppCallBacks[\"ns_sitesearchmodule_app.setClassificationCallback\"]"),

    // MyBets
    MyBetsShareComplete("nativeAppCallBacks[\"ns_mybetsmodule_app.betShareComplete\"]"),

    /**
     * Like ReturnAppRegHeader below, this entry uses the appconsole module and a return prefix.
     */
    ReturnAppInset("nativeAppCallBacks[\"ns_appconsolemodule_app.returnAppInset\"]"),

    // App Header
    ReturnAppRegHeader("nativeAppCallBacks[\"ns_appconsolemodule_app.returnAppRegHeader\"]"),

    //Members
    DismissMembers("nativeAppCallBacks[\"ns_appconsolemodule_app.nativeMembersDismissed\"]"),

    //Braze InApp Message Callbacks
    BrazeCanPresentInAppMessage("nativeAppCallBacks[\"ns_brazemodule_app.brazeCanPresentInAppMessage\"]"),
    /**
     * The Braze group spans two modules. canPresentInAppMessage appears in the appconsole module
     * without the braze prefix, while brazeCanPresentInAppMessage sits in ns_brazemodule_app.
     */
    CanPresentInAppMessage("nativeAppCallBacks[\"ns_appconsolemodule_app.canPresentInAppMessage\"]"),

    /**
     * BackFromGaming and GoneToGaming are a pair of appconsole keys for leaving and returning.
     */
    BackFromGaming("nativeAppCallBacks[\"ns_appconsolemodule_app.backFromGaming\"]"),
    GoneToGaming("nativeAppCallBacks[\"ns_appconsolemodule_app.goneToGaming\"]"),

    //Global
    PopPageHistory("nativeAppCallBacks[\"ns_appconsolemodule_app.popPageHistory\"]"),
    /**
     * The semicolon ends the constant list, and the enum declares no members beyond callbackName.
     */
    ResetToFoundation("nativeAppCallBacks[\"ns_appconsolemodule_app.resetToFoundation\"]");
}

/*
 * Names user interaction events, each carrying a short string code that is unique within this
 * enum. Changing a code changes the value the constant carries, while renaming the constant does
 * not.
 */
package com.calbeza.gen6.util

enum class UserEvent(val code: String) {
    UsedSwipe("us"),
    MyBetsVisited("mv"),
    SearchVisited("xv"),
    HomeVisited("hv"),
    InPlayVisited("iv"),
    SportsVisited("sv"),
    CasinoVisited("cv"),
    RacingVisited("rv"),
    OffersVisited("ov"),
    ForegroundReloaded("fr"),
    /**
     * The code "ct" is also used by ShareType.NativeOpenAccountClosedTab.
     */
    CloseCardByTappingTabBar("ct"),
    QuickDepositHold("qd"),
    PasscodeActivated("pa"),
    BiometricLoginSetup("ta"),
    TappedLoginMB("ml"),
    Backgrounded("bg"),
    Foregrounded("fg"),
    RibbonAccessed("ra"),
    SportsHold("sh"),
    VirtualSportsHold("vh"),
    InPlayHold("ih"),
    InPlayFavourite("if"),
    MyBetsHold("mh"),
    SearchHold("se"),
    CasinoHold("ce"),
    RacingHold("re"),
    OffersHold("oe"),
    InstantGames("ig"),
    BackButton("bk"),
    Biometrics("bl"),
    DeviceCredentials("dl"),
    ScanCard("sc"),
    NavTabInOffers("nt"),
    NavTabInPromos("ntp")

}

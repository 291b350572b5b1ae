/*
 * Lists the modules that can be named by string label; each label is spelled exactly like its
 * constant. The companion object is a LookupTable built from these labels.
 */
package com.calbeza.gen6.util

enum class ModuleId(val label: String) {
    HeaderModule("HeaderModule"),
    FooterModule("FooterModule"),
    MembersMenuModule("MembersMenuModule"),
    TabBarModule("TabBarModule"),
    LoginModule("LoginModule"),
    MainModule("MainModule"),
    AtoZMenuModule("AtoZMenuModule"),
    QuickDepositModule("QuickDepositModule"),
    SiteSearchModule("SiteSearchModule"),
    RacingSwitcher("RacingSwitcher"),
    PushNotificationsModule("PushNotificationsModule"),
    CardStack("CardStack"),
    StartupModule("StartupModule"),
    LateralSwitcher("LateralSwitcher"),
    GeoComplyModule("GeoComplyModule"),
    XPointModule("XPointModule"),
    GeoServicesModule("GeoServicesModule"),
    ShareModule("ShareModule"),
    OpenAccountModule("OpenAccountModule"),
    FormLib("FormLib"),
    StepUpVerificationHeaderModule("StepUpVerificationHeaderModule")
    ;

    /**
     * associateBy maps each label to its constant. If two labels were equal, the later constant
     * would win, but all the labels here are distinct.
     */
    companion object : LookupTable<String, ModuleId>(values().associateBy { it.label })
}

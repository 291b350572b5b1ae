/*
 * Names share-related tracking entries, each with a short code. The code "ct" also appears in
 * UserEvent, so a code alone does not identify its enum.
 */
package com.calbeza.gen6.util

enum class ShareType(val code: String) {
    JackpotShare("jsa"),
    JackpotShareDestination("jsda"),
    BetShare("bsa"),
    RAFShare("rafa"),
    CardShare("csa"),
    BetShareType("sta"),
    BetShareDestination("sda"),
    BetShareBrandShared("sba"),
    BetShareSettledStatus("boa"),
    UserNotificationPopup("unpa"),
    LogNotificationResult("lnra"),
    NativeOpenAccount("noa"),
    NativeOpenAccountClosedTab("ct"),
    NativeOpenAccountDuration("du"),
    NativeOpenAccountNavString("na"),
    LeftHandMenuFrequentlyVisited("cr3"),
    LeftHandMenuActualClassification("cr4"),
}

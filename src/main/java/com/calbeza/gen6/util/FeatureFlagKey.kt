/*
 * Enumerates feature flag entries, each carrying a fixed string key in settingKey for that flag.
 */
package com.calbeza.gen6.util

enum class FeatureFlagKey(val settingKey: String) {
    PASS_CODE_JUST_LOGGED_IN("PasscodeJustLoggedIn"),
    SKIP_CONFIRM_BET_ENABLED("skipConfirmBetEnabled"),
    INSTALLED_FROM_PLAY_STORE("InstalledFromPlayStore"),
    AFFILIATE_CODE_DELIVERED("AffiliateCodeDelivered"),
    EXPERIMENTAL_FEATURES("experimentalFeatures"),
}

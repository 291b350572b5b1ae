/*
 * Enumerates stored preference entries, each mapped to the string in settingKey.
 * UserPreferenceSync uses that string as the form field name when posting an update, so changing a
 * settingKey changes what the server receives.
 */
package com.calbeza.gen6.util

enum class PreferenceKey(val settingKey: String) {
    SETTINGS_VERSION("SettingsVersion"),
    SETTINGS_CREATED("SettingsDate"),
    LAST_DOMAIN ("LastDomain"),
    LAST_STATE ("LastState"),
    FREQUENTLY_VISITED("lhsfv"),
    FAVORITED_CLASSIFICATIONS("lhsf"),
    FAVOURITED_MARKET_GROUP("lg"),
    FAVOURITED_FIXTRUE("ipfi"),
    FAVOURITED_COMPETITION("ipco"),
    /**
     * The stored key string differs from the constant name.
     */
    UQID("uqid2"),
    PREVIOUS_LOGIN("PreviousLogin"),
    STARTUP_DELAY("StartupDelay"),
    STARTUP_DELAY_PREREQS("StartupDelayPrereqs"),
    APP_CONFIG_DEFAULT_DOMAINS("AppConfigDefaultDomain"),
    APP_CONFIG_DEFAULT_ROUTE("AppConfigDefaultRoute"),
    APP_CONFIG_DEFAULT_WEBLINKS("AppConfigDefaultWeblinks"),
    GAMING_WIDGET("gamingWidget"),
    ACCEPT_ODDS_CHANGE("aaloc"),
    CASINO_LAST_VISIT_TIMESTAMP("casinoLastVisitTimestamp"),
    CLOUDFLARE_CLIENT_VALUE("cloudflareClientValue")
}

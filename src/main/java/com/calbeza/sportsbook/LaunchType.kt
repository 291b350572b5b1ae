package com.calbeza.sportsbook

/**
 * Route categories carried by RouteResult. isDirectLaunch counts only NORMAL and SHORTCUT as
 * direct launches.
 */
enum class LaunchType {
    DEEPLINK,
    INSTANT_BET,
    NORMAL_LINK,
    MEMBERS,
    NORMAL,
    NOTIFICATION,
    PRECONFIG_SETTINGS,
    SHORTCUT;

    companion object {
        fun LaunchType.isDirectLaunch(): Boolean = this == NORMAL || this == SHORTCUT
    }
}

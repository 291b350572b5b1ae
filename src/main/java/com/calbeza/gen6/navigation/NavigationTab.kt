/*
 * Tabs the app moves between; logAndSwitchTab reports their ordinal, so their order matters.
 */
package com.calbeza.gen6.navigation

enum class NavigationTab {
    HOME,
    SPORTS,
    INPLAY,
    MYBETS,
    SEARCH,
    CASINO,
    VIRTUALS,
    RACING,
    POKER,
    OFFERS,
}

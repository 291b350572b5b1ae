package com.calbeza.gen6.navigation

import android.content.Context

/**
 * A navigation authorizer registered on AppNavigationManager: given the latest navigation of the
 * history (null when empty) and the one requested, it answers whether that navigation may go on
 * now. A false answer holds the navigation pending until completePendingNavigation.
 */
fun interface AnimationGroup {
    operator fun invoke(context: Context, navigation: Navigation?, pendingNavigation: Navigation): Boolean
}

/*
 * Callbacks that AppNavigationManager sends to its registered delegates. Only onPageSelected lacks
 * a default body, so implementers must write it; every other callback defaults to doing nothing.
 */
package com.calbeza.gen6.navigation

import android.content.Context
import com.calbeza.gen6.data.OffersHeaders

interface NavigationDelegate {
    fun onPageSelected(pageData: String, flags: Int?)

    fun onPageNavigated(pageData: String, flags: Int?, offersHeaders: OffersHeaders?) = Unit
    fun onContentChanged(to: NavigationTab) = Unit
    fun onTabChanged(to: NavigationTab) = Unit

    fun onClassificationChanged(from: String?, to: String) = Unit
    fun onExternalNavigationFailed(context: Context, sender: Any?, type: String) = Unit
}

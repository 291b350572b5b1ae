/*
 * A menu item that, on tap, runs the inherited tap handler, closes the registered menu, and 0.3
 * seconds later opens a URL built from its stem's domain and path strings.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after

open class MembersMenuLinkView(context: Context) : MembersMenuItemView2(context) {

    override var tapHandler: ((Tap) -> Unit)? = { this.onTap(it) }

    private fun onTap(tap: Tap) {
        // The handler inherited from MembersMenuItemView2 still runs first, so base tap behaviour
        // is kept.
        super.tapHandler?.invoke(tap)
        MembersMenuRegistry.registry?.closeMenu()
        after(0.3f) { openPage() }
    }

    private fun openPage() {
        this.stem?.stemData?.run {
            val domain = getString(ComponentRegistry.domainKey())
            // Nothing is opened unless both the path and the domain strings are present.
            getString(ComponentRegistry.pathKey()) ?: return
            domain ?: return

            // "www" in the base URL is replaced by the domain, then the path is appended.
            val fullUrl = GlobalState.getBaseUrl().replace("www", domain) + (getString(ComponentRegistry.pathKey()) ?: "")

            if (fullUrl.isNotEmpty()) {
                AppNavigationManager.navigateTo(fullUrl)
            }
        }
    }
}

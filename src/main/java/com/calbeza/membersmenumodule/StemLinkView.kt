package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after

/**
 * A [MembersMenuItem2] subclass that navigates to a URL constructed from stem data.
 *
 * On tap, builds the URL by replacing `"www"` in the base address with the stem's
 * subdomain attribute and appending the stem's path attribute. Closes the members
 * menu before navigating, with a short delay.
 */
internal open class StemLinkView(context: Context) : MembersMenuItem2(context) {

    override var tapHandler: ((Tap) -> Unit)? = ::onTapped
    private fun onTapped(it: Tap) {
        handleTapAnimated(it)
    }

    private fun handleTapAnimated(it: Tap) {
        if (isTap()) {
            MembersMenuRegistry.registry?.closeMenu()
            // The link opens 0.3 seconds after the menu closes, and the URL is built then from the
            // stem at that moment.
            after(0.3f, ::openLink)
        }
    }

    private fun openLink(){
        val url = buildUrl()
        // Empty means there was no stem, or the subdomain or path was missing, so nothing opens.
        if (url.isNotEmpty()) {
            AppNavigationManager.navigateTo(url)
        }
    }

    private fun buildUrl(): String {
        stem?.let {
            val baseAddress = GlobalState.getBaseUrl()
            val js = it.stemData.getString(ComponentRegistry.linkSubdomain)
            val ea = it.stemData.getString(ComponentRegistry.linkPath)

            if (ea != null && js != null) {
                // replace swaps every "www" in the base address, not just the first.
                return baseAddress.replace("www", js) + (it.stemData.getString(ComponentRegistry.linkPath) ?: "")
            }
        }
        return ""
    }
}

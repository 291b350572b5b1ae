/*
 * Receives a ShareCardView whenever a switcher asks for it to be shared.
 */
package com.calbeza.racingswitcher

import com.calbeza.sharemodule.ShareCardView

interface SwitcherShareListener {
    fun onShareRequested(share: ShareCardView)
}

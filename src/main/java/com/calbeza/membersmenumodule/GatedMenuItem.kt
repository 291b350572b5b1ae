package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState

/**
 * Menu link that is only set up while the user is logged in.
 */
internal class GatedMenuItem(context: Context) : MembersMenuLinkView(context) {

    override fun onFirstAttach() {
        // When logged out, the base setup is skipped entirely.
        if (!GlobalState.user.isLoggedIn) return
        super.onFirstAttach()
    }
}

/*
 * A members-menu entry that logs the user out on tap, either at once or through a confirmation
 * modal. While attached it also closes the host menu whenever flash vars are parsed, unless the
 * call-to-action data reports being within its threshold.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.ui.Tap
import com.calbeza.loginmodule.LogoutModal
import com.calbeza.loginmodule.SessionManager
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.gen6.ui.PopupManager

class LogoutMenuItem(context: Context) : MembersMenuItemView2(context), SportsConfigListener {
    companion object {
        const val MAX_LEVEL = 8
    }

    override fun onReloadStarted() {
        return
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // A null stuvData or a null flag counts as outside the threshold, so the menu closes.
        if (CallToActionManager.instance.stuvData?.isWithinThreshold != true) {
            membersMenuHost?.closeMenu()
        }
    }

    /**
     * Registered here and removed in onStemDetached, so the menu reacts to flash vars only while
     * attached.
     */
    override fun onFirstAttach() {
        GlobalState.sportsConfig.addDelegate(this)
        super.onFirstAttach()
    }

    override fun onStemDetached() {
        GlobalState.sportsConfig.removeDelegate(this)
    }

    /**
     * Runs the inherited handler first, then disallows call-to-action prompts and closes the menu
     * before choosing how to log out.
     */
    override var tapHandler: ((Tap) -> (Unit))? = { tap ->
        super.tapHandler?.invoke(tap)
        CallToActionManager.instance.allowed = false
        membersMenuHost?.closeMenu()
        // A "#LIM#" node with children asks for confirmation in a modal before logging out
        val node = GlobalState.store.findStem("#LIM#")
        if (node != null) {
            if (node.getChildren().isNotEmpty()) {
                val logoutModal = LogoutModal(context)
                PopupManager.addPopupWithDarkwash(logoutModal)
            } else {
                // Without the node, or with a childless one, logout happens at once with a null
                // argument.
                SessionManager.instance.logout(null)
            }
        } else {
            SessionManager.instance.logout(null)
        }
    }
}

/*
 * Shows the last-login modal inside a ModalDialog unless the shared wasShown flag is already true,
 * in which case show returns without building anything.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import app.modal.ModalDialog

open class LastLoginDialog(context: Context, private val lastLoginTime: String): LayoutView(context){
    companion object {
        var wasShown: Boolean = false
    }

    fun show() {
        if (wasShown) return
        val dialog = ModalDialog(context)
        dialog.addContent(LastLoginModal(context, dialog, lastLoginTime))
        dialog.show()
    }
}

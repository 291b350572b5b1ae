/*
 * Stores a receiver, a value and a callback or extra argument as untyped fields, and casts them
 * according to kind each time invoke runs. A type that does not match therefore surfaces only as a
 * ClassCastException at invoke time.
 */
package com.calbeza.gen6.ui

import app.launcher.QuickDepositOverlay
import app.modal.ModalDialog
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.headermodule.HeaderModule
import com.calbeza.loginmodule.BiometricDialogs
import com.calbeza.loginmodule.BiometricLoginListener
import com.calbeza.mainmodule.MainModule
import com.calbeza.quickdepositmodule.QuickDepositParams
import kotlin.jvm.internal.A_2

/**
 * Deferred call. [kind] selects which call [invoke] makes with the stored arguments.
 */
class ThunkCall(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val value: Any?,
    @JvmField val function: Any?,
) : () -> Any? {

    /**
     * The url goes into value and the tab into function, matching how kind 2 reads them in invoke.
     */
    constructor(mainModule: MainModule, tab: NavigationTab, url: String) : this(mainModule, 2, url, tab)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Kind 0 runs value as script on the target, with function as the result callback, and
        // returns Unit. Kinds 1 and 2 return their call's result. Any other kind, including
        // negative ones, opens the quick deposit overlay.
        0 -> {
            (target as BridgedWebView).evaluateJavascript(value as String, function as (Any?, Any?) -> Unit)
            Unit
        }
        1 -> BiometricLoginListener.invokePersistSuccess(target as A_2, value as BiometricDialogs, function as ModalDialog)
        2 -> MainModule.openTab(target as MainModule, function as NavigationTab, value as String)
        else -> QuickDepositOverlay.show(target as HeaderModule, value as QuickDepositParams, function as (Any?) -> Unit)
    }
}

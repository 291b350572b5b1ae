/*
 * Lets callers use the host without its concrete type, and build popups returned as
 * AnimatedVisibility.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.AnimatedVisibility

interface MainModuleHost {
    val index: Int?
    fun refreshPage()
    fun openUrl(url: String)
    fun addCallback(callback: (index: Int) -> Unit)
    val progress: Number
    fun createPopup(path: String, popupAcceptedCallback: () -> Unit): AnimatedVisibility
}

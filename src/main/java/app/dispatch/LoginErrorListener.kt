/*
 * Callbacks through which LoginErrorView passes link taps, info-button taps and its post-layout
 * signal to whoever owns it.
 */
package app.dispatch

import com.calbeza.gen6.ui.ComponentView

interface LoginErrorListener {
    fun openLink(source: PopupType)
    fun openLinkInApp(source: PopupType)
    fun showInfoPopover(didTapInfoButton: ComponentView, withViewState: LoginErrorView.PopoverViewState)
    fun onDialogDismissed()
    fun onClose()
}

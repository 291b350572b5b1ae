/*
 * Keeps a single CastPresentation and shows it on a MediaRouter route's presentation display, or
 * dismisses it. The presentation reference and the presentationShown flag are shared state.
 * showPresentation returns early while the flag is set, and it builds a new presentation only when
 * there is none with a display. dismissPresentation clears both, so the next show starts fresh. If
 * the display is gone by the time show runs, the error is logged and both are reset so a later
 * call can try again.
 */
package com.calbeza.chromecastblockermodule

import android.content.Context
import android.media.MediaRouter
import android.view.WindowManager
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel

class CastPresentationController(private val context: Context) {

    private var presentation: CastPresentation? = null
    private var presentationShown: Boolean = false

    fun dismissPresentation() {
        presentation?.let {
            it.dismiss()
        }
        presentation = null
        presentationShown = false
    }

    fun showPresentation(route: MediaRouter.RouteInfo) {

        if (presentationShown) {
            return
        }

        // A null presentation also takes this branch, so the first call always builds one.
        if (presentation?.display == null) {
            // Disabled routes and routes with no presentation display leave the state unchanged.
            if (!route.isEnabled || route.presentationDisplay == null) return
            val presentationDisplay = route.presentationDisplay
            presentation = CastPresentation(context, presentationDisplay)
            presentation?.let {
                // FLAG_NOT_FOCUSABLE keeps the presentation window from taking input focus.
                it.window?.let { window ->
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
            }
        }
        try {
            presentation?.show()
            presentationShown = true
        } catch (ex: WindowManager.InvalidDisplayException) {
            com.calbeza.gen6.data.GlobalState.AppLogger.logger()
                .log(
                    "Unable to show presentation, display can't be found",
                    LogLevel.ERROR,
                    LogFieldFactory.create("Error", "$ex"),
                    entryType = EntryType.VIDEO_ENTRY
                )
            presentation = null
            presentationShown = false
        }
    }
}

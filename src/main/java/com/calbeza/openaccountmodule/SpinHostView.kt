/*
 * Shows a spinner over a gradient background on a dark navy fill. On first attach it registers a
 * UiState observer that resizes the host to each reported viewport size and recentres the spinner.
 * The next-spin callback is passed down to the spinner while one is attached.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

class SpinHostView(context: Context) : ComponentView(context) {

    companion object {
        /**
         * Copies the viewport size onto the host, then centres the spinner on both axes within it.
         */
        private fun applySize(host : SpinHostView, spinnerView: SpinnerView, size : ViewportMetrics) {
            host.width = size.width
            host.height = size.height
            ComponentView.alignment.centerHorizontally(host, spinnerView)
            ComponentView.alignment.centerVertically(host, spinnerView)
        }

    }

    /**
     * The value reaches only a spinner that exists when it is set. onFirstAttach does not pass on
     * an earlier value, so it must be set after attach.
     */
    var postNextSpinHandler : (() -> Unit)? = null
        set(value) {
            field = value
            spinnerView?.postNextSpinHandler = value
        }

    private var spinnerView: SpinnerView? = null

    override fun onFirstAttach() {
        addChild(GradientBackgroundView(context))
        val spinner = SpinnerView(context)
        spinnerView = spinner
        addChild(spinner)

        // The observer captures the local spinner, so it keeps centring that view even after
        // clearSpinner drops the field.
        UiState.registerObserver(this) { size -> applySize(this, spinner, size) }
    }

    /**
     * After this call, changes to the handler are no longer forwarded to any spinner.
     */
    fun clearSpinner() {
        spinnerView?.onLayoutPass()
        spinnerView = null
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

}

/*
 * Wraps an OpenAccountSpinner in a view that takes the size reported by UiState and keeps the
 * spinner centered in it. Its visibility hooks do nothing, like the spinner's.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState

class OpenAccountSpinnerHost(context: Context): ComponentView(context), AnimatedVisibility {

    private val spinner = OpenAccountSpinner(context)

    override fun onFirstAttach() {
        addChild(spinner)
        UiState.registerObserver(this) {
            height = it.height
            width = it.width

            // Centering is repeated on every size report, so the spinner stays centered after a
            // resize.
            ComponentView.alignment.centerHorizontally(this, spinner)
            ComponentView.alignment.centerVertically(this, spinner)
        }
    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None
    override fun show() {}
    override fun onReset() {}
    override fun hide() {}
}

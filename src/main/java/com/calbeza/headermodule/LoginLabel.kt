package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView

/** Login label that resizes to its text and relayouts the header when the text changes. */
class LoginLabel(
    context: Context,
    private val loggedOutViewDelegate: HeaderView2
) : WrappingLabel(context) {

    /**
     * Width is the text width plus 20, e.g. text 60 wide gives 80. The header then relayouts,
     * because the login button's x depends on its width.
     */
    override fun onValueChanged(newValue: String) {
        super.onValueChanged(newValue)
        GlobalState.validator.postCallback {
            setWidth(ComponentView.divideByDensity(label.paint.measureText(text ?: "")) + 20)
            loggedOutViewDelegate.requestChildUpdate()
        }
    }
}

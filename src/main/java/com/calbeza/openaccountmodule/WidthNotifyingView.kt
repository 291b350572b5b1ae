/*
 * Stores each new width, then asks a ComponentView parent to update its children; other kinds of
 * parent get no request.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView

internal class WidthNotifyingView(context: Context): AutosizeTextView(context) {
    override var width: Float
        get() = super.width
        set(value) {
            super.width = value
            ((superview as? ComponentView)?.requestChildUpdate())
        }
}

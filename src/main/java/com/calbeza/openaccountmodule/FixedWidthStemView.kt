/*
 * Text view bound to a stem that calls onInvalidated whenever the base class stores a different
 * width than the one requested.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.StemTextView

internal class FixedWidthStemView(context: Context) : StemTextView(context) {
    override var width: Float
        get() = super.width
        set(value) {
            super.width = value
            if (super.width != value) onInvalidated()
        }
}

/*
 * Auto-sizing text view that calls onInvalidated after every width assignment, even when the new
 * width equals the old one.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView

class WidthAwareTextView : AutosizeTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, flags: Int) : super(context)

    override var width: Float
        get() = super.width
        set(value) {
            super.width = value
            onInvalidated()
        }

}

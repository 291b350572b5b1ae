/*
 * An autosizing text view that, when its width really changes, asks a ComponentView parent to
 * update its children. Setting an equal width does nothing.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView

internal class ScoreText(context: Context) : AutosizeTextView(context) {

    override var width: Float
        get() = super.width
        set(value) {
            if (super.width == value) return
            super.width = value
            (superview as? ComponentView)?.requestChildUpdate()
        }

}

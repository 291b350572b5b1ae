package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView

internal class ScoreText(context: Context) : AutosizeTextView(context) {

    override fun getWidth(): Float = super.getWidth()

    /**
     * The parent is asked to update its children only when the width actually changes.
     */
    override fun setWidth(value: Float) {
        if (super.getWidth() == value) return
        super.setWidth(value)
        (superview as? ComponentView)?.requestChildUpdate()
    }

}

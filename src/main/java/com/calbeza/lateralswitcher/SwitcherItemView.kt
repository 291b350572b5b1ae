/*
 * Declares the contract for a switcher item as both UnderlinedText and StemObserver. Insets and
 * spacing default to zero and the layout callbacks do nothing, so implementers only override what
 * they need.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.StemObserver

interface SwitcherItemView : UnderlinedText, StemObserver {

    val startInset: Float get() = 0.0f
    val endInset: Float get() = 0.0f
    val topInset: Float get() = 0.0f
    val bottomInset: Float get() = 0.0f
    val leadingSpace: Float get() = 0.0f
    val trailingSpace: Float get() = 0.0f

    fun onPositionChanged(x: Float, y: Float) {
    }

    fun onLayoutComplete() {
    }

    fun setMaxWidth(width: Float) {
    }

    /** Releases the delegate reference. */
    fun onDetached() {
        delegate = null
    }
}

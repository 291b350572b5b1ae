package com.calbeza.lateralswitcher

import android.content.Context

/**
 * Switcher icon view that is left out of its parent's layout.
 */
internal class HiddenLateralSwitcher : LateralSwitcherIconView {

    constructor(context: Context) : super(context) {}

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Runs after the superclass setup, so the view stays attached but takes no space in the
        // parent.
        setIncludeInLayout(false)
    }
}

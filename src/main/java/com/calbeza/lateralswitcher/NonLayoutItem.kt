/*
 * Icon view that excludes itself from its parent's layout once the base attach has finished.
 */
package com.calbeza.lateralswitcher

import android.content.Context

internal class NonLayoutItem: LateralSwitcherIconView {
    constructor(context: Context, unused: Int) : super(context)
    constructor(context: Context): super(context) {
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        includeInLayout = false
    }
}

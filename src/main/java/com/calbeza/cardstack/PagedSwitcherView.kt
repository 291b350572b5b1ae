/*
 * Sets SwitcherLabel as the switcher class before the base onFirstAttach runs, and turns off page
 * control.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.lateralswitcher.SwitcherLabel

class PagedSwitcherView(context: Context) : CardStackSection(context) {

    override var requiresPageControl = false

    override fun onFirstAttach() {
        switcherClass = SwitcherLabel::class
        super.onFirstAttach()
    }
}

/*
 * Switcher row whose timer label is a CountdownView; assigning any other BaseLateralMenu fails the
 * cast.
 */
package com.calbeza.lateralswitcher

import android.content.Context

class TimerLabelView: LateralSwitcherRow {
    constructor(context: Context): super(context)
    private var countdownLabel = CountdownView(context)
    override var timerLabel: BaseLateralMenu
        get() = countdownLabel
        set(value) {
            countdownLabel = value as CountdownView
        }
}

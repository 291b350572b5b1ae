/*
 * Makes a LateralSwitcherView whose standard menu item type is always SpecialEventStemView.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.lateralswitcher.LateralSwitcherView
import logging.LogLevel
import com.calbeza.lateralswitcher.UnderlinedText
import kotlin.reflect.KClass

class SpecialEventSwitcher(context: Context) : LateralSwitcherView(context) {

    /**
     * The getter ignores the backing field, so reads always yield SpecialEventStemView::class,
     * whatever was assigned.
     */
    override var standardMenuItemType: KClass<out UnderlinedText> = SpecialEventStemView::class
        get() = SpecialEventStemView::class
        set(value) {
            value?.let {
                field = it
            } ?: GlobalState.logger.log(
                "A new team item was not returned for Team Switcher",
                LogLevel.ERROR
            )
        }
}

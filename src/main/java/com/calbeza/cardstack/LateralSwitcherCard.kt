/*
 * CardStackSection whose switcher class is set to LottoLateralSwitcher before the base
 * first-attach logic runs.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.lateralswitcher.LottoLateralSwitcher

class LateralSwitcherCard(context: Context) : CardStackSection(context) {
    override fun onFirstAttach () {
        switcherClass = LottoLateralSwitcher::class
        super.onFirstAttach()
    }
}

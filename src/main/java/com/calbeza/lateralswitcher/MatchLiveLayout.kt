/*
 * Derives four color variants from one base color, choosing wide and narrow by whether match-live
 * and its data are available.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.Color2

class MatchLiveLayout(val base: Color2, matchLiveAvailable: Boolean, matchLiveDataAvailable: Boolean){

    var wide: Color2
    var centered: Color2 = base.withSaturationValue(0.5f, 0.5f)
    /**
     * A base with zero HSV value gets saturation 0, value 0.8 instead.
     */
    var offsetCenter: Color2 = if (base.toHsv().value == 0.0f) base.withSaturationValue(0.0f, 0.8f) else base.withSaturationValue(0.35f, 1.0f)
    var narrow: Color2

    init {
        if (matchLiveAvailable) {
            wide = base.adjustColor(1.05f, 1.13f)
            narrow = if (!matchLiveDataAvailable) base.withSaturationValue(0.12f, 0.18f) else base
        } else {
            wide = base.adjustColor(7f, 1.6f)
            narrow = base
        }
    }
}

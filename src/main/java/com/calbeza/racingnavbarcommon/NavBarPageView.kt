/*
 * A stem-observing page whose swipe, show, reset and selection hooks default to empty, so
 * implementers override only what they need.
 */
package com.calbeza.racingnavbarcommon

import com.calbeza.gen6.ui.StemObserver

interface NavBarPageView: StemObserver {
    var delegate: PageSelectListener?
    fun onSwipeRatio(ratio: Float) {}
    fun onPageShown() {}
    fun onPageReset() {}
    fun onPageDataSelected(pd: String, fromSwitcher: Boolean) {}
}

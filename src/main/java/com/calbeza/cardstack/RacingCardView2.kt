package com.calbeza.cardstack

interface RacingCardView2 {

    var racingSelections: RacingSelections?
    fun setSelectionsVisible(show: Boolean)
    /**
     * shouldShow is nullable, unlike the flag in setSelectionsVisible.
     */
    fun showSelectionsWithControl(shouldShow: Boolean?, newPageControl: Boolean)
    /** While locked, the pages can't be swiped (the racing card's switcher menu is open). */
    fun setNavigationLocked(locked: Boolean)
}

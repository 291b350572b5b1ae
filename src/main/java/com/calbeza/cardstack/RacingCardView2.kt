package com.calbeza.cardstack

interface RacingCardView2 {

    var racingSelections: RacingSelections?
    fun setSelectionsVisible(show: Boolean)
    /**
     * shouldShow is nullable, unlike the flag in setSelectionsVisible.
     */
    fun showSelectionsWithControl(shouldShow: Boolean?, newPageControl: Boolean)
}

/*
 * Callbacks for page selection, swipe start, progress and completion as ratios, stem changes,
 * hiding and reset, plus an optional selection listener in delegate.
 */
package com.calbeza.racingnavbarcommon

import com.calbeza.gen6.data.TopicStem

interface NavBarController {
    var delegate: NavBarSelectionListener?
    fun onPageSelected(pd: String, fromSwitcher: Boolean)
    fun onSwipeComplete(ratio: Float, fromBackButton: Boolean)
    fun onSwipeStart(ratio: Float)
    fun onSwipeRatio(ratio: Float)
    fun onStemChanged(stem: TopicStem, pd: String)
    fun onPageHidden()
    fun onReset()
}

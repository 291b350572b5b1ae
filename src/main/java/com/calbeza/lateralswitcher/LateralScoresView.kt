/*
 * On first attach and on every later updateScoresLayout call, runs the parent's update, then gives
 * its stem to a ScoreView and a ScoreLabelView and adds both to scoresWrapper.
 */
package com.calbeza.lateralswitcher

import android.content.Context

class LateralScoresView(context: Context) : LateralSwitcherItem2(context) {

    private var primaryScoresView = ScoreView(context = context)
    private var secondaryScoresView = ScoreLabelView(context = context)

    override fun onFirstAttach() {
        super.onFirstAttach()
        updateScoresLayout()
    }

    override fun updateScoresLayout() {
        super.updateScoresLayout()
        primaryScoresView.stem = stem
        scoresWrapper.addChild(primaryScoresView)
        secondaryScoresView.stem = stem
        scoresWrapper.addChild(secondaryScoresView)
    }
}

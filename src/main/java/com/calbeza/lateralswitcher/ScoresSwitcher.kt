/*
 * Switcher item that hides indicator dots and puts a 38-tall split score view into the base scores
 * wrapper, sharing the item's stem.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle

class ScoresSwitcher(context: Context) : LateralSwitcherItem2(context) {

    private val scoresView = SplitScoreView(context)

    override fun onFirstAttach() {
        // Set before the base attach so the base already sees the dots disabled.
        showIndicatorDots = false
        super.onFirstAttach()

        updateScoresLayout()
    }

    override fun onRemoved() {
        // Both stems are cleared only when the view no longer has a parent.
        if (superview == null) {
            stem = null
            scoresView.stem = null
        }
        super.onRemoved()
    }

    override fun updateScoresLayout() {
        super.updateScoresLayout()
        // Reapplied on each layout pass so the score view follows whatever stem the item holds.
        scoresView.stem = stem
        scoresView.height = 38f


        scoresWrapper.addChild(scoresView)
    }

    companion object {
        val centerFormat = TextStyle(FontCache.Default(14f), ThemePresets.PresetCoral0, Gravity.center)
        val boldCenterFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite60Alt, Gravity.center)
    }
}

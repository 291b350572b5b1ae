/*
 * A LateralSwitcherRow whose height and teams position depend on whether fixtureIcons has an icon.
 * With an icon, selection sets the height to 65 and repositions teamsWrapper around 22; without
 * one, it sets only 45. Reset restores 62 and repositions around 30. fixtureIcons receives the
 * row's stem and sits inside timerAndIconWrapper.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import com.calbeza.gen6.ui.withAfterCallback

class TimerIconRow(context: Context) : LateralSwitcherRow(context) {

    override fun animateSelection(fromStart: Boolean) {
        super.animateSelection(fromStart)
        if (fixtureIcons.hasIcon) {
            setHeight(65f)


            // Repositioning is passed to withAfterCallback, so it is handed over as a callback
            // rather than run at this point.
            teamsWrapper.layout = (
                withAfterCallback(
                    createGapLayout()
                )
                { centerTeamsWrapperAt22() })

        } else {
            // Without an icon, the teams layout from the superclass is left in place.
            setHeight(45f)
        }
    }

    override fun resetAnimation() {
        super.resetAnimation()
        setHeight(62f)

        teamsWrapper.layout = (
            withAfterCallback(
                createGapLayout()
            )
            { centerTeamsWrapperAt30() })
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        timerLabel.onLayoutPass()


        fixtureIcons.layout = horizontalFill()

        // fixtureIcons shares this row's stem as it stands at first attach.
        fixtureIcons.stem = stem

        timerAndIconWrapper.setY(8f)
        timerAndIconWrapper.addChild(fixtureIcons)
    }

    override val selectedIndicatorOffset: Float
        get() = if (fixtureIcons.hasIcon) {
            4f
        } else {
            8f
        }

    private fun centerTeamsWrapperAt30() {

        val textHeight = teamsWrapper.height
        val offsetY = 30f

        val heightDifference = textHeight - offsetY
        // A taller wrapper moves up by half its excess over 30; for example, height 40 gives 30 -
        // 5 = 25.
        val newY = offsetY - (heightDifference / 2)
        teamsWrapper.setY(newY)
    }

    internal fun centerTeamsWrapperAt22() {

        val textHeight = teamsWrapper.height
        val offsetY = 22f

        val heightDifference = textHeight - offsetY
        // Same rule around 22; for example, height 30 gives 22 - 4 = 18.
        val newY = offsetY - (heightDifference / 2)
        teamsWrapper.setY(newY)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

/*
 * Builds a card row with a switcher card on the left and a close cross docked to the right edge.
 * When the session's CardShareEnabled value is the string "1", a share view is also added, kept
 * out of the automatic layout, and placed just left of the cross after each child update. Tapping
 * it passes that share view to the delegate. The background is a corner-rounded gradient from a
 * blue-grey preset to a black preset.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.y

import com.calbeza.gen6.ui.x

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.Tap
import com.calbeza.sharemodule.ShareCardView

class RacingCardView(context: Context, private val delegate: SwitcherShareListener) : LayoutView(context)
{
    private val gradientPositions = floatArrayOf(0f, 1f)
    /**
     * Per-corner radii for the background fill: the first two corners are rounded by 7 and the
     * last two are square.
     */
    private val cornerRadii = floatArrayOf(7f, 7f, 0f, 0f)

    val racingItem by lazy { createRacingItem(context) }
    val cross by lazy { createCross(context) }
    private val share by lazy { createShare(context) }

    override fun onFirstAttach()
    {
        racingItem.x = 10f
        // Leaves 10 on the left plus room for the cross and spacing, so a 375-wide card gives 375
        // - 55 = 320.
        racingItem.width = width - (20f + 25f + 10f)


        cross.crossBgColour = ThemePresets.PresetBlack20
        cross.y = 6f

        var config = GlobalState.getSession()
        // A missing session or any value other than "1" leaves sharing off.
        var sharingSupported = config?.getValue(ConfigKey.CardShareEnabled) == "1"

        if(sharingSupported)
        {
            // Makes room for the share button, so the 375 example shrinks to 275.
            racingItem.width -= 45f

            // Excluded from layout because onChildrenUpdate sets its position by hand.
            share.includeInLayout = false
            share.tapHandler = {
                onShareTapped(it)
            }
            addChild(share)
        }


        addChild(racingItem)
        addChild(cross)


    }

    private fun onShareTapped(it: Tap)
    {
        delegate.onShareRequested(share)
    }

    override fun onChildrenUpdate()
    {
        super.onChildrenUpdate()
        ComponentView.alignment.dockRight(this, cross, 0f)
        // Runs after the cross is docked, so the share view sits flush against the cross's left
        // edge at the same top.
        share.x = cross.x - (share.width)
        share.y = cross.y
    }

    override var height: Float = 55f
        get() = field

    override fun onDrawGraphics(graphicsFrame: ScaledRect, graphics: ShapeCanvas) {
        val p0 = ThemePresets.PresetBlueGreyDeep0
        val p1 = ThemePresets.PresetBlack2
        graphics.fillGradientCornerRect(graphicsFrame, p0, p1, gradientPositions, cornerRadii)
    }

    companion object
    {
        /** The meeting race item last chosen in the racing switcher menu. */
        var selectedItem: SwitcherPage? = null

        private fun createRacingItem(context: Context):SwitcherCardView
        {
            return SwitcherCardView(context)
        }

        private fun createCross(context: Context):CrossButton
        {
            return CrossButton(context, 1f)
        }

        private fun createShare(context: Context): ShareCardView
        {
            return ShareCardView(context)
        }
    }

}

/*
 * Draws a 110x110 coral disc that hosts a smaller check mark, with a cover in the same coral
 * hiding the mark's strokes. The outer view starts fully transparent. playFadeIn grows and fades
 * it in, and starts the inner view's tween, which slides the cover to the right by the inner
 * view's width so the white strokes show. playFadeOut shrinks and fades the disc back to nothing.
 * The cover is not reset there, but its tween always starts from x = 0, so each playFadeIn replays
 * the reveal.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.createTween

/**
 * Circular badge that reveals a checkmark by sliding a mask off it.
 */
class CheckmarkView(context: Context) : ComponentView(context) {
    /**
     * Uses the same preset as the disc fill in onDrawGraphics, so the cover is indistinguishable
     * from the disc until it moves.
     */
    private val maskView = CheckmarkMaskView(context, ThemePresets.PresetCoral2)

    override fun onFirstAttach() {
        setWidth(110f)
        setHeight(110f)
        alpha = 0f
        addChild(maskView)
    }

    override fun onChildrenUpdate() {
        // Centering on both axes places the 32x24 mark in the middle of the disc, about 39 units
        // in from the left and 43 from the top.
        alignment.centerVertically(this, maskView)
        alignment.centerHorizontally(this, maskView)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetCoral2)
    }

    fun playFadeIn() {
        // One value drives scale and alpha together, so the disc grows from a point while it fades
        // in. The mask tween is started in the same call, with its own trailing timing argument
        // (0.65f against 0.25f here).
        createTween({ setScaleAndAlpha(this, it) }, { 0f }, { 1f }, 0.5f, Easing.easeInFunction, 0.25f)

        maskView.playMaskAnimation()
    }

    fun playFadeOut() {
        // Shrinks and fades over 0.6f from full size; the mask is left where playMaskAnimation put
        // it.
        createTween({ setScaleAndAlphaTwo(this, it) }, { 1f }, { 0f }, 0.6f, Easing.easeInFunction)
    }

    companion object {
        private fun setScaleAndAlpha(container: CheckmarkView, value: Float) {
            val view = container
            view.scaleX = value
            view.scaleY = value
            view.alpha = value
        }

        private fun setScaleAndAlphaTwo(container: CheckmarkView, value: Float) {
            val view = container
            view.scaleX = value
            view.scaleY = value
            view.alpha = value
        }
    }

    /**
     * Draws the check strokes itself and holds one child, maskContainer, sized to this view and
     * filled with maskColor, which covers them.
     */
    class CheckmarkMaskView(context: Context, maskColor: Color2) : ComponentView(context) {
        private val fillColor = maskColor
        private val maskContainer = ComponentView(context)
        
        /**
         * Pairs (0,1) and (2,3) form the two strokes. The long stroke starts at x 11, 1.5 units
         * left of where the short one ends at x 12.5, so the two overlap at the bottom joint. All
         * points lie inside the 32x24 bounds.
         */
        private val checkPoints = listOf(
            Point2(1.5f, 12f),
            Point2(12.5f, 23f),
            Point2(11f, 23f),
            Point2(31f, 2f)
        )

        override fun onFirstAttach() {
            setWidth(32f)
            setHeight(24f)
            addChild(maskContainer)
        }

        override fun onLayoutChildren() {
            // Reapplies the fill on every layout pass, so the cover always shows fillColor.
            maskContainer.setBackgroundColor(fillColor.argb)
        }

        override fun onChildrenUpdate() {
            // Keeps the cover exactly this view's size, so at x = 0 it hides every stroke.
            maskContainer.setWidth(width)
            maskContainer.setHeight(height)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(ThemePresets.PresetWhite, 3f, checkPoints[0], checkPoints[1])
            graphics.drawStrokeLine(ThemePresets.PresetWhite, 3f, checkPoints[2], checkPoints[3])
        }

        /**
         * The tween ends at the view's current width, for example 32, which moves the cover's left
         * edge to the right edge of the mark.
         */
        fun playMaskAnimation() {
            // Slide the mask off to the right to uncover the checkmark.
            createTween({ maskContainer.x = it }, { 0f }, { width }, 0.3f, Easing.easeInFunction, 0.65f)
        }
    }
}

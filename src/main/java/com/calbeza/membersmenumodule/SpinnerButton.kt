/*
 * A transparent 44 by 44 button that draws an arc and, from first attach, keeps scaling its inner
 * SpinnerBackground child through a repeating pair of tweens. The animation field is reassigned to
 * the newest tween chain on every restart, so it only ever holds the current cycle.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import app.theme.ThemePresets

internal class SpinnerButton(context: Context) : ComponentView(context) {

    companion object {
        /**
         * These values also serve as scale factors, so the child grows up to about 6.28 times its
         * size.
         */
        private const val PI = 3.1415927f
        private const val TAU = 6.2831855f
    }

    private val icon = SpinnerBackground(context)

    var animation: Tween? = null

    override fun onFirstAttach() {
        markTransparent()
        width = 44f
        height = 44f
        addChild(icon)
        startAnimation()
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas) {
        canvas.drawArc(bounds, ThemePresets.PresetPlum0, 1.5f * PI, TAU)
    }

    // Scales the icon from 0 to PI, then from PI to TAU, and starts over once the second tween completes.
    private fun startAnimation() {
        // The first half eases with defaultEase from scale 0 to PI over 0.5, while the second half
        // passes no ease argument. Both halves set scaleX and scaleY together, so the child keeps
        // its proportions.
        animation = createTween(
            { scale: Float ->
                icon.scaleX = scale
                icon.scaleY = scale
            },
            { 0f },
            { PI },
            0.5f,
            defaultEase
        ).then {
            val secondHalf = createTween(
                { scale: Float ->
                    icon.scaleX = scale
                    icon.scaleY = scale
                },
                { PI },
                { TAU },
                0.5f
            )
            // Completing the second half calls startAnimation again, which builds a fresh chain
            // from scale 0. This class has no condition that stops the loop.
            secondHalf.onComplete { startAnimation() }
            secondHalf
        }
    }

    /**
     * Arc drawn inside the spinner and scaled by its animation.
     */
    class SpinnerBackground(context: Context) : ComponentView(context) {

        override fun onFirstAttach() {
            markTransparent()
            // The child matches the button's 44 by 44 size, so a scale of 1 fills the button
            // exactly.
            width = 44f
            height = 44f
        }

        override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas) {
            canvas.drawArc(bounds, ThemePresets.PresetSlateGrey0, 270f, 0f)
        }
    }
}

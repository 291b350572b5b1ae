/*
 * Draws a 110 by 110 red circle holding an arrow icon and runs an entrance animation each time the
 * children are updated. The update centers the icon and records that centered y as startY. After
 * that, the whole view scales from 0 to 1, and then the icon fades in, drops to startY, rises
 * slightly and settles back. Companion helpers take the view explicitly and read startY when each
 * tween evaluates them.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import app.theme.ThemePresets

internal class WelcomeLogoView(context: Context) : ComponentView(context) {

    private val logo = ArrowIcon(context)
    private var startY = 0f

    override fun onFirstAttach() {
        height = 110f
        width = 110f
        addChild(logo)
    }

    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this, logo)
        alignment.centerVertically(this, logo)
        // Must be captured after centering and before startEntranceAnimation moves the icon to
        // targetY; in the other order, startY would hold targetY.
        startY = logo.y
        startEntranceAnimation()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetRed1)
    }

    // ========================================================================
    // ANIMATION
    // ========================================================================

    private fun startEntranceAnimation() {
        scaleX = INITIAL_STATE.toFloat()
        scaleY = INITIAL_STATE.toFloat()
        alpha = 1f

        val targetY = -(logo.height / 2f)
        // The Int 10 is divided by the Float height; with the 110 height this gives about 9.09.
        val offset = (10 / height) * 100f

        logo.y = targetY
        // The icon stays invisible until the fade in startIntroAnimation.
        logo.alpha = INITIAL_STATE.toFloat()

        // Tween arguments: update, from, to, duration, easing, delay
        createTween(
            { v -> applyUniformScale(this, v) },
            { 0f },
            { 1f },
            0.3f,
            delay = 0.2f
        )

        // 0.5 matches the end of the scale tween, which is its 0.2 delay plus its 0.3 duration.
        after(0.5f) {
            startIntroAnimation(targetY, offset)
        }
    }

    private fun startIntroAnimation(targetY: Float, offset: Float) {
        createTween(
            { v -> setLogoAlpha(this, v) },
            { zeroAlphaStart() },
            { oneAlpha() },
            0.2f,
            Easing.easeInFunction
        )

        // Together with the next two tweens this makes a small bounce. The icon drops to startY
        // over 0.1, rises to startY minus offset (about 9.09 higher) starting at 0.1, and returns
        // to startY starting at 0.2.
        createTween(
            { v -> setLogoY(this, v) },
            { targetY },
            { readStartY(this) },
            0.1f,
            Easing.easeInFunction
        )

        createTween(
            { v -> setLogoY(this, v) },
            { readStartY(this) },
            { computeRisingOffset(this, offset) },
            0.1f,
            Easing.easeInFunction,
            0.1f
        )

        createTween(
            { v -> setLogoY(this, v) },
            { computeRisingOffset(this, offset) },
            { readStartY(this) },
            0.1f,
            Easing.easeInFunction,
            0.2f
        )
    }

    companion object {

        /**
         * Called from tween lambdas, so it uses startY as it is when the tween runs.
         */
        private fun computeRisingOffset(view: WelcomeLogoView, offset: Float) = view.startY - offset

        private fun applyUniformScale(view: WelcomeLogoView, value: Float) {
            view.scaleX = value
            view.scaleY = value
        }

        private fun readStartY(view: WelcomeLogoView) = view.startY

        private fun setLogoY(view: WelcomeLogoView, value: Float) {
            view.logo.y = value
        }

        private fun setLogoAlpha(view: WelcomeLogoView, value: Float) {
            view.logo.alpha = value
        }

        private fun oneAlpha(): Float = 1f

        private fun zeroAlphaStart(): Float = 0f

        /**
         * Serves as both the starting scale of the view and the starting alpha of the icon.
         */
        private const val INITIAL_STATE = 0
    }
}

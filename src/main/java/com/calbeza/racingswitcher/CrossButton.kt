/*
 * Builds a 45 x 45 button that stacks a ColourSwatch background under a CrossIcon and centres both
 * in onChildrenUpdate. The background's alpha starts at circleAlpha, or 0.4 when that is null.
 * crossBgColour forwards colour changes to the background. startDimAnimation and
 * startFadeAnimation each build a 0.25 second AnimationGroup that tweens the background alpha
 * between 0.4 and 1, in opposite directions.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.createTween
import app.theme.ThemePresets

class CrossButton(context: Context, private val circleAlpha: Float? = null) : ComponentView(context) {
    private var background = ColourSwatch(context)
    private var cross = CrossIcon(context)

    /**
     * The initial PresetWhite is not pushed to the background, because a Kotlin property
     * initializer skips the setter; only later assignments of a different value reach
     * background.bgColour.
     */
    var crossBgColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (field == value) return
            background.bgColour = value
            field = value
        }

    override fun onFirstAttach() {
        markTransparent()
        width = 45f
        height = 45f

        // A null circleAlpha falls back to 0.4, the same value as dimmedAlpha.
        this.background.alpha = (this.circleAlpha ?: 0.4f)
        addChild(this.background)
        addChild(this.cross)
    }

    override fun onChildrenUpdate() {
        ComponentView.alignment.centerHorizontally(this, this.background)
        ComponentView.alignment.centerVertically(this, this.background)
        ComponentView.alignment.centerHorizontally(this, this.cross)
        ComponentView.alignment.centerVertically(this, this.cross)
    }

    fun startDimAnimation() {
        AnimationGroup(
            seconds = 0.25f,
            list = arrayOf(
                createTween(
                    { fadeCircle(this, it) },
                    { dimmedAlpha },
                    { fullAlpha }
                )
            )
        )
    }

    fun startFadeAnimation() {
        AnimationGroup(
            seconds = 0.25f,
            list = arrayOf(
                createTween(
                    { fadeCircle(this, it) },
                    { fullAlpha },
                    { dimmedAlpha }
                )
            )
        )
    }

    companion object {
        /**
         * Shared tween callback that writes the interpolated value straight into the background
         * alpha.
         */
        private fun fadeCircle(h: CrossButton, f: Float) {
            h.background.alpha = f
        }

        private val dimmedAlpha: Float get() = 0.4f
        private val fullAlpha: Float get() = 1F
    }
}

/*
 * Draws a 49 by 49 sweep-gradient ring and keeps rotating it through a chain of tweens, starting
 * when it is first attached. Each finished turn starts the next one unless postNextSpinHandler is
 * set; in that case the handler runs instead and no new turn begins.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.ui.tween

class SpinnerView(context: Context): ComponentView(context), AnimatedVisibility {

    var spinAnimation: com.calbeza.gen6.ui.Tween? = null

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun show() {

    }

    override fun hide() {

    }

    /**
     * When set, this replaces the automatic restart at the end of the current turn.
     */
    var postNextSpinHandler: (() -> Unit)? = null

    override fun onFirstAttach() {
        height = 49f
        width = 49f
        includeInLayout = false
        markTransparent()
        clipsToBounds = false
        spin()
    }

    override fun onReset() {
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawSweepArc(rect,
                startColor = ThemePresets.PresetBlueSoft0,
                endColor = ThemePresets.PresetWhite0Fourth,
                sweepAngle = 359f,
                strokeWidth = 3f)
    }

    fun spin(then: () -> Unit = {}){
        this.spinAnimation?.start()
        val angle = 6.2831855f

        // Rotates from 0 to 2π over 0.6 with the default ease, and the new tween is kept in
        // spinAnimation.
        val tween = tween({ rotation = it }, 0f, angle, 0.6f, defaultEase)
        tween.onComplete {
            // Spins again unless a handler has been set to take over.
            postNextSpinHandler?.invoke() ?: spin()
            // then runs once, after this turn only, because restarted turns get the default empty
            // callback.
            then()
        }
        this.spinAnimation = tween
    }
}

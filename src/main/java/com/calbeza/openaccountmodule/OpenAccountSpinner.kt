/*
 * A 20 by 20 loading indicator that draws a sweep arc and spins it from 0 to 360 degrees every 0.6
 * s without stopping, starting on first attach. Its show, hide and reset hooks do nothing and it
 * reports no popup position, so its visibility is left to whoever holds it.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.ui.tween
import app.theme.ThemePresets

class OpenAccountSpinner(context: Context) : ComponentView(context), AnimatedVisibility {

    private var spinAnimation: Tween? = null

    override fun onFirstAttach() {
        height = 20f
        width = 20f
        includeInLayout = false
        markTransparent()
        clipsToBounds = false

        startRotation()
    }

    // Turns once and starts over when done, so the spinner keeps turning
    private fun startRotation(onFinished: () -> Unit = {}) {
        spinAnimation?.cancel()
        val animation = tween(
            { rotation = it },
            0f,
            360f,
            0.6f,
            defaultEase
        )
        // On completion a new turn starts before onFinished runs. The new turn gets the default
        // empty callback, so a passed onFinished runs only once, after the first turn.
        animation.onComplete {
            startRotation()
            onFinished()
        }
        spinAnimation = animation
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawSweepArc(
            rect,
            ThemePresets.PresetWhite7,
            ThemePresets.PresetWhite,
            180f,
            2f
        )
    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None
    override fun show() {}
    override fun onReset() {}
    override fun hide() {}
}

/*
 * Animates a gold star centred in a 45 by 55 button. A long press shrinks the star to half size
 * and hides it, and a tap fades it in while it grows past full size to 1.4 and settles back to 1.
 * Each animation takes a callback that runs when its last tween completes.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.createTween
import app.theme.ThemePresets

internal class AnimatedIconButton(context: Context) : ComponentView(context) {

    val icon = StarIcon(context)

    /**
     * Centring the 15x15 star leaves 15 units on each side horizontally and 20 vertically.
     */
    override fun onFirstAttach() {
        addChild(icon)
        width = 45f
        height = 55f

    }

    override fun onChildrenUpdate() {
        ComponentView.alignment.centerHorizontally(this, icon)
        ComponentView.alignment.centerVertically(this, icon)
    }

    fun animatePress(fromLongPress: Boolean, completed: () -> Unit) {
        if (fromLongPress) {
            createTween({
                icon.scaleX = it
                icon.scaleY = it
            }, { 1f }, { 0.5f }, 0.15f, Easing.easeInOutFunction)
            // This alpha tween starts and ends at 0, so the icon stays hidden. completed is tied
            // to this tween rather than to the scale tween.
            createTween({ icon.alpha = it }, { 0f }, { 0f }, 0.1f, Easing.easeInOutFunction, 0.1f).onComplete {
                completed()
            }
        } else {
            createTween({ icon.alpha = it }, { 0f }, { 0f }, 0.05f, Easing.easeInOutFunction, 0.1f).onComplete {
                completed()
            }
        }
    }

    fun animateTap(completed: () -> Unit) {
        // The scale tween starts from a fixed 0.5 whatever the current scale is, for example 1
        // after a short press.
        createTween({ icon.alpha = it }, { 0f }, { 1f }, 0.07f, Easing.easeInOutFunction)
        createTween({
            icon.scaleX = it
            icon.scaleY = it
        }, { 0.5f }, { 1.4f }, 0.15f, Easing.easeInOutFunction).then {
            createTween({
                icon.scaleX = it
                icon.scaleY = it
            }, { 1.4f }, { 1f }, 0.07f, Easing.easeInOutFunction).apply {
                onComplete {
                    completed()
                }
            }
        }
    }

    class StarIcon(context: Context) : ComponentView(context) {
        /**
         * The outline spans 0 to 15 on both axes to match the 15x15 size, and its last point
         * returns to the first.
         */
        val path = PathCommands().apply {
            moveTo(7.5f, 12.437f)
            lineTo(2.864f, 15.0f)
            lineTo(3.75f, 9.571f)
            lineTo(0.0f, 5.727f)
            lineTo(5.182f, 4.936f)
            lineTo(7.499f, 0.0f)
            lineTo(9.816f, 4.936f)
            lineTo(15.0f, 5.727f)
            lineTo(11.251f, 9.571f)
            lineTo(12.132f, 15.0f)
            lineTo(7.5f, 12.437f)
        }

        override fun onFirstAttach() {
            width = 15f
            height = 15f
            alpha = 1f
        }

        override fun onDrawGraphics(rect: ScaledRect, g: ShapeCanvas) {
            g.fillPath(path, ThemePresets.PresetGold0, true)
        }
    }


}

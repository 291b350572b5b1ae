/*
 * Draws a status marker by switching between two shared skins: a pewter circle with a small white
 * circle inside it, or a mauve circle bordered in frost. Callers pick one with useDefaultSkin or
 * useSelectedSkin, and each of these invalidates the graphics so the change is redrawn.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SkinnedView
import app.theme.ThemePresets

internal class StatusIconView(context: Context) : SkinnedView(context) {

    companion object {
        /**
         * Both skins ignore the rect they are given and draw at fixed coordinates, so they do not
         * scale with the view's size.
         */
        private var defaultSkin: (ScaledRect, ShapeCanvas) -> Unit = { _, graphics ->
            val brownSquare = ScaledRect(13f, 9f, 18f, 18f)
            graphics.drawOval(brownSquare, ThemePresets.PresetPewter1)
            val cachedStar = ScaledRect(18f, 14f, 8f, 8f)
            graphics.drawOval(cachedStar, ThemePresets.PresetWhite)
        }
        private var selectedSkin: (ScaledRect, ShapeCanvas) -> Unit = { _, graphics ->
            val brownSquare = ScaledRect(13f, 9f, 18f, 18f)
            graphics.drawBorderedCircle(brownSquare,
                    ThemePresets.PresetMauve0,
                    ThemePresets.PresetFrost0,1f)
        }
    }



    override fun onFirstAttach() {
        markTransparent()
    }

    fun useDefaultSkin() {
        skin = defaultSkin
        // Invalidating after the swap is what makes the new skin show; useSelectedSkin does the
        // same.
        markGraphicsInvalidated()
    }

    fun useSelectedSkin() {
        skin = selectedSkin
        markGraphicsInvalidated()
    }
}

/*
 * An 11 by 11 circle that marks one passcode digit. Callers switch between two skins that draw the
 * same bordered circle with the fill and border colours swapped.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SkinnedView
import app.theme.ThemePresets

internal class PasscodeIconView(context: Context) : SkinnedView(context) {

    override fun onFirstAttach() {
        markTransparent()
        width = 11f
        height = 11f
    }

    fun useSelectedSkin() {
        skin = selectedSkin
    }

    fun useUnselectedSkin() {
        skin = unselectedSkin
    }

    companion object {
        /**
         * The skins live in the companion, so every icon shares the same two drawing lambdas
         * instead of allocating its own.
         */
        private val unselectedSkin: (ScaledRect, ShapeCanvas) -> Unit = { rect, graphics ->
            graphics.drawBorderedCircle(rect, ThemePresets.PresetSlateGrey0, ThemePresets.PresetBrown1, 1f)
        }

        private val selectedSkin: (ScaledRect, ShapeCanvas) -> Unit = { rect, graphics ->
            graphics.drawBorderedCircle(rect, ThemePresets.PresetBrown1, ThemePresets.PresetSlateGrey0, 1f)
        }
    }

}

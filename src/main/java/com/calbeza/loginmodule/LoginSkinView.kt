/*
 * Draws a view as a bordered circle in one of two theme colour schemes. usePrimarySkin and
 * useSecondarySkin swap the drawing function the view uses as its skin. The view also marks itself
 * transparent on first attach.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SkinnedView
import app.theme.ThemePresets

internal class LoginSkinView(cxt: Context) : SkinnedView(cxt) {

    companion object {

        /**
         * Function references are stored once in the companion, so every view shares them and
         * switching skins allocates nothing.
         */
        private val primarySkin: (ScaledRect, ShapeCanvas) -> Unit = ::drawPrimarySkin

        private val secondarySkin: (ScaledRect, ShapeCanvas) -> Unit = ::drawSecondarySkin

        @JvmStatic
        fun drawPrimarySkin(rect: ScaledRect, graphics: ShapeCanvas)  {
            drawPrimaryRect(rect, graphics)
        }

        @JvmStatic
        fun drawSecondarySkin(rect: ScaledRect, graphics: ShapeCanvas)  {
            drawSecondaryRect(rect, graphics)
        }

        private fun drawPrimaryRect(rect: ScaledRect, graphics: ShapeCanvas) {
            // The primary skin fills slate grey with a brown border; the secondary uses that brown
            // as its fill with a clay border.
            val fillColor = ThemePresets.PresetSlateGrey0
            val strokeColor = ThemePresets.PresetBrown1
            val strokeWidth = 1f
            graphics.drawBorderedCircle(rect, fillColor, strokeColor, strokeWidth)
        }

        private fun drawSecondaryRect(rect: ScaledRect, graphics: ShapeCanvas) {
            val fillColor = ThemePresets.PresetBrown1
            val strokeColor = ThemePresets.PresetClay0
            val strokeWidth = 1f
            graphics.drawBorderedCircle(rect, fillColor, strokeColor, strokeWidth)
        }
    }

    fun usePrimarySkin() {
        skin = primarySkin
    }

    fun useSecondarySkin() {
        skin = secondarySkin
    }

    override fun onFirstAttach() {
        // Runs once, when the view first attaches.
        markTransparent()
    }
}

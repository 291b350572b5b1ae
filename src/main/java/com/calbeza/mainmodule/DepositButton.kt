/*
 * A transparent button view drawn as a rounded, bordered rectangle that fills its rect. All setup
 * runs once in onFirstAttach, which also calls unsubscribe for the "deposit" key under the main
 * module before it applies the subtitle text style.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId

internal class DepositButton(context: Context) : SimpleView(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        markTransparent()

        unsubscribe(
            key = "deposit",
            moduleName = ModuleId.MainModule
        )

        textFormat = TextStyles.exposeSubtitleStyle()

        // A fixed height of 45; its width is the share its parent gives it.
        height = 45f
    }

    /**
     * The whole rect is painted, so the drawn shape follows the parent's width and the height of
     * 45 set above.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        with(graphics) {
            drawRoundedBorderedRect(
                rect = rect,
                fillColor = ThemePresets.PresetWhite25,
                borderColor = ThemePresets.PresetCoral2,
                cornerRadius = 1f,
                borderWidth = 2f
            )
        }
    }
}

/*
 * Full-width vertical stack container painted with a translucent white fill. It records its height
 * after the first layout pass.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce

internal class QuickDepositRowLayout(context: Context) : LayoutView(context)
{
    /**
     * Stays 0 until the layout's first pass has run.
     */
    var originalHeight = 0f

    override fun onFirstAttach()
    {
        layout = verticalStack(0f, 15f, 20f, 15f).withAfterOnce { originalHeight = height.toFloat() }
        setPercentWidth(1f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
    {
        graphics.fillRect(rect, ThemePresets.PresetWhite25)
    }
}

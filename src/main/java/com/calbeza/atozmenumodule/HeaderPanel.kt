/*
 * Lays out a 329-high area with an IconView header and two 270 by 251 RoundedMenuBackground
 * panels, and fills itself through RectApplier.applyRect. No Y is set here. The width comes from
 * each UiState value passed to the observer registered on first attach.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class HeaderPanel(context: Context) : ComponentView(context) {
    private val header = IconView(context)
    private val leftPanel = RoundedMenuBackground(context)
    private val rightPanel = RoundedMenuBackground(context)

    override fun onFirstAttach() {
        UiState.registerObserver { setWidth(it.width) }
        setHeight(329.0f)
        addChild(header)
        addChild(leftPanel)
        addChild(rightPanel)
    }

    override fun onChildrenUpdate() {
        header.apply {
            setHeight(25.0f)
            setWidth(116.0f)
            setX(10.0f)
            setY(16.0f)
            setAlpha(0.15f)
        }
        // The panels span X 10 to 280 and 286 to 556 and end at Y 307, leaving 22 units below
        // them.
        leftPanel.apply {
            setHeight(251.0f)
            setWidth(270.0f)
            setX(10.0f)
            setY(56.0f)
        }
        rightPanel.apply {
            setHeight(251.0f)
            setWidth(270.0f)
            setX(286.0f)
            setY(56.0f)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }
}

/*
 * Lays out a 128-high strip at Y 557 holding a header bar and two equal columns, and fills its own
 * rect through RectApplier.applyRect. Children are added on first attach and positioned at fixed
 * offsets in onChildrenUpdate. The width is not fixed: it is set from each value UiState passes to
 * the observer registered on first attach.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class ColumnsPanel(context: Context) : ComponentView(context) {
    private val leftHeader = MenuBarBackground(context)
    private val leftColumn = SmallRoundedBackground(context)
    private val rightColumn = SmallRoundedBackground(context)

    override fun onFirstAttach() {
        setHeight(128.0f)
        UiState.registerObserver { setWidth(it.width) }
        // 557 equals ReadoutPanel's Y of 329 plus its height of 228.
        setY(557.0f)
        addChild(leftHeader)
        addChild(leftColumn)
        addChild(rightColumn)
    }

    override fun onChildrenUpdate() {
        leftHeader.apply {
            setHeight(20.0f)
            setWidth(122.0f)
            setY(30.0f)
            setX(10.0f)
            setAlpha(0.15f)
        }
        leftColumn.apply {
            setHeight(60.0f)
            setWidth(270.0f)
            setY(62.0f)
            setX(10.0f)
        }
        // The columns span X 10 to 280 and 286 to 556, leaving a 6-unit gap between them.
        rightColumn.apply {
            setHeight(60.0f)
            setWidth(270.0f)
            setY(62.0f)
            setX(286.0f)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }
}

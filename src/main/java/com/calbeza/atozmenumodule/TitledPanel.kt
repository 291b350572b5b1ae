/*
 * Lays out a 543-high area filled with PresetEmerald2, holding a TextLabel title above two
 * RoundedFrame cards. Children are added on first attach and placed at fixed offsets in
 * onChildrenUpdate. The width follows each value UiState gives the registered observer.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class TitledPanel(context: Context) : ComponentView(context) {
    private val title = TextLabel(context)
    private val leftCard = RoundedFrame(context)
    private val rightCard = RoundedFrame(context)

    override fun onFirstAttach() {
        UiState.registerObserver { setWidth(it.width) }
        setHeight(543.0f)
        addChild(title)
        addChild(leftCard)
        addChild(rightCard)
    }

    override fun onChildrenUpdate() {
        title.apply {
            setHeight(31.0f)
            setWidth(267.0f)
            setX(10.0f)
            setY(41.0f)
        }
        // The cards are 250 wide at X 10 and 264, so they span 10 to 260 and 264 to 514 with a
        // 4-unit gap, and run from Y 126 to 272.
        leftCard.apply {
            setHeight(146.0f)
            setWidth(250.0f)
            setX(10.0f)
            setY(126.0f)
        }
        rightCard.apply {
            setHeight(146.0f)
            setWidth(250.0f)
            setX(264.0f)
            setY(126.0f)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetEmerald2)
    }
}

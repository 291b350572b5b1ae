/*
 * Stacks a gradient section above a track section inside a view that follows the viewport size
 * from UiState and sits 55 units down. Both children are added once on first attach. Their widths
 * follow the viewport through an observer, while their heights and offsets are fixed.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

class MyBetsContentView(context: Context) : ComponentView(context) {

    private val topSection: MyBetsGradientBackground = MyBetsGradientBackground(context)
    private val bottomSection: MyBetsTrackView = MyBetsTrackView(context)

    override fun onFirstAttach() {
        UiState.registerObserver { ui ->
            setWidth(ui.width)
            setHeight(ui.height)
        }
        setY(55f)
        addChild(topSection)
        addChild(bottomSection)
    }

    override fun onChildrenUpdate() {
        UiState.registerObserver { ui ->
            topSection.setWidth(ui.width - 20f)
            // Each section is 20 narrower than the viewport and is centred below, which leaves 10
            // on each side.
            bottomSection.setWidth(ui.width -20f)
        }
        topSection.setHeight(277f)
        topSection.setY(5f)
        bottomSection.setHeight(469f)
        // 292 is the top section's offset of 5 plus its height of 277, plus a 10-unit gap.
        bottomSection.setY(292f)
        alignment.centerHorizontally(this, topSection)
        alignment.centerHorizontally(this, bottomSection)
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas,
    ) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }
}

/*
 * Builds a 55-unit-tall strip holding four segment graphics: one left-style graphic followed by
 * three right-style ones. The strip's width follows each layout width reported by UiState. The
 * children are added once on first attach. Their positions, sizes and alphas are set again on
 * every children update.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState

internal class MyBetsSegmentBar(context: Context) : ComponentView(context) {
    private val firstSegment: MyBetsLeftGraphic = MyBetsLeftGraphic(context)
    private val secondSegment: MyBetsRightGraphic = MyBetsRightGraphic(context)
    private val thirdSegment: MyBetsRightGraphic = MyBetsRightGraphic(context)
    private val fourthSegment: MyBetsRightGraphic = MyBetsRightGraphic(context)

    override fun onFirstAttach() {
        // Each layout change reported by UiState resets this bar's width to the new layout width.
        UiState.registerObserver(this) { layout -> setWidth(layout.width) }
        setHeight(55.0f)

        this.addChild(firstSegment)
        this.addChild(secondSegment)
        this.addChild(thirdSegment)
        this.addChild(fourthSegment)
    }

    override fun onChildrenUpdate() {
        // The segments are 80 wide with 10 gaps, so their x values step by 90: 10, 100, 190 and
        // 280. All are 25 tall at y 16. The first is drawn at alpha 0.15 and the other three at
        // 0.05.
        firstSegment.setX(10.0f)
        firstSegment.setY(16.0f)
        firstSegment.setWidth(80.0f)
        firstSegment.setHeight(25.0f)
        firstSegment.setAlpha(0.15f)

        secondSegment.setX(100.0f)
        secondSegment.setY(16.0f)
        secondSegment.setWidth(80.0f)
        secondSegment.setHeight(25.0f)
        secondSegment.setAlpha(0.05f)

        thirdSegment.setY(16.0f)
        thirdSegment.setX(190.0f)
        thirdSegment.setWidth(80.0f)
        thirdSegment.setHeight(25.0f)
        thirdSegment.setAlpha(0.05f)

        fourthSegment.setY(16.0f)
        fourthSegment.setX(280.0f)
        fourthSegment.setWidth(80.0f)
        fourthSegment.setHeight(25.0f)
        fourthSegment.setAlpha(0.05f)
    }
}

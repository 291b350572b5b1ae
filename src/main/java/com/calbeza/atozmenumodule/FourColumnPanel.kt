/*
 * Builds a 128-high strip at Y 543 with a SubtitleLabel header and three RoundedBorderFrame
 * columns, and fills its background through RectApplier.applyRect. Children are attached once on
 * first attach and given fixed positions in onChildrenUpdate. The width tracks each value passed
 * to the UiState observer.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class FourColumnPanel(context: Context) : ComponentView(context) {
    private val firstColumnHeader = SubtitleLabel(context)
    private val secondColumn = RoundedBorderFrame(context)
    private val thirdColumn = RoundedBorderFrame(context)
    private val fourthColumn = RoundedBorderFrame(context)

    override fun onFirstAttach() {
        setHeight(128.0f)
        UiState.registerObserver { setWidth(it.width) }
        // 543 equals TitledPanel's height.
        setY(543.0f)
        addChild(firstColumnHeader)
        addChild(secondColumn)
        addChild(thirdColumn)
        addChild(fourthColumn)
    }

    override fun onChildrenUpdate() {
        firstColumnHeader.apply {
            setHeight(20.0f)
            setWidth(122.0f)
            setY(30.0f)
            setX(10.0f)
            // The header is drawn at 15% alpha over the panel's own fill.
            setAlpha(0.15f)
        }
        // The columns are 123 wide at X 10, 138 and 266, so they end at 133, 261 and 389 with
        // 5-unit gaps between them.
        secondColumn.apply {
            setHeight(60.0f)
            setWidth(123.0f)
            setY(62.0f)
            setX(10.0f)
        }
        thirdColumn.apply {
            setHeight(60.0f)
            setWidth(123.0f)
            setY(62.0f)
            setX(138.0f)
        }
        fourthColumn.apply {
            setHeight(60.0f)
            setWidth(123.0f)
            setY(62.0f)
            setX(266.0f)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }
}

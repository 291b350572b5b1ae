/*
 * Draws a card with a rounded PresetWhite10 fill that is 100 units tall, with its width set from
 * each UiState viewport update minus 20.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class CardPanelView : ComponentView {

    constructor(
        context: Context
    ) : super(
        context
    )

    override fun onFirstAttach() {

        markTransparent()

        height = 100f

        // Each viewport update from UiState resets the width; this observer is registered without
        // an owner argument.
        UiState.registerObserver { size ->
            handleSizeChange(this, size)
        }
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas
    ) {

        graphics.drawRoundedRect(
            rect = rect,
            fillColor = ThemePresets.PresetWhite10,
            cornerRadius = 5f
        )
    }

    companion object {

        private fun handleSizeChange(
            cardPanel: CardPanelView,
            size: ViewportMetrics
        ) {
            applyInsetWidth(
                cardPanel = cardPanel,
                size = size
            )
        }

        private fun applyInsetWidth(
            cardPanel: CardPanelView,
            size: ViewportMetrics
        ) {
            // Subtracts 20 in total from the viewport width, so a 360-wide viewport gives a
            // 340-wide card.
            cardPanel.width = size.width.minus(20)
        }
    }
}

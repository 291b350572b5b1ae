/*
 * A transparent 35-unit row holding two PillViews laid out horizontally with a 10-unit gap.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.horizontalFill

class SpacedRowView(context: Context) : LayoutView(context)
{
    override fun onFirstAttach()
    {
        markTransparent()
        height = 35f

        layout = horizontalFill(horizontalGap = 10f)

        UiState.registerObserver { syncWidth(it) }

        repeat(2) {
            addChild(PillView(context))
        }
    }

    private fun syncWidth(metrics: ViewportMetrics)
    {
        // For a viewport 360 wide the row is 340 wide.
        width = metrics.width - 20
    }

}

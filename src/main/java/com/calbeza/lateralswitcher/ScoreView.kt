/*
 * Shows how many periods each side has won. The counts come from the stem's period scores, and the
 * two score labels and the view width are set from them. The work runs only when scoreChanged is
 * set, and it ends by asking the parent LayoutView to lay out again.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import kotlin.math.ceil

class ScoreView(context: Context) : LateralSwitcher4(context) {

    private companion object {
        fun updatePercentWidth(view: ScoreView, metrics: ViewportMetrics) {
            view.pWidth = view.width / metrics.width
        }
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        layout = verticalStack(1f)
    }

    override fun onLayoutChildren() {
        // The flag is cleared before the stem checks, so a missing stem or missing scores still
        // use up this change.
        if (!scoreChanged) return

        scoreChanged = false
        val stem = stem ?: return
        val rawScores = stem.stemData?.getString(ComponentRegistry.periodScores) ?: return

        // Count the periods each side has won
        var homeWins = 0
        var awayWins = 0
        // Entries are "home-away" pairs; draws and entries that are not numbers are skipped. For
        // example, "2-1,0-0,1-3" gives 1 win each.
        for (entry in rawScores.split(",")) {
            val parts = entry.split("-")
            if (parts.size > 1) {
                val homeScore = parts[0].toIntOrNull() ?: continue
                val awayScore = parts[1].toIntOrNull() ?: continue
                when {
                    homeScore > awayScore -> homeWins++
                    awayScore > homeScore -> awayWins++
                }
            }
        }

        scoreTop.text = homeWins.toString()
        scoreBottom.text = awayWins.toString()

        // A two-digit count widens the minimum width from 20 to 22; the measured text width is
        // used when it is larger.
        val fallbackWidth = if (
            (scoreTop.text?.length ?: 1) > 1 || (scoreBottom.text?.length ?: 1) > 1
        ) {
            22f
        } else {
            20f
        }

        val contentWidth = maxOf(
            fallbackWidth,
            maxOf(scoreTop.getTextStyle().width.toFloat(), scoreBottom.getTextStyle().width.toFloat())
        )

        scoreTop.width = contentWidth
        scoreBottom.width = contentWidth
        width = ceil(contentWidth)

        // The registered observer keeps pWidth equal to this view's share of the viewport width.
        UiState.registerObserver(this) { metrics ->
            updatePercentWidth(this, metrics)
        }

        (superview as? LayoutView)?.requestChildUpdate()
    }
}

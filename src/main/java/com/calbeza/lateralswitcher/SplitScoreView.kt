/*
 * Shows the observed stem's score as one or two LateralSwitcherItem label pairs. A stem change or
 * a score update only sets needsUpdate and asks for layout. The text is parsed once, in
 * onLayoutChildren. Bracketed scores fill a second item and widen the view from 20 to 40.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.StemObserver

internal class SplitScoreView(context: Context) : LayoutView(context), StemObserver {

    private var needsUpdate = true
    private val primaryView = LateralSwitcherItem(context)
    /**
     * Built only when a bracketed score first appears.
     */
    private val secondaryView by lazy {
        LateralSwitcherItem(context)
    }

    override var stem: TopicStem? = null
        set(value) {
            // Unregisters from the old stem before taking the new one; setting null only detaches.
            field?.removeDelegate(this)
            field = value
            if (value != null) {
                value.addDelegate(this)
                needsUpdate = true
                markLayoutPending()
            }
        }

    override fun onFirstAttach() {
        layout = verticalStack()
        width = 20f
        addChild(primaryView)
    }

    override fun detachStem() {
        stem?.removeDelegate(this)
        stem = null
    }

    override fun onReset() {
    }

    /**
     * Event handler for when an update to the stem occurs
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val score = updateData.getString(ComponentRegistry.SCORE)
        // A SUB_SCORE change also triggers a refresh, though only SCORE is parsed.
        if (score != null || updateData.getString(ComponentRegistry.SUB_SCORE) != null) {
            needsUpdate = true
            markLayoutPending()
        }
    }

    override fun onLayoutChildren() {
        if (!needsUpdate) {
            return
        }
        needsUpdate = false
        // With no stem or no score, the primary item shows "0" and "0".
        val pp = stem?.stemData?.getString(ComponentRegistry.SCORE) ?: run {
            primaryView.setLabels("0", "0")
            return
        }
        // A score without "-" leaves the previous labels in place.
        if (!pp.contains("-")) {
            return
        }
        // "3-1" shows 3 and 1; for "1-2-3" only the first two parts, 1 and 2, are used.
        val split = pp.split("-")
        if (split.size < 2) {
            return
        }
        // Bracketed form: "(a b)-(c d)" gives two rows of labels
        if (split[0].contains("(") && split[1].contains("(")) {
            // "(6 4)-(3 5)" gives sets [6, 4] and games [3, 5], so the primary item shows 6 and 3
            // and the secondary shows 4 and 5.
            val setsScore =
                split[0].trim().replace("(", "", false).replace(")", "", false)
                    .split(" ")
            val gameScore =
                split[1].trim().replace("(", "", false).replace(")", "", false)
                    .split(" ")
            if (setsScore.size == 2 && gameScore.size == 2) {
                primaryView.setLabels(setsScore[0], gameScore[0])
                secondaryView.setLabels(setsScore[1], gameScore[1])
                // Keeps later updates from adding the second item again.
                if (this.childCount < 2) {
                    this.width = 40f
                    secondaryView.textFormat = ScoresSwitcher.centerFormat
                    addChild(secondaryView)

                    onInvalidated()
                }
            } else {
                // Bracketed parts without exactly two values each leave the labels unchanged.
                return
            }
        } else {
            primaryView.setLabels(split[0], split[1])
        }
    }
}

/*
 * Shows a progress gauge above a balance text view, both built from the same stem. The gauge is
 * filled during layout, not when an update arrives. onStemUpdated only sets a dirty flag and
 * requests layout when progress or max changes. onLayoutChildren then copies both values and
 * clears the flag.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver

internal class MembersMenuSection(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    private var gauge = ProgressFillView(context)
    /**
     * Starts true so the first layout pass loads the gauge.
     */
    private var needsUpdate = true

    override fun onFirstAttach() {
        layout = verticalStack(verticalGap = 5f, bottomMargin = 10f)
        percentWidth = ScreenMetrics.fullWidth

        val balance = BalanceTextView(context)
        balance.stem = stem

        addChild(gauge)
        addChild(balance)
    }

    override fun onStemDetached() { }

    override fun onLayoutChildren() {
        if (!needsUpdate) return
        // A missing value becomes 0.0, so with no data the gauge shows 0 of 0.
        gauge.progress = (stem?.stemData?.get(ComponentRegistry.BIND_PROGRESS)?.toDouble()) ?: 0.0
        gauge.max = (stem?.stemData?.get(ComponentRegistry.BIND_MAX)?.toDouble()) ?: 0.0
        needsUpdate = false
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Updates that touch only other keys leave the gauge as it is.
        if(updateData[ComponentRegistry.BIND_MAX] != null || updateData[ComponentRegistry.BIND_PROGRESS] != null) {
            needsUpdate = true
            markLayoutPending()
        }
    }
}

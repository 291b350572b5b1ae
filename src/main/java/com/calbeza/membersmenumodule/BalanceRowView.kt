/*
 * Stacks the earned-amount view above a members menu section in one full-width vertical layout.
 * Both children are added on first attach, in that order.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver

/**
 * Row that shows the balance amount followed by a [MembersMenuSection].
 */
internal class BalanceRowView(context: Context) : LayoutView(context), StemObserver {
    override var stem: TopicStem? = null

    private var amountView = AmountEarnedView(context)

    override fun onFirstAttach() {
        layout = verticalStack(12f, 2f, 0f, -1f)
        percentWidth = ScreenMetrics.fullWidthPercent()

        amountView.percentWidth = ScreenMetrics.fullWidthPercent()
        // Children get the stem only here, so it must be set before first attach; a later change
        // to this row's stem is not passed on.
        amountView.stem = stem
        val balanceSeparator = MembersMenuSection(context)
        balanceSeparator.stem = stem

        addChild(amountView)
        addChild(balanceSeparator)
    }

    override fun onStemDetached() {}
}

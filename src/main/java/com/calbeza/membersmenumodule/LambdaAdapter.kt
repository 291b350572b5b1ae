/*
 * Wraps a target and a numeric id as a one-argument function that forwards each call to the single
 * method that id selects.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.Tap

internal class LambdaAdapter(private val target: Any?, private val id: Int) : (Any?) -> Any? {
    /**
     * Target and argument are cast to the types the id expects, and a mismatch throws
     * ClassCastException; any id other than 0 to 4 goes to MembersMenuBar.
     */
    override fun invoke(arg: Any?): Any? = when (id) {
        0 -> (target as AmountEarnedView).formatStem(arg as String)
        1 -> (target as kotlin.jvm.internal.Ref.FloatRef).captureTop(arg as ViewportMetrics)
        2 -> (target as MembersMenuPanel.MembersMenuHintView).onWidthChanged(arg as ViewportMetrics)
        3 -> (target as SkipConfirmBetToggleView).onSkipToggled(arg as Tap)
        4 -> (target as TopicStem).formatCurrentValue(arg as String)
        else -> (target as MembersMenuBar).bridgeSetIndicatorX(arg as Float)
    }
}

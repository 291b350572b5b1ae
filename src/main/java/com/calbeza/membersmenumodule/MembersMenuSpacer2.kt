/*
 * An empty full-width vertical stack that serves as a spacer, with a 4 top and 14 bottom margin
 * set on first attach.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics

internal class MembersMenuSpacer2(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        layout = verticalStack(topMargin = 4f, bottomMargin = 14f)
        percentWidth = ScreenMetrics.getFullWidth()
    }
}

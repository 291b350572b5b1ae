/*
 * A vertical-stack cell that, when selected while detached, asks its listener to insert it back at
 * its stored index.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.LayoutView

internal class SelectableCell(context: Context) : LayoutView(context) {
    internal var listener: StemGroupView? = null
    var index: Int? = null

    override fun onFirstAttach() {
        layout = verticalStack(2f)
    }

    fun notifySelected() {
        if (superview != null) return
        index?.let { listener?.insertChild(this, it) }
    }
}

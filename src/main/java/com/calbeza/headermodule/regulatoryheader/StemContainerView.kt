/*
 * Stacks its subviews vertically and reports its width as that of the widest subview. The stem
 * setter moves delegate registration from the old stem to the new one. After each layout pass it
 * asks a ComponentView parent to requestChildUpdate.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback

class StemContainerView(context: Context) : LayoutView(context), StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            // Reassigning the same stem is a no-op, so the view is never registered twice.
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
        }
    override var width: Float
        get() {
            // Widest subview, never below zero
            var maxWidth = 0f
            for (view in subviews) {
                // Widths 64 and 90 give 90; with no subviews the width is 0.
                if (view.width > maxWidth)
                    maxWidth = view.width
            }
            return maxWidth
        }
        set(_) {}

    override fun onFirstAttach() {
        layout = withAfterCallback(verticalStack()) { dismissParent() }
    }

    private fun dismissParent() {
        val parent = superview
        if (parent is ComponentView) parent.requestChildUpdate()
    }

}

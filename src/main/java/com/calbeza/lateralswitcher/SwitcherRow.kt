/*
 * A vertically stacked column, 38 high and 20 wide per span, that keeps every child's width equal
 * to its own. A width change is pushed to the subviews and invalidates the row, and each height
 * assignment also invalidates it. dispatchIndex inserts the row into its listener at its index,
 * but only while the row has no parent.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView

internal class SwitcherRow(context: Context) : LayoutView(context) {

    var index: Int? = null
    var listener: StemListView? = null
    /** How many cell widths (20 each) the column spans. */
    var span: Int = 1

    override fun onFirstAttach() {
        height = 38f
        width = 20f * span
        layout = verticalStack(1f)
    }

    override var height: Float
        get() = super.height
        set(value) {
            super.height = value
            onInvalidated()
        }
    override var width: Float
        get() = super.width
        set(value) {
            // Equal widths return early, so children are not resized again.
            if (super.width == value) {
                return
            }

            super.width = value
            subviews.forEach {
                (it as? ComponentView)?.width = width
            }

            onInvalidated()
        }

    fun dispatchIndex() {
        listener?.let { i -> index?.let { idx -> if(superview == null) i.insertChild(this, idx)} }
    }
}

/*
 * Lays its subviews out in a horizontal row, with the gap read from the stem's HORIZONTAL_GAP. It
 * reports its width as the sum of the subview widths plus the gaps between them. Reading width
 * also registers a UiState observer that recentres the row on narrow viewports. After each layout
 * pass it asks a ComponentView parent to requestChildUpdate.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.jvm.internal.Ref

class HorizontalGapLayout(context: Context) : LayoutView(context), StemObserver {
    /**
     * Assigning the same stem is a no-op, so the view is never added twice as a delegate. The old
     * stem is detached before the new one is attached.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
        }
    override var width: Float
        get() {
            // FloatRef lets the observer lambda read the total. Widths 40 and 60 with gap 8 give
            // 40+8+60+8-8 = 108; with no subviews the result is minus the gap.
            val r = Ref.FloatRef()
            subviews.forEach { r.element += it.width + horizontalGap.toFloat() }
            r.element -= horizontalGap.toFloat()
            UiState.registerObserver { size -> centerHorizontally(r, size) }
            return r.element
        }
        set(_) {}
    var horizontalGap: Number = 0

    override fun onFirstAttach() {
        // A missing key gives 0f. toFloat throws on text that is not a number.
        horizontalGap = this.stem?.stemData?.getString(ComponentRegistry.HORIZONTAL_GAP)?.toFloat()
            ?: 0f
        layout = withAfterCallback(horizontalFill(horizontalGap.toFloat())) { dismissParent() }
    }

    // Centres the row on narrow screens only
    private fun centerHorizontally(totalWidth: Ref.FloatRef, size: ViewportMetrics) {
        if (size.width < 950f) {
            // Viewport 400 with total 108 gives x = 200 - 54 = 146.
            x = size.width / 2 - totalWidth.element / 2
        }
    }

    private fun dismissParent() {
        val parent = superview
        if (parent is ComponentView) parent.requestChildUpdate()
    }
}

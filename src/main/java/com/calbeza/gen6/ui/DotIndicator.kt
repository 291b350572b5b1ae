/*
 * Shows a row of dots: dotCount unselected dots, one selected dot, then trailingCount unselected
 * dots. The count setters only raise dirty flags and request a child update. onChildrenUpdate
 * turns those flags into a new selectedIndex and, when that changed or rebuildPending was set,
 * rebuilds every dot. After a rebuild it sizes and centres the row inside a ComponentView parent.
 * onFirstAttach installs the horizontal layout and does the same sizing once.
 */
package com.calbeza.gen6.ui

import android.content.Context

internal class DotIndicator(
    context: Context,
    var selectedDotColor: Color2,
    var unselectedDotColor: Color2,
) : LayoutView(context) {

    var dotCount: Int = 0
        set(value) {
            // Negative values and repeats of the current value are ignored, so neither case
            // requests an update.
            if (value != field && value >= 0) {
                field = value
                countChanged = true
                requestChildUpdate()
            }
        }

    private var countChanged: Boolean = false

    var trailingCount: Int = 0
        set(value) {
            if (value != field && value >= 0) {
                field = value
                trailingChanged = true
                requestChildUpdate()
            }
        }
    private var trailingChanged: Boolean = false

    private var selectedIndex: Int = 0
    private var selectionChanged: Boolean = false

    private val dots = mutableListOf<SolidDotView>()

    private fun updateSelectedIndex(newIndex: Int) {
        // The flag is raised only on a real change: going from 5 to 5 leaves selectionChanged as
        // it was.
        if (selectedIndex == newIndex) return
        selectedIndex = newIndex
        selectionChanged = true
    }

    override fun onFirstAttach() {


        // Runs once after layout. It sets the width and aligns only when the parent is a
        // ComponentView.
        layout = horizontalFill(5f, 0f, 0f, 10f, false).withAfterOnce {
            val lc = superview as? ComponentView ?: return@withAfterOnce
            // The width is 11 per step of selectedIndex, so selectedIndex 4 gives a width of 44.
            width = 11f * selectedIndex
            ComponentView.alignment.centerHorizontally(lc, this)
        }
    }


    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        if (countChanged) {
            countChanged = true
            // selectedIndex becomes the total number of dots: dotCount 2 and trailingCount 1 give
            // 4, which matches the 2 + 1 + 1 views built in rebuildDots.
            updateSelectedIndex(dotCount + 1 + trailingCount)
        }
        if (trailingChanged) {
            trailingChanged = true
            updateSelectedIndex(dotCount + 1 + trailingCount)
        }
        // Without a ComponentView parent, the method returns right after rebuilding, leaving width
        // and alignment unchanged.
        if (selectionChanged || rebuildPending) {
            selectionChanged = false
            rebuildPending = false
            rebuildDots()
            val c = superview as? ComponentView ?: return

            width = 11f * selectedIndex
            ComponentView.alignment.centerHorizontally(c, this)
        }
    }

    var rebuildPending: Boolean = false
        set(value) {
            // Any assignment, false included, requests a child update.
            field = value
            requestChildUpdate()
        }


    private fun rebuildDots() {
        layoutChildren()

        dots.clear()
        //build the unselected dots before the selected one
        for (i in 1..dotCount) {
            val dot = SolidDotView(context, unselectedDotColor)
            // With dotCount 5, dots 1 and 2 get alpha 0.5, dot 3 gets 0.75, and dots 4 and 5 keep
            // full alpha, so dots fade with distance before the selected one.
            if ((dotCount - i) > 1) {
                dot.alpha = 0.75f
            }
            if ((dotCount - i) > 2) {
                dot.alpha = 0.5f
            }
            dots.add(dot)
            addChild(dot)

        }

        //add the selected dot in the middle
        val dot = SolidDotView(context, selectedDotColor)
        dots.add(dot)
        addChild(dot)

        //build the unselected dots after the selected one
        for (i in 1..trailingCount) {
            val dot = SolidDotView(context, unselectedDotColor)
            // Trailing dots fade outward: dots 1 and 2 keep full alpha, dot 3 gets 0.75, and dot 4
            // onward gets 0.5.
            if (i > 2) {
                dot.alpha = 0.75f
            }
            if (i > 3) {
                dot.alpha = 0.5f
            }
            dots.add(dot)
            addChild(dot)

        }
    }
    /**
     * Rebuilds at once, without updating selectedIndex, width or alignment.
     */
    fun rebuild(){
        rebuildDots()
    }
}

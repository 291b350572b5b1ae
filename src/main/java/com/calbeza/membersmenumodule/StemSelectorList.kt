/*
 * Vertical list that builds one MembersMenuSelector row per stem, and each row reports its
 * selection back to the list. The row whose property equals currentProperty starts selected and
 * sets scrollOffset. When a row is selected, the list clears the selection of every row with a
 * different property and forwards the stem to delegate.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.verticalStack

internal class StemSelectorList(context: Context) : StemContainerView(context), StemSelectionListener {
    var scrollOffset = 0f
    var currentProperty: String? = null
    internal var delegate: StemSelectionListener? = null

    override fun onStemSelected(selectedStem: TopicStem) {
        // Rows are compared by property string, so a row that shares the selected property keeps
        // its current state.
        subviews.forEach { view ->
            if (view is MembersMenuSelector) {
                val propertyKey = selectedStem.stemData.getString(ComponentRegistry.propertyKey)
                if (propertyKey != view.stem?.stemData?.getString(ComponentRegistry.propertyKey)) {
                    view.defaultSelected = false
                }
            }
        }

        delegate?.onStemSelected(selectedStem)
    }

    override fun onFirstAttach() {
        layout = verticalStack()
        super.onFirstAttach()
    }

    override fun createChildInstance(stem: TopicStem): ComponentView? {
        // Offset of the row holding the current property, 44 per row
        if (currentProperty == stem.stemData.getString(ComponentRegistry.propertyKey)) {
            // For example, the fourth sibling (index 3) gives 3 × 44 = 132, and a stem with no
            // parent gives 0.
            scrollOffset = (stem.parent?.getChildren()?.indexOf(stem)?.toFloat() ?: 0f) * 44f
        }
        return MembersMenuSelector(context).apply {
            selectionListener = this@StemSelectorList
            this.stem = stem
            percentWidth = ScreenMetrics.fullWidth
            // A null currentProperty also selects rows whose stem has no property string, because
            // null equals null.
            defaultSelected = stem.stemData.getString(ComponentRegistry.propertyKey) == currentProperty
        }
    }

}

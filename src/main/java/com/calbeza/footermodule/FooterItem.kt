/*
 * Creates a FooterSelectableItem for each stem it is handed, stacks them vertically, and marks
 * those whose property value equals currentProperty as selected by default while recording a
 * scroll offset for them. When a child reports a selection, every sibling with a different
 * property value is deselected before the delegate hears of it. currentProperty has to be set
 * before children are created for either effect to apply.
 */
package com.calbeza.footermodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.verticalStack

/**
 * Container for a group of [FooterSelectableItem]s.
 *
 * On stem selection, deselects all sibling items with a different property value,
 * then forwards to [FooterStemListener.onFooterStemSelected].
 */
internal class FooterItem(
    context: Context
) : StemContainerView(context), StemSelectionListener {

    var delegate: FooterStemListener? = null
    var scrollTop: Float? = 0f
    var currentProperty: String? = ""

    override fun onStemSelected(selectedStem: TopicStem) {
        subviews.forEach {
            if (it is FooterSelectableItem) {
                val key = ComponentRegistry.getPropertyKey()
                val arg1 = selectedStem.stemData.getString(key)
                val arg2 = it.stem?.stemData?.getString(key)

                // Items whose property matches the selected stem's, including the selected one,
                // keep their flag; two missing values also count as a match.
                if (arg1 != arg2) {
                    it.defaultSelected = false
                }
            }
        }
        delegate?.onFooterStemSelected(selectedStem)
    }

    override fun onFirstAttach() {
        layout = verticalStack()
        super.onFirstAttach()
    }

    override fun createChildInstance(stem: TopicStem): ComponentView {
        if (currentProperty == stem.stemData.getString(ComponentRegistry.getPropertyKey())) {
            // Offset of the selected entry: one 44-unit row per preceding sibling
            val parentStem = stem.parent
            // A stem missing from its parent's children yields index -1 and a scrollTop of -44,
            // while a stem with no parent gives 0.
            val index = parentStem?.getChildren()?.indexOf(stem)?.toFloat() ?: 0f
            scrollTop = 44f * index
        }

        val item = FooterSelectableItem(context)
        item.delegate = this
        item.stem = stem
        item.percentWidth = ScreenMetrics.fullWidthPercent()
        item.defaultSelected = stem.stemData.getString(ComponentRegistry.getPropertyKey()) == currentProperty
        return item
    }

}

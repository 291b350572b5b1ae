/*
 * Text cell that mirrors one stem's text field. Assigning a stem subscribes the cell to it, and
 * each stem update re-reads the text. The label text itself is only applied during layout or first
 * attach.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.StemObserver

class CellTextView : AutosizeTextView, StemObserver {
    internal var parentRow: SelectableCell? = null
    private var stemText: String? = null
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                parentRow?.notifySelected()
            }
            onInvalidated()
        }

    constructor(context: Context) : super(context)
    override var stem: TopicStem? = null
        set(value) {
            // Unsubscribes from the previous stem first; assigning null leaves the last text
            // unchanged.
            field?.removeDelegate(this)
            field = value
            value?.let {
                it.addDelegate(this)
                stemText = it.stemData.getString(ComponentRegistry.textKey())
            }
        }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        stemText = stem.stemData.getString(ComponentRegistry.textKey())
        requestChildUpdate()
    }

    override fun onLayoutChildren() {
        stemText?.let { text = it }
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        stemText?.let { text = it }
    }

    override fun onStemDetached() {}
}

/*
 * A text label bound to a topic stem that shows the stem's title and keeps its own width, and its
 * row's width, equal to the text width. Setting the stem moves the delegate registration from the
 * old stem to the new one and applies the title, and later stem updates apply it again. A
 * non-empty title also asks the row to insert itself into its list. The last title is kept so that
 * first attach can show it if it arrived earlier.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.StemObserver

internal class StemLabelView(context: Context) : AutosizeTextView(context), StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            value?.apply { addDelegate(this@StemLabelView) }

            if(value != null) {
                applyText(value.stemData.getString(ComponentRegistry.title))
            }
        }
    var row: SwitcherRow? = null
    private var pendingText: String? = null

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        width = getTextStyle().width.toFloat()
        onInvalidated()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        pendingText?.let {
            if(it.isNotEmpty()) {
                text = it
                width = getTextStyle().width.toFloat()
            }
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        applyText(stem.stemData.getString(ComponentRegistry.title))

        requestChildUpdate()
    }

    override fun onReset() { }

    private fun applyText(value: String?) {
        pendingText = value

        value?.takeIf(String::isNotEmpty)?.let {
            text = it
            row?.dispatchIndex()
        }

        onInvalidated()
    }

    override var width: Float
        get() = super.width
        set(value) {
            // An unchanged width returns early, so the row is not resized or invalidated again.
            if(super.width == value) {
                return
            }

            super.width = value
            row?.let {
                it.width = this@StemLabelView.width
                onInvalidated()
            }
        }
}

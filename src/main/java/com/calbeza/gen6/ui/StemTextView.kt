/*
 * A text view bound to one attribute of a TopicStem. It registers as the stem's delegate and is
 * marked dirty when an update carries that attribute. On the next onLayoutChildren pass it reads
 * the attribute again and shows it through transformBy.
 */
package com.calbeza.gen6.ui

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

open class StemTextView(context: Context): AutosizeTextView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // Detaches from the previous stem first; setting null only detaches.
            field?.removeDelegate(this)

            value?.let {
                it.addDelegate(this)
                // A new stem forces its value to be read on the next layout pass.
                dirty = true
                requestChildUpdate()
            }

            field = value
        }

    private var dirty = true
    private fun transformForRender(string: String): String = string
    open var transformBy: (String) -> String = ::transformForRender
    open var stemAttributeName = ComponentRegistry.label

    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Updates that do not carry this attribute leave the text alone.
        if(updateData.getString(stemAttributeName) != null) {
            dirty = true
            requestChildUpdate()
        }
    }

    override fun onLayoutChildren() {
        if (dirty) {
            dirty = false
            // A missing stem or attribute shows transformBy applied to an empty string.
            this.text = transformBy(this.stem?.stemData?.getString(stemAttributeName) ?: "")
        }
        super.onLayoutChildren()
    }

    final override fun onReset() { /*NoOp*/ }
}

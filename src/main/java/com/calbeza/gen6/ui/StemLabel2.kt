/*
 * Shows one string attribute of the observed TopicStem, passed through transformBy, as the label
 * text. Stem changes set labelChanged and request a child update; onLayoutChildren then reads the
 * attribute and clears the flag, so several updates before one layout pass set the text once.
 */
package com.calbeza.gen6.ui

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

/**
 * Label that observes a STEM component and displays an attribute value.
 * Updates automatically when STEM entity changes.
 *
 * @param context Context
 */
@Suppress("LeakingThis")
open class StemLabel2(
    context: Context,
) : SingleLineTextView(context), StemObserver {

    open var stemAttributeName = ComponentRegistry.S5

    open var transformBy: (String) -> String = { text -> text }
    var labelChanged = true

    private var _stem: TopicStem? = null

    override var stem: TopicStem?
        get() = _stem
        set(value) {
            // Detaches from the old stem first; a null value only detaches and leaves the flag
            // untouched.
            _stem?.removeDelegate(this)
            value?.apply{
                addDelegate(this@StemLabel2)
                labelChanged = true
                requestChildUpdate()
            }
            _stem = value
        }

    final override fun onReset() { }

    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Updates that lack this attribute are ignored.
        if (updateData.getString(stemAttributeName) != null) {
            labelChanged = true
            requestChildUpdate()
        }
    }

    final override fun onLayoutChildren() {
        if (labelChanged) {
            labelChanged = false
            // A missing stem or attribute yields an empty string.
            text = transformBy(stem?.stemData?.getString(stemAttributeName).orEmpty())
        }

        super.onLayoutChildren()
    }
}

/*
 * A label whose translation key is read from a TopicStem attribute. Assigning stem or
 * stemAttributeName, or a stem update that carries that attribute, sets labelChanged and
 * invalidates the view. The next layout reads the attribute, using an empty string if it is
 * absent, and subscribes to that key with transformBy, so translated values then reach text
 * through onValueChanged.
 */
package com.calbeza.gen6.ui

import android.content.Context

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.ModuleId

open class StemLabel(context: Context) : AttributedTextField(context), StemObserver {
    /**
     * lateinit: a layout pass with labelChanged set before this is assigned throws.
     */
    lateinit var moduleName:ModuleId

    override var stem: TopicStem? = null
        set(value) {
            // Moves the delegate registration from the old stem to the new one; this.stem still
            // reads the old value here, so null to null skips invalidation.
            field?.removeDelegate(this)

            if (value != null || this.stem != null) {
                value?.addDelegate(this)

                labelChanged = true
                onInvalidated()
            }

            field = value
        }


    override fun onFirstAttach() {
        super.onFirstAttach()
    }

    var labelChanged = true

    var stemAttributeName:ComponentRegistry = ComponentRegistry.defaultAttribute
        set(value) {
            labelChanged = true
            onInvalidated()

            field = value
        }


    open var transformBy: (String) -> String = { text: String -> text }

    /**
     * Only updates whose block carries this label's attribute trigger a refresh.
     */
    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val attribute = updateData.getString(stemAttributeName)

        if (attribute != null) {
            labelChanged = true
            onInvalidated()
        }
    }

    override fun onLayoutChildren() {
        if (labelChanged) {
            labelChanged = false
            val text = stem?.stemData?.getString(stemAttributeName) ?: ""

            subscribe(key = text, moduleName = moduleName, transformBy = transformBy)
        }

        super.onLayoutChildren()
    }

    final override fun onStemDetached() {

    }
}

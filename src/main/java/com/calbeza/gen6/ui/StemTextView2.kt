/*
 * Shows one string attribute of its stem. Changing the stem or the attribute name, or a stem
 * update carrying that attribute, sets needsUpdate and requests a child update, and the next
 * layout pass reads the string and passes it to subscribe.
 */
package com.calbeza.gen6.ui

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.ModuleId

open class StemTextView2(context: Context) : SimpleView(context), StemObserver {

    /**
     * Read on the first layout pass, because needsUpdate starts true, so it must be set before
     * then.
     */
    lateinit var moduleName: ModuleId

    private var needsUpdate = true

    open var transformBy: (String) -> String = { text -> text }

    var stemAttributeName: ComponentRegistry = ComponentRegistry.textAttribute()
        set(value) {
            needsUpdate = true
            requestChildUpdate()
            field = value
        }

    final override fun onLayoutChildren() {
        if (needsUpdate) {
            needsUpdate = false
            // A missing stem or attribute subscribes an empty string.
            val txtValue = stem?.stemData?.getString(stemAttributeName)
            subscribe(txtValue ?: "", moduleName, transformBy)
        }
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
    }

    final override fun onStemDetached() {  }

    override var stem: TopicStem? = null
        set(value) {
            // The old stem drops this delegate before the new one gains it; null to null requests
            // nothing.
            field?.removeDelegate(this)
            if (field != null || value != null) {
                value?.addDelegate(this)
                needsUpdate = true
                requestChildUpdate()
            }
            field = value
        }

    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.getString(stemAttributeName) != null) {
            needsUpdate = true
            requestChildUpdate()
        }
    }
}

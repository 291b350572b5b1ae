/*
 * A field group view that stays hidden. On first attach it is hidden and left out of layout, and
 * each reset lays out its children and then hides the view again. Its attach, reset and bind hooks
 * are final, so subclasses cannot change this.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver

open class SimpleFormField(context: Context) : LayoutView(context), FormFieldGroup, StemObserver {

    override var error: ValidationError? = null
    override var stem: TopicStem? = null
    override var switchFieldGroup: ((old: TopicStem?, new: TopicStem?) -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null

    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null

    final override fun onFirstAttach() {
        visible = false
        includeInLayout = false
    }

    final override fun onReset() {
        layoutChildren()
        visible = false
    }

    final override fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly) {}
}

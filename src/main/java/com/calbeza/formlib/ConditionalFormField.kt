/*
 * A form field group view that decides on first attach whether to appear. It hides itself and
 * leaves layout when its stem data holds an ATTRIBUTE_GROUP entry. Otherwise it takes the full
 * percent width and gets a vertical stack unless a layout is already set.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack

open class ConditionalFormField(context: Context) : LayoutView(context), FormFieldGroup, StemObserver {

    override var error: ValidationError? = null
    override var stem: TopicStem? = null
    override var switchFieldGroup: ((old: TopicStem?, new: TopicStem?) -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null

    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null

    override fun onFirstAttach() {
        // This is null when stem is unset, so a group without a stem is shown.
        val stemMissingData = stem?.stemData?.get(ComponentRegistry.ATTRIBUTE_GROUP)
        if(stemMissingData != null) {
            visible = false
            includeInLayout = false
        } else {
            percentWidth = ScreenMetrics.fullPercentWidth
            layout = layout ?: verticalStack()
        }
    }
    /**
     * This empty override replaces the interface default, which lays out the children, so a reset
     * leaves the layout untouched.
     */
    override fun onReset() {}

    override fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly) {}
}

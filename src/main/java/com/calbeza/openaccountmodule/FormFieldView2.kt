/*
 * Lays out field views in a horizontal row whose height tracks the shared OpenAccountView2.scale
 * value. It registers itself as a scale delegate on first attach and hides itself if its stem
 * carries the hidden flag. Each notify or layout pass requests a child update, and every children
 * update pushes the current scale into the height setter. The setter only invalidates when the
 * value really changes, which keeps repeated notifications cheap. Focus moves and field-data
 * binding are disabled and cannot be overridden.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.withAfterCallback

/**
 * Field group whose height follows OpenAccountView2.scale. It re-lays out children when notified.
 */
open class FormFieldView2(context: Context) : LayoutView(context), FormFieldGroup, StemObserver,
    NotifyListener {

    override var stem: TopicStem? = null
    override var error: ValidationError? = null
    override var switchFieldGroup: ((oldStem: TopicStem?, newStem: TopicStem?) -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null

    final override fun onFocusNext() {
        // NO-OP
    }

    final override fun resetValidation() = super.resetValidation()

    private var stateHolder: ConfirmableField? = null

    /**
     * Runs once. The after-callback of the horizontal layout requests another child update, so
     * every layout pass ends by re-reading the scale.
     */
    final override fun onFirstAttach() {
        // Registration is skipped when OpenAccountView2 has no instance.
        OpenAccountView2.instance?.addScaleDelegate(this)
        layout = horizontalFill().withAfterCallback {
                requestChildUpdate()
            }
        // Any non-null string under the hidden flag key hides the view, even an empty one, and
        // removes it from layout so it takes no space.
        if (stem?.stemData?.getString(ComponentRegistry.hiddenFlagKey) != null) {
            setVisible(false)
            setIncludeInLayout(false)
        }
    }

    /**
     * Starts at 0, so a first assignment of 0 is treated as no change and does not invalidate.
     */
    private var cachedHeight: Float = 0f

    final override fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly) {
        // NO-OP
    }

    /**
     * Called through NotifyListener so that a change elsewhere makes this row re-run its child
     * update and pick up the latest scale.
     */
    final override fun onNotify() {
        requestChildUpdate()
    }

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Height is reset from OpenAccountView2.scale on every children update.
        height = OpenAccountView2.scale
    }

    override var height: Float
        get() {
            return super.height
        }
        set(value) {
            // For example, with a scale of 40 the first update stores 40 and invalidates, and
            // later updates with 40 do nothing until the scale changes.
            if (value != cachedHeight) {
                cachedHeight = value
                super.height = value

                onInvalidated()
            }
        }
}

/*
 * Draws one radio option as a row: a checkbox centered in a fixed 40-unit square, followed by a
 * label bound to the option's stem. Tapping the row calls delegateRadioSelected and then the
 * validate hook of the parent form field. getSelectedValue reports the stem's selected value only
 * while the checkbox is selected.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.horizontalFill

class RadioOptionView(context: Context) : LayoutView(context) {

    private var container: ComponentView? = null
    private var radio: CheckboxView? = null
    var text: StemLabel2? = null
    var stem: TopicStem? = null
    var delegateRadioSelected: ((RadioOptionView) -> Unit)? = null

    override fun onFirstAttach() {

        layout = horizontalFill()

        // The row spans the full screen width, and the container and label share the fixed 40-unit
        // height.
        percentWidth = ScreenMetrics.fullWidth
        height = DEFAULT_SIZE

        container = ComponentView(context).apply {
            height = DEFAULT_SIZE
            width = DEFAULT_SIZE
            this@RadioOptionView.addChild(this)
        }

        radio = CheckboxView(context).apply {
            // container was assigned just above, so it is non-null here.
            container!!.addChild(this)
        }

         text = StemLabel2(context).apply {
            textFormat = OpenAccountView2.buttonStyle
            // The label copies stem only once, on first attach, so stem must be set before the
            // view is attached.
            stem = this@RadioOptionView.stem
            autosizeToTextWidth = true
            height = DEFAULT_SIZE
            this@RadioOptionView.addChild(this)
        }

        // The delegate runs before parent validation, so it can update the selection before the
        // field is checked.
        setTapHandler { onRadioSelectedAction(this, it) }
    }

    override fun setSelected(selected: Boolean) {
        radio?.applySelectedState(selected)
    }

    fun clearSelection() {
        radio?.resetColors()
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        val r = radio
        val c = container
        if (r != null && c != null) {
            // The checkbox is re-centered in its square after every child update, and only once
            // both views exist.
            ComponentView.alignment.centerHorizontally(c, r)
            ComponentView.alignment.centerVertically(c, r)
        }
    }

    fun getSelectedValue(): String? {
        // Returns null when the option is unselected or has no stem, so a caller can pick the one
        // non-null value among its options.
        return if (radio?.itemSelected == true) stem?.stemData?.getString(ComponentRegistry.selectedValueKey) else null
    }

    companion object {

        private const val DEFAULT_SIZE = 40f

        private fun onRadioSelectedAction(view: RadioOptionView, ignored: Tap) {
            view.delegateRadioSelected?.invoke(view)

            // Call validation if parent form exists
            (view.superview as? FormFieldView)?.validate?.invoke { _,_ -> }
        }

    }
}

/*
 * Full-width submit bar, 64 high, filled with PresetDarkNavy0, with a centred header label acting
 * as the button. Tapping the label asks the form to validate and submits only when the result is
 * both valid and complete. Loading field data submits straight away. On stem detach it drops the
 * label and starts any pending button tweens once.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.Tween
import app.theme.ThemePresets

class OpenAccountSubmitField(context: Context) : FormFieldView(context) {

    //region fields...
    private var tapButton: HeaderLabelView? = null
    /**
     * Tweens are assigned from outside; onStemDetached runs each one once and then clears it.
     */
    var animButtonUp: Tween? = null
    var animButtonDown: Tween? = null
    var keyBoardUp = false
    //endregion

    override fun onFirstAttach() {
        markTransparent()
        height = 64f
        percentWidth = ScreenMetrics.fullPercent()

        val label = HeaderLabelView(context)
        tapButton = label
        label.stem = this.stem
        // Tapping validates the form and submits it once it is both valid and complete
        label.tapHandler = { _: Tap ->
            validate?.invoke { isValid: Boolean, isComplete: Boolean ->
                if (isComplete && isValid) {
                    submitForm?.invoke()
                }
            }
        }
        addChild(label)
    }

    override fun onStemDetached() {
        layoutChildren()
        tapButton = null

        animButtonUp?.start()
        animButtonUp = null
        animButtonDown?.start()
        animButtonDown = null

        onLayoutPass()
    }

    override val value: String get() {
        // A fixed value from the stem's data rather than user input; it is empty when missing.
        return stem?.stemData?.getString(ComponentRegistry.valueKey()) ?: ""
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        tapButton?.let {
            // Re-centred on every children update, after the base class's own pass.
            ComponentView.alignment.centerHorizontally(this, it)
            ComponentView.alignment.centerVertically(this, it)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
        // Submits immediately instead of loading anything from fieldData.
        submitForm?.invoke()
    }

}

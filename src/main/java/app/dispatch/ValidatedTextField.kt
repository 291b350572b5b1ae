/*
 * Draws a bordered rounded rectangle around a TextInputFieldView child and keeps the border, the
 * field's icon and its required label in step with a three-value InputState. On first attach the
 * host sets itself as the field's delegate. onTextChanged switches the state between Empty and
 * Valid. The inputState setter pushes colour and width into private fields, and onDrawGraphics
 * reads those fields on each redraw.
 */
package app.dispatch

import android.content.Context
import android.text.Editable
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import app.theme.ThemePresets

/**
 * A bordered rounded-rect view around a [TextInputFieldView]. Assigning [inputState]
 * recolours the border and toggles the icon and the "required" label.
 */
class ValidatedTextField(context: Context) : ComponentView(context), ValidatedInputHost, TextFieldDelegate {

    /**
     * Initially [InputState.Empty].
     */
    override var inputState: InputState = InputState.Empty
        set(value) {
            when (value) {
                InputState.Empty -> {
                    setBorderColor(ThemePresets.PresetPaleGrey1)
                    setBorderWidth(1f)
                    inputField.icon?.setVisible(false)
                    inputField.requiredLabel.setVisible(false)
                }
                InputState.Valid -> {
                    setBorderColor(ThemePresets.PresetPaleGrey1)
                    setBorderWidth(1f)
                    inputField.icon?.setVisible(true)
                    inputField.requiredLabel.setVisible(false)
                }
                // This is the only state that shows the required label and draws the border at
                // width 2. Nothing in this class assigns it, so it appears only when other code
                // sets inputState.
                InputState.RequiredFieldWarning -> {
                    setBorderColor(ThemePresets.PresetWine1)
                    setBorderWidth(2f)
                    inputField.icon?.setVisible(false)
                    inputField.requiredLabel.setVisible(true)
                }
            }
            // The when runs on every assignment, even one that repeats the current value, but the
            // border setters skip the redraw when nothing changes.
            field = value
        }

    /**
     * These start values match what Empty applies, so the first draw is correct before the setter
     * has ever run.
     */
    private var borderColor: Color2 = ThemePresets.PresetPaleGrey1
    private var borderWidth: Float = 1f

    override val inputField: TextInputFieldView = TextInputFieldView(context)

    private fun setBorderColor(value: Color2) {
        // Returning early on an equal value avoids invalidating graphics when a state change
        // leaves the border as it was. For example, Empty to Valid keeps pale grey at width 1.
        if (borderColor == value) return
        borderColor = value
        markGraphicsInvalidated()
    }

    private fun setBorderWidth(value: Float) {
        if (borderWidth == value) return
        borderWidth = value
        markGraphicsInvalidated()
    }

    fun updateNibVisibility() {
        // Intentionally empty.
    }

    override fun onEditingEnded(textField: TextFieldView) {
        super<TextFieldDelegate>.onEditingEnded(textField)
    }

    override fun onReturnPressed(textField: TextFieldView): Boolean {
        // Consumes Return.
        return true
    }

    override fun shouldChangeCharacters(
        textField: TextFieldView,
        range: NSRange?,
        replacement: String?,
    ): Boolean {
        // Accepts every change.
        super<TextFieldDelegate>.shouldChangeCharacters(textField, range, replacement)
        return true
    }

    override fun onEditingBegan(textField: TextFieldView) {
        super<TextFieldDelegate>.onEditingBegan(textField)
    }

    // Syncs the icon and the validation state with whether the field has text.
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        val hasText = (text?.length ?: 0) > 0
        inputField.icon?.setVisible(hasText)
        // Typing one character into an empty field gives Valid with the icon shown, and deleting
        // back to zero length gives Empty. A null text counts as empty. Any text change replaces a
        // RequiredFieldWarning.
        inputState = if (hasText) InputState.Valid else InputState.Empty
    }

    override fun beforeTextChanged(textValue: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
    }

    override fun onFirstAttach() {
        markTransparent()
        // The delegate is set before the child is added, so the field's delegate callbacks land in
        // this view.
        inputField.delegate = this
        addChild(inputField)
    }

    override fun onChildrenUpdate() {
        inputField.requestChildUpdate()
        // The field is stretched to the host's width and centred vertically. Its height is left to
        // the field, which autosizes to its text height.
        inputField.setWidth(width)
        ComponentView.alignment.centerVertically(this, inputField)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(
            rect,
            ThemePresets.PresetPaleSteel0,
            borderColor,
            borderWidth,
            2f,
        )
    }
}

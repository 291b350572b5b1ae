/*
 * Wraps a single-line EditText in a ComponentView and exposes styling, keyboard, placeholder,
 * caret, length and autofill settings as properties. Most setters store the value, raise a private
 * dirty flag and call requestChildUpdate. onChildrenUpdate later applies each flagged change to
 * the EditText and clears its flag, so several changes batch into one pass. onFirstAttach adds the
 * EditText as a child and wires editor actions and focus to the delegate, and onLayoutChildren
 * places it inside the padding. Typed text, focus changes and return presses reach the delegate,
 * and autofill requests are passed to and from the EditText.
 */
package com.calbeza.gen6.ui

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Size
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewStructure
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calbeza.gen6.validation.ValidationState
import kotlin.math.ceil

open class TextFieldView(context: Context) : ComponentView(context), TextDisplay {

    /**
     * Setters that compare with the current value skip the dirty flag and the update request when
     * nothing changed. A new format also triggers the remeasure and autosize step at the end of
     * onChildrenUpdate.
     */
    override var textFormat: TextStyle? = null
        set(value) {
            if(field == value) return

            field = value
            textFormatDirty = true
            requestChildUpdate()
        }
    var enableAutoCorrection = true
        set(value) {
            if(field == value) return

            field = value
            autoCorrectionDirty = true
            requestChildUpdate()
        }
    var autoCapitalizationType: CapitalizationMode? = null
        set(value) {
            if(field == value) return

            field = value
            autoCapitalizationDirty = true
            requestChildUpdate()
        }
    var keyboardType = KeyboardType.Text
        set(value) {
            if(field == value) return

            field = value
            keyboardTypeDirty = true
            requestChildUpdate()
        }
    /**
     * Unlike keyboardType, this writes inputType at once and marks the text format dirty rather
     * than a keyboard flag. A later keyboardType or capitalization change applied in
     * onChildrenUpdate overwrites inputType again.
     */
    var contentType = KeyboardType2.Text
        set(value) {
            if(field == value) return

            field = value
            textFormatDirty = true
            requestChildUpdate()
            textField.inputType = field.value
        }
    var textChanged = false
    var deleteBackHandler: ((EditText) -> Unit)? = null
    /**
     * Zero or a negative value replaces the filters with an empty array, which removes any filter
     * set elsewhere. A positive value installs a single length filter; for example, 10 caps input
     * at 10 characters.
     */
    var maxLength = 0
        set(value) {
            if(field == value) return

            field = value
            textField.filters = if (value > 0) arrayOf<InputFilter>(InputFilter.LengthFilter(field)) else arrayOf()
        }
    /**
     * Reads always come from the EditText, so the backing field only tracks the last value
     * assigned here and is what the equality check compares against.
     */
    override var text: String? = null
        set(value) {
            // The EditText is updated before the equality check, so assigning the same value still
            // resets the widget's text. Null is written as an empty string.
            textField.setText(value ?: "")

            if(field == value) return
            // While the field is focused, the delegate hears of the new value through
            // shouldChangeCharacters before the field is stored.
            if(hasFocus) {
                val range = NSRange(1, 1)
                delegate?.shouldChangeCharacters(this, range, value.toString())
            }

            field = value
            // Within this class textChanged is only ever set to true, here.
            textChanged = true
            requestChildUpdate()
            requestChildUpdate()
            onInvalidated()
        }
        get() = textField.text.toString()
    /**
     * There is no equality check, so every assignment reapplies the caret on the next pass.
     */
    var caretColor: Color2? = null
        set(value) {
            field = value
            caretColorDirty = true
            requestChildUpdate()
        }
    var placeholderTextFormat: TextStyle? = null
        set(value) {
            if(field == value) return

            field = value
            placeholderDirty = true
            requestChildUpdate()
        }
    var placeholder = ""
        set(value) {
            // The plain hint is set immediately. If placeholderTextFormat is set, onChildrenUpdate
            // later replaces it with a styled PlaceholderText.
            textField.hint = value

            if(field == value) return

            field = value
            placeholderDirty = true
            requestChildUpdate()
            requestChildUpdate()
            onInvalidated()
        }
    /**
     * Padding is in unscaled units. onLayoutChildren converts it through scaleValue, and
     * autosizing adds it to the measured size. A change invalidates the frame rather than
     * requesting a child update.
     */
    var paddingLeft = 0f
        set(value) {
            if(field == value) return

            field = value
            markFrameInvalidated()
        }
    var paddingTop = 0f
        set(value) {
            if(field == value) return

            field = value
            markFrameInvalidated()
        }
    /**
     * Autosizing only runs in an onChildrenUpdate pass where the text format was dirty. Toggling
     * these flags alone resizes nothing until the format next changes.
     */
    var autosizeToTextWidth = false
    var autosizeToTextHeight = false
    private var textFormatDirty = false
    private var autoCorrectionDirty = false
    private var autoCapitalizationDirty = false
    private var keyboardTypeDirty = false
    private var placeholderDirty = false
    private var caretColorDirty = false
    var delegate: TextFieldDelegate? = null
        set(value) {
            // The delegate is also a TextWatcher on the EditText. The previous delegate is removed
            // first, so a replaced delegate stops receiving text callbacks.
            if(field == value) return
            field?.let { textField.removeTextChangedListener(it) }
            field = value
            value?.let { textField.addTextChangedListener(it) }
        }

    /**
     * This is null below API 26 or when the context is not an Activity, and each autofill
     * notification is then skipped through the safe call.
     */
    private val autofillManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        (context as? Activity)?.getSystemService(AutofillManager::class.java)
    } else null

    val textField = EditText(context).apply {
        setSingleLine(true)
        setBackgroundResource(android.R.color.transparent)

        // Every key event goes through onKey, which reports delete presses to deleteBackHandler.
        setOnKeyListener { view, keyCode, event -> onKey(this@TextFieldView, this, view, keyCode, event) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES)
        }
    }

    // Long clicks are only forwarded once the text field has been laid out.
    private var laidOut = false

    /**
     * If the EditText is already laid out, long clicks are enabled at once. Otherwise a one-shot
     * layout listener sets laidOut after the first layout and then removes itself.
     */
    init {
        if (textField.isLaidOut && !textField.isLayoutRequested) {
            laidOut = true
        } else {
            textField.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    this@TextFieldView.laidOut = true
                }
            })
        }
    }

    var allowInput = true
        set(value) {
            // Turning input off makes the EditText unfocusable, including in touch mode, so it
            // cannot receive typed input. The text setter and autofill can still change its text.
            textField.isFocusable = value
            textField.isFocusableInTouchMode = value
            field = value
        }
    var autofillHilt: String = ""
        set(value) {
            // The value is stored on every API level but is only passed to the EditText from API
            // 26 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                textField.setAutofillHints(value)
            field = value
        }

    init {
        // Every edit is reported to the autofill manager after it happens, separately from the
        // delegate's own watcher.
        textField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                notifyAutofillValueChanged()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * This replaces any earlier focus listener on the EditText. onFirstAttach uses it to drive the
     * delegate's editing callbacks, so calling it again afterwards disconnects them, though
     * autofill enter and exit notifications stay in place.
     */
    fun setFocusChangedListener(focusChanged: (Boolean) -> Unit) {
        textField.setOnFocusChangeListener {field, hasFocus ->
            focusChanged(hasFocus)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (hasFocus)
                    autofillManager?.notifyViewEntered(textField)
                else
                    autofillManager?.notifyViewExited(textField)
            }
        }
    }

    val hasFocus: Boolean
        get() = textField.hasFocus()

    fun showKeyboard() {
        // Focus must come first, because the input method shows the keyboard for the focused view.
        // SHOW_IMPLICIT lets the system decline the request.
        textField.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden through this view's window token, and then focus is cleared.
        // Clearing focus fires the focus listener and so onEditingEnded.
        imm.hideSoftInputFromWindow(windowToken, 0)
        textField.clearFocus()
    }

    fun dismissKeyboard() = hideKeyboard()

    override fun onChildrenUpdate() {
        // Sizing below depends on whether the text format changed, so remember it before the flag is cleared.
        val textFormatWasDirty = textFormatDirty

        if(keyboardTypeDirty) {
            keyboardTypeDirty = false
            textField.inputType = keyboardType.inputType
        }

        // Capitalization applies only to the text keyboard. It stays dirty while its type is null
        // or the keyboard is not Text, and is applied on a later pass once both hold. It runs
        // after the keyboard step, so its value replaces the keyboard type's inputType.
        if(autoCapitalizationDirty && keyboardType == KeyboardType.Text) {
            autoCapitalizationType?.let {
                autoCapitalizationDirty = false
                textField.inputType = it.value
            }
        }

        // If textFormat is null the flag is still cleared, so the widget keeps its previous
        // styling. The hint color is taken from the text color, and the font size is applied in
        // dip.
        if(textFormatDirty) {
            textFormatDirty = false
            textFormat?.let { textFormat ->
                textField.typeface = textFormat.font.typeface
                textField.setTextColor(textFormat.color.argb)
                textField.gravity = textFormat.alignment.value
                textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textFormat.font.size)
                textField.setHintTextColor(textFormat.color.argb)
                // Other line break modes keep the current ellipsize setting.
                textField.ellipsize = when (textFormat.lineBreakMode) {
                    LineBreakMode.byTruncatingTail -> TextUtils.TruncateAt.END
                    LineBreakMode.byTruncatingMiddle -> TextUtils.TruncateAt.MIDDLE
                    LineBreakMode.byTruncatingHead -> TextUtils.TruncateAt.START
                    else -> textField.ellipsize
                }
            }
        }

        if (placeholderDirty) {
            placeholderDirty = false
            // With no placeholder format, the plain placeholder string becomes the hint.
            placeholderTextFormat?.let { textFormat ->
                textField.hint = PlaceholderText(placeholder, textFormat)
            } ?: run {
                textField.hint = placeholder
            }
        }

        if (caretColorDirty) {
            caretColorDirty = false
            caretColor?.let { caretColor ->
                when {
                    // From API 29 the caret is a rectangle two units wide, converted with
                    // scaleValue and tinted with the caret color. API level P itself matches
                    // neither branch, so the caret keeps its current look there.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        textField.textCursorDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            setSize(ComponentView.scaleValue(2f).toInt(), 0)
                            setColor(caretColor.argb)
                        }
                    }
                    // Older platforms have no public API for the cursor drawable, so it is tinted via reflection.
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> {
                        // Both cursor slots in the editor get the same tinted drawable. Any
                        // reflection failure is caught and leaves the caret as it was.
                        try {
                            val drawableResField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                            drawableResField.isAccessible = true
                            val resId = drawableResField.getInt(textField)
                            val editorField = TextView::class.java.getDeclaredField("mEditor")
                            editorField.isAccessible = true
                            val editor = editorField.get(textField)
                            val dot = ContextCompat.getDrawable(textField.context, resId)
                            dot?.setColorFilter(caretColor.argb, PorterDuff.Mode.SRC_IN)
                            val drawableField = editor.javaClass.getDeclaredField("mCursorDrawable")
                            drawableField.isAccessible = true
                            drawableField.set(editor, arrayOf(dot, dot))
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }

        if (textFormatWasDirty) {
            // The bound is the view's own size if it is positive, else the superview's (only if
            // positive, else none). It is converted to pixels and rounded up.
            textField.maxWidth = ceil(ComponentView.scaleValue((widthInt.takeIf { it > 0 } ?: this.superview?.widthInt?.takeIf { it > 0 } ?: Int.MAX_VALUE).toFloat())).toInt()
            textField.maxHeight = ceil(ComponentView.scaleValue((heightInt.takeIf { it > 0 } ?: this.superview?.heightInt?.takeIf { it > 0 } ?: Int.MAX_VALUE).toFloat())).toInt()
            textField.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // The measured pixels are converted with divideByDensity and rounded up, then
            // paddingLeft or paddingTop is added to give the new width or height.
            if (autosizeToTextWidth) {
                width = ceil(ComponentView.divideByDensity(textField.measuredWidth.toFloat())) + paddingLeft
            }
            if (autosizeToTextHeight) {
                height = ceil(ComponentView.divideByDensity(textField.measuredHeight.toFloat())) + paddingTop
            }
        }
    }

    override fun onFirstAttach() {
        // The EditText's own padding is zeroed, so only paddingLeft and paddingTop offset the
        // text. Until this runs, the delegate gets no editing or return callbacks.
        addView(textField.apply {
            setPadding(0, 0, 0, 0)
        })
        textField.setOnEditorActionListener { field, actionId, event -> onEditorAction(this@TextFieldView, field, actionId, event) }

        setFocusChangedListener { notifyFocusState(this, it) }
    }

    /**
     * The EditText spans from paddingLeft to width minus paddingLeft horizontally, and from
     * paddingTop to height minus paddingTop vertically, with each edge scaled and rounded up. For
     * example, width 100 with paddingLeft 8 gives left ceil(scaleValue(8)) and right
     * ceil(scaleValue(92)).
     */
    override fun onLayoutChildren() {
        textField.layout(
            ceil(ComponentView.scaleValue(paddingLeft)).toInt(),
            ceil(ComponentView.scaleValue(paddingTop)).toInt(),
            ceil(ComponentView.scaleValue(width - paddingLeft)).toInt(),
            ceil(ComponentView.scaleValue(height - paddingTop)).toInt()
        )
    }

    fun setSelection(location: Int) {
        textField.setSelection(location)
    }

    /**
     * This returns false until the EditText's first layout has completed.
     */
    final override fun performLongClick(): Boolean = if (laidOut) textField.performLongClick() else false

    /**
     * These are hooks for subclasses, called after a delegate handles Next or Done.
     */
    open fun onDoneAction() {}
    open fun onNextAction() {}

    fun isTextFieldFocused() = hasFocus

    fun showKeyboardAction() = showKeyboard()

    /**
     * The inner EditText's autofill id, hints and current text are reported, so autofill services
     * treat this view as that field. This only happens from API 26.
     */
    final override fun onProvideAutofillStructure(structure: ViewStructure?, flags: Int) {
        super.onProvideAutofillStructure(structure, flags)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            structure?.setAutofillId(textField.autofillId)
            structure?.setAutofillType(View.AUTOFILL_TYPE_TEXT)
            structure?.setAutofillHints(textField.autofillHints)
            structure?.setAutofillValue(AutofillValue.forText(textField.text))
        }
    }

    final override fun autofill(value: AutofillValue) {
        // Non-text values are ignored. Setting the text fires the registered watchers, so the
        // delegate and the autofill manager both hear of the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&value.isText) {
            textField.setText(value.textValue)
        }
    }

    fun notifyAutofillValueChanged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            autofillManager?.notifyValueChanged(textField)
        }
    }

    final override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        return super.dispatchKeyEventPreIme(event)
    }

    companion object {

        /**
         * The handler runs only for the down event of a delete key.
         */
        private fun onKey(component: TextFieldView, editText: EditText, view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                component.deleteBackHandler?.invoke(editText)
            }
            // This always returns false, so the EditText still performs the deletion itself.
            return false
        }

        /**
         * Gaining focus maps to onEditingBegan and losing it maps to onEditingEnded. Nothing
         * happens without a delegate.
         */
        private fun notifyFocusState(editText: TextFieldView, isFocused: Boolean) {
            if (isFocused) {
                editText.delegate?.onEditingBegan(editText)
            } else {
                editText.delegate?.onEditingEnded(editText)
            }
        }

        // The action counts as handled whenever a delegate is set.
        private fun onEditorAction(component: TextFieldView, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done also hides the keyboard and clears focus. Any other action returns false and is
            // left to the platform.
            return when(actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    val handled = component.delegate?.onReturnPressed(component) != null
                    if(handled) component.onNextAction()
                    handled
                }
                EditorInfo.IME_ACTION_DONE -> {
                    val handled = component.delegate?.onReturnPressed(component) != null
                    if(handled) {
                        component.onDoneAction()
                        component.hideKeyboard()
                    }
                    handled
                }
                else -> false
            }
        }
    }

    /**
     * Validation runs first if the view is marked invalidated. The result is the EditText's
     * current pixel size, with height as the first value and width as the second.
     */
    final override fun getTextStyle(): Size {
        if(validationState == ValidationState.Invalidated) validate()
        return Size(textField.height, textField.width)
    }
}

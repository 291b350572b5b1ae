package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import android.text.Editable
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardType2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.tween
import com.calbeza.formlib.FormFieldView

/**
 * A single, reusable text-input control: a label that floats up on focus, the text input
 * under it, a password show/hide toggle for password fields, and an animated underline.
 */
class AccountTextField(context: Context) : LayoutView(context), TextFieldDelegate {

    /**
     * Shared text formats.
     */
    companion object StyleDefaults {
        /** Bold 15pt format in the preset white colour. */
        val defaultLabelFormat: TextStyle = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        /** Bold 13pt format in the preset steel colour, used by the password toggle. */
        val defaultInputFormat: TextStyle = TextStyle(
            FontCache.getBold(13f),
            ThemePresets.PresetSteel2,
            Gravity.left
        )
    }

    var stem: TopicStem? = null
    /** Tracks whether this field currently has valid content. */
    var valid = false
    /** Tracks whether this field currently has invalid content. */
    var invalid = false
    /** The arrow shown while the input holds text. */
    var nib: OpenAccountArrowView? = null
    /** The handler fired when the field loses focus. */
    var blurHandler: (() -> Unit)? = null
    /** The handler fired when the text changes. */
    var changeHandler: (() -> Unit)? = null

    private var underlineAnimation : Tween? = null
    private var labelAnimation : AnimationGroup? = null
    private val focusedColour = ThemePresets.PresetWhite7
    val activeColour = ThemePresets.PresetSteel2
    /** The colour used when the field is invalid. */
    val invalidColour = ThemePresets.PresetRust1
    /** The label that floats above the field. */
    val label = AutosizeTextView(context)
    private val passwordToggle = WidthNotifyingView(context)
    /** The gap between the input and the password toggle. */
    private val gap = 5f
    val input = TextFieldView(context)
    /** The field's padding. */
    val padding = 30f

    private var underlineRect : ScaledRect = ScaledRect()
    private var underlineColour : Color2 = ThemePresets.PresetWhite7
        set(value) {
            field = value
            // Each step of the colour tween repaints the underline through this setter.
            markGraphicsInvalidated()
        }
    /** The label's vertical position when floated above the input. */
    private val labelFloatY = 3f

    /** The label's vertical position when resting over the empty input. */
    private val labelRestY = 19f

    override fun onFirstAttach() {
        markTransparent()

        // Fits the input at y 25 and height 18, ending at 43 above the 2-unit underline.
        height = 48f

        label.markTransparent()
        label.y = labelRestY

        label.textFormat = TextStyle(
            FontCache.Default(15f),
            ThemePresets.PresetSienna1,
            Gravity.left
        )
        label.alpha = 0.8f
        label.autosizeToTextHeight = true
        label.percentWidth = ScreenMetrics.getPercentWidth()
        label.text = stem?.stemData?.getString(ComponentRegistry.labelKey())
        addChild(label)

        input.y = 25f
        input.textFormat = OpenAccountView2.fieldLabelStyle
        input.height = 18f

        input.delegate = this

        // Positioned by hand in onChildrenUpdate, so layout must not move it.
        input.includeInLayout = false
        input.caretColor = ThemePresets.PresetWhite
        // Starts masked, matching the toggle's initial plain-text label.
        input.contentType = KeyboardType2.Password
        addChild(input)

        passwordToggle.text = stem?.stemData?.getString(ComponentRegistry.plainTextKey())
        passwordToggle.includeInLayout = false
        passwordToggle.autosizeToTextHeight = true
        passwordToggle.autosizeToTextWidth = true
        passwordToggle.textFormat = defaultInputFormat
        passwordToggle.setTapHandler { togglePasswordVisibility() }
        addChild(passwordToggle)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // The input takes the width left after the toggle's text and the gap, e.g. 300 - 40 - 5 =
        // 255.
        input.width = width - passwordToggle.getTextStyle().width - gap

        // With the figures above the toggle starts at x = 260, just past the gap.
        passwordToggle.x = input.width + gap

        // Centres the toggle on the input's midline: 25 + 18 / 2 = 34, minus half the toggle's
        // height.
        passwordToggle.y = input.y + input.height / 2f - passwordToggle.height / 2f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The underline is a 2-unit strip along the bottom edge of the drawn area.
        underlineRect.setScaledBounds(rect.left, rect.height() - 2f, rect.width(), 2f)
        graphics.fillRect(underlineRect, underlineColour)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateNibVisibility()
    }

    override fun shouldChangeCharacters(textField: TextFieldView, shouldChangeCharactersIn: NSRange?, replacementString: String?): Boolean {
        // The maximum length follows the comma in the stem's value; without a number there, any length is accepted.
        val maxLengthDataString = (stem?.stemData?.getString(ComponentRegistry.maxLengthKey()) ?: "")
        // A missing comma gives -1, which becomes null here, so the stem's value then sets no
        // length limit.
        val commaIndex = maxLengthDataString.indexOf(",").takeUnless { it < 0 }
        // For "x,20" the limit is 20; for "x," or "x,abc" the parse yields null and every change
        // is accepted.
        val maxLength = (if (commaIndex != null) maxLengthDataString.substring(commaIndex + 1) else "").toIntOrNull()
            ?: return true

        // The check uses the text held before the change, with null text counted as empty.
        return (textField.text ?: "").length <= maxLength
    }

    override fun onEditingBegan(textField: TextFieldView) {
        setUnderlineColor(focusedColour)

        // Halts the animation stored by the previous focus change (Tween.start halts it where it is).
        labelAnimation?.start()

        if (textField.text?.length == 0) {
            // Floats the empty field's label above the input.
            labelAnimation = AnimationGroup(seconds = 0.2f, list = arrayOf(
                tween({fontSize -> label.textFormat = TextStyle(FontCache.Default(fontSize), invalidColour, Gravity.left) }, 15f, 12f),
                tween({yPos -> label.y = yPos }, labelRestY, labelFloatY),
                tween({alpha -> label.alpha = alpha }, 0.8f, 1f),
            ))
        } else {
            label.textFormat = TextStyle(
                FontCache.Default(12f),
                ThemePresets.PresetWhite,
                Gravity.left
            )
        }
    }

    override fun onEditingEnded(textField: TextFieldView) {
        setUnderlineColor(activeColour)
        blurHandler?.invoke()


        // Only an empty field moves its label; with text the label stays small and only changes
        // colour.
        if (textField.text?.length == 0) {
            labelAnimation?.start()
            labelAnimation = AnimationGroup(seconds = 0.2f, list = arrayOf(
                tween({fontSize -> label.textFormat = TextStyle(FontCache.Default(fontSize), ThemePresets.PresetSienna1, Gravity.left) }, 12f, 15f),
                tween({yPos -> label.y = yPos }, labelFloatY, labelRestY),
                tween({alpha -> label.alpha = alpha }, 1f, 0.8f),
            ))

        } else {
            label.textFormat = TextStyle(
                FontCache.Default(12f),
                ThemePresets.PresetSienna1,
                Gravity.left
            )
        }
    }

    override fun onReturnPressed(textField: TextFieldView): Boolean {
        (superview as? FormFieldView)?.focusNextField?.invoke()
        return true
    }

    fun updateNibVisibility() {
        // Null text counts as empty, so the nib is hidden.
        nib?.visible = (input.text?.length ?: 0) > 0
        
        changeHandler?.invoke()
    }

    fun setUnderlineColor(newColor: Color2) {
        underlineAnimation?.start()
        // Takes the current colour, so a new tween starts from wherever an earlier one left off.
        val oldColour = underlineColour
        underlineAnimation = tween({p ->
            underlineColour = Color2.interpolate(oldColour, newColor, p)
            // The nib gets the same blended colour so it follows the underline.
            nib?.color = Color2.interpolate(oldColour, newColor, p)
        }, 1f, 0f, 0.3f)
    }

    private fun togglePasswordVisibility() {
        if (input.contentType == KeyboardType2.Password) {
            passwordToggle.text = stem?.stemData?.getString(ComponentRegistry.passwordKey())
            input.contentType = KeyboardType2.VisiblePassword
        } else {
            passwordToggle.text = stem?.stemData?.getString(ComponentRegistry.plainTextKey())
            input.contentType = KeyboardType2.Password
        }

        onInvalidated()
    }

    override fun afterTextChanged(editable: Editable?) { }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
}

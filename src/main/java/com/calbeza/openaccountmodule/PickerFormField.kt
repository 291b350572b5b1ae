/*
 * A form field that shows a label over an underlined select field and opens a StemChoiceSpinner
 * built from the same stem when tapped. On first attach it fills the shown text from the first
 * option, then the default value, then the user's saved answer, with later sources winning.
 * Choosing an option, or any keyboard change, runs validation, fades the underline back to normal
 * and unregisters from keyboard notifications.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets as ThemeProvider
import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ChoiceDelegate
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemChoiceSpinner
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

open class PickerFormField(context: Context) : FormFieldView(context), ChoiceDelegate, KeyboardDelegate {

    private var underlineAnimation: Tween? = null
    private val dropdown = StemChoiceSpinner(context)

    companion object {
        val defaultTextFormat: TextStyle = TextStyle(FontCache.getSized(12f), ThemeProvider.PresetSienna1, Gravity.left)
    }

    val label = AutosizeTextView(context)
    private val normalColor = ThemeProvider.PresetWhite7
    private val selectedColor = ThemeProvider.PresetMoss2
    private val errorColor = ThemeProvider.PresetRust1

    private val errorView = LayoutView(context)

    private fun setUnderlineColor(newColor: Color2) {
        underlineAnimation?.start() // Tween.start halts it where it is
        // Starting from the colour currently on screen, which may be half-blended, keeps a change
        // made mid-animation from jumping. For example, the error colour arriving while the
        // underline fades to moss starts from the visible blend.
        val underlineColor = inputField.underlineColor
        underlineAnimation = tween({ fraction ->
            applyUnderlineTransition(underlineColor, newColor, fraction)
        }, 1f, 0f, 0.4f)
    }

    private fun onPickerClosed(ignored: Tap) {
        handlePickerClosed(ignored)
    }

    /**
     * Runs on every tap of the field, through the handler set at the end of onFirstAttach. It
     * highlights the underline in the selected colour, then opens the picker.
     */
    private fun handlePickerClosed(ignored: Tap) {
        setUnderlineColor(selectedColor)
        activatePicker()
    }

    private fun applyUnderlineTransition(from: Color2, to: Color2, f: Float) {
        val interpolated = Color2.interpolate(from, to, f)
        inputField.underlineColor = interpolated
    }

    private val inputField = UnderlinedSelectField(context)

    /**
     * Any keyboard change, shown or hidden, is handled the same as closing the picker without a
     * choice.
     */
    final override fun onKeyboardHidden(duration: Float) {
        onSelectionCleared()
    }

    final override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        onSelectionCleared()
    }

    override fun onFirstAttach() {
        val stem = this.stem
        // Children are built only when a stem is set. Without one, the field stays empty but still
        // gets the tap handler below.
        if (stem != null) {
            markTransparent()
            percentWidth = stem.stemData.getString(ComponentRegistry.PERCENT_WIDTH_KEY)?.toFloat() ?: ScreenMetrics.fullWidth
            layout = verticalStack(3.5f, 3f, OpenAccountView2.baseFontSize, 15f)
            label.markTransparent()
            label.textFormat = defaultTextFormat
            label.height = 14f
            label.alpha = 0.8f
            label.percentWidth = ScreenMetrics.fullWidth
            label.text = stem.stemData.getString(ComponentRegistry.TEXT_KEY)?.takeIf { it.isNotEmpty() } ?: stem.stemData.getString(ComponentRegistry.LABEL_KEY)

            addChild(label)

            addChild(inputField)

            dropdown.stem = stem
            dropdown.addDelegate(this)
            // This is the first of three sources for the shown text. The default value and the
            // saved answer below overwrite it only when they match an option.
            inputField.text = dropdown.stem?.childList?.firstOrNull()?.stemData?.getString(ComponentRegistry.TEXT_KEY)

            addChild(dropdown)

            val defaultValue = stem.stemData.getString(ComponentRegistry.DEFAULT_VALUE_KEY)?.takeIf { it.isNotEmpty() }
            if (defaultValue != null) {
                // Options are matched by VALUE_KEY, but the field shows their TEXT_KEY. A default
                // value that matches no option leaves the first option shown.
                val selectedOption = stem.childList.firstOrNull { it.stemData.getString(ComponentRegistry.VALUE_KEY) == defaultValue }
                if (selectedOption != null) {
                    inputField.text = selectedOption.stemData.getString(ComponentRegistry.TEXT_KEY)
                }
            }

            // Cached preferences, else restored from shared preferences, else a new instance
            val preferencesKey = OpenAccountPreferences::class.simpleName
            val storedPreferences: Serializable2
            if (preferencesKey == null) {
                storedPreferences = OpenAccountPreferences::class.constructors.first().call()
            } else {
                // additionalPrefs caches the parsed object under the class's simple name. Once one
                // field has loaded it, later fields reuse that instance.
                val cached = UserPreferences.additionalPrefs[preferencesKey] as Serializable2?
                if (cached != null) {
                    storedPreferences = cached as OpenAccountPreferences
                } else {
                    val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                    storedPreferences = if (json != null) {
                        // Unparseable stored JSON is replaced by a fresh instance rather than
                        // failing the attach.
                        try {
                            JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as Serializable2
                        } catch (e: Exception) {
                            OpenAccountPreferences::class.constructors.first().call()
                        }
                    } else {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
                }
            }
            val preferences = storedPreferences as OpenAccountPreferences
            val cid = stem.stemData.getString(ComponentRegistry.CID_KEY)
            if (cid != null) {
                // Saved answers are keyed by the stem's CID and hold an option value. An empty or
                // unmatched saved value leaves the earlier text in place.
                val itemName = preferences.stringValues[cid]?.takeIf { it.isNotEmpty() }
                if (itemName != null) {
                    val storedOption = stem.childList.firstOrNull { it.stemData.getString(ComponentRegistry.VALUE_KEY) == itemName }
                    if (storedOption != null) {
                        inputField.text = storedOption.stemData.getString(ComponentRegistry.TEXT_KEY) ?: ""
                    }
                }
            }

            errorView.layout = horizontalFill(10f)
            errorView.percentWidth = ScreenMetrics.fullWidth

            addChild(errorView)
        }

        setTapHandler { onPickerClosed(it) }
    }

    /**
     * Looks up the displayed text in reverse to get the option's VALUE_KEY. When two options share
     * a text, the first wins, and no match gives an empty string. For example, an option with text
     * Savings and value SAV returns SAV while Savings is shown.
     */
    override val value: String get() = stem?.childList?.firstOrNull { it.stemData.getString(ComponentRegistry.TEXT_KEY) == inputField.text }?.stemData?.getString(ComponentRegistry.VALUE_KEY) ?: ""

    final override fun clearInput() {
    }

    /**
     * The label turns fully opaque, and the label and select text take the error colour while
     * keeping their font and alignment. The error's primary view, if any, is appended to
     * errorView.
     */
    override fun showError(error: ValidationError?) {
        label.alpha = 1f
        this.error = error
        error?.primary?.let { topView: ComponentView ->
            this.errorView.addChild(topView)
            onInvalidated()
        }
        setUnderlineColor(errorColor)
        label.textFormat?.let { label.textFormat = TextStyle(it.font, errorColor, it.alignment) }
        inputField.underlineColor = errorColor
        inputField.selectText.textFormat?.let {
            inputField.selectText.textFormat = TextStyle(it.font, errorColor, it.alignment)
        }
    }

    /**
     * Reverses showError's colours: the label returns to alpha 0.8 and the sienna preset, the
     * select text turns white, and the underline fades to normal.
     */
    final override fun refresh() {
        super.refresh()
        label.alpha = 0.8f
        setUnderlineColor(normalColor)
        label.textFormat?.let { label.textFormat = TextStyle(it.font, ThemeProvider.PresetSienna1, it.alignment) }
        inputField.selectText.textFormat?.let {
            inputField.selectText.textFormat = TextStyle(it.font, ThemeProvider.PresetWhite, it.alignment)
        }
        markGraphicsInvalidated()
    }

    override fun onSelectionCleared() {
        validate?.invoke { _: Boolean, _: Boolean -> }
        setUnderlineColor(normalColor)
        KeyboardHeightNotifier.getInstance().removeDelegate(delegate = this)
    }

    final override fun onItemSelected(item: String) {
        // The item string becomes the displayed text, which value maps back. It must equal some
        // option's TEXT_KEY for value to be non-empty.
        inputField.text = item
        onSelectionCleared()
    }

    fun setItemText(option: TopicStem?) {
        inputField.text = option?.stemData?.getString(ComponentRegistry.TEXT_KEY)
    }

    /**
     * Each OpenAccountView2 step is skipped when no instance exists, but the spinner opens either
     * way.
     */
    private fun activatePicker() {
        val view = OpenAccountView2.instance
        if (view != null) {
            view.activePicker = this
        }
        val view2 = OpenAccountView2.instance
        if (view2 != null) {
            view2.hideKeyboard()
        }
        dropdown.performSpinnerClick()
    }

    final override fun onStemDetached() {
        // Unhooks this field from the spinner before the base detach, so the spinner no longer
        // calls back into a detached field.
        dropdown.removeDelegate(delegate = this)
        super.onStemDetached()
    }
}

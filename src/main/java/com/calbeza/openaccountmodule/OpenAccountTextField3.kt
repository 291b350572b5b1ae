/*
 * A form field with a floating label, a one-line text input, a trailing container for suffix text
 * and an info icon, and a drawn underline whose colour is tweened between inactive, active and
 * invalid colours. onFirstAttach builds the children from the stem data and pre-fills the text
 * from a default value or from stored preferences. After that, the text-field delegate callbacks
 * move the label between its resting and raised positions, change the underline colour, and raise
 * change, dependant and blur notifications. Each new label or underline animation first stops the
 * one held in anim or underlineAnim, then replaces it.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import android.text.Editable
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ParagraphBlock
import com.calbeza.formlib.TwoLineBlock
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2 as StoredPreferences
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

/**
 * The field is its own TextFieldDelegate: onFirstAttach sets input.delegate to this, so every
 * edit, return press and focus change on input comes back to the overrides below.
 */
open class OpenAccountTextField3(context: Context): FormFieldView(context), TextFieldDelegate{

    /**
     * Created in onFirstAttach and positioned by hand, because includeInLayout is false; it stays
     * null until then.
     */
    private var label: AutosizeTextView? = null
    /**
     * A horizontal-fill container to the right of input that holds the suffix text and info icon;
     * its width decides how wide input may be.
     */
    private var content: LayoutView? = null
    var input: TextFieldView? = null
    /**
     * Holds the running label animation so the next focus change can stop it before starting its
     * own.
     */
    private var anim: AnimationGroup? = null
    private var underlineAnim: Tween? = null

    /**
     * A 50x50 tap target, right-aligned and excluded from layout, that is created only when
     * SHOW_INFO is "1".
     */
    private var infoButton: ComponentView? = null

    /**
     * Reused and overwritten on every draw rather than allocated per draw.
     */
    private var underlineStart = Point2(0f, 0f)
    private var underlineEnd = Point2(0f, 0f)

    private val inactiveColor: Color2 = ThemePresets.PresetSlateBlue2
    private val activeColor: Color2 = ThemePresets.PresetSteel2
    private val invalidColor: Color2 = ThemePresets.PresetRust1

    //label y when raised above entered text, and when resting inside the empty field
    private val labelMinY = 3f
    /**
     * The label travels 19 - 3 = 16 units between its two positions.
     */
    private val labelMaxY = 19f

    /**
     * The colour onDrawGraphics actually strokes; tweens write to it through setUnderlineColor.
     */
    private var underlineColor: Color2 = ThemePresets.PresetSlateBlue2

    fun setLabel(label: AutosizeTextView?) {
        this.label = label
    }

    fun getLabel(): AutosizeTextView? {
        return label
    }

    internal fun getLabelMinY(): Float {
        return labelMinY
    }

    internal fun getLabelMaxY(): Float {
        return labelMaxY
    }

    fun getAnim(): AnimationGroup?{
        return anim
    }

    fun setAnim(anim: AnimationGroup?){
        this.anim = anim
    }

    fun getActiveColor(): Color2 {
        return activeColor
    }

    fun getInactiveColor(): Color2 {
        return inactiveColor
    }

    fun getInvalidColor(): Color2 {
        return invalidColor
    }

    fun getUnderlineColor(): Color2 {
        return underlineColor
    }

    fun setUnderlineColor(value: Color2) {
        underlineColor = value
        // Each tween step changes the colour, and onDrawGraphics only picks it up on repaint.
        markGraphicsInvalidated()
    }

    /**
     * The underline runs from sidePadding to width - sidePadding, 9 units below input's bottom
     * edge. For example, input y 25 and height 18 give a line at y 52; with no input it sits at y
     * 9.
     */
    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        underlineStart.x = OpenAccountView2.sidePadding
        underlineStart.y = (input?.y?: 0f) + (input?.height?: 0f) + 9f
        underlineEnd.x = width - OpenAccountView2.sidePadding
        underlineEnd.y = (input?.y?: 0f) + (input?.height?: 0f) + 9f
        graphics.drawStrokeLine(underlineColor, 2f, underlineStart, underlineEnd)
    }

    /**
     * Stops any running colour tween, then starts a new one from whatever colour is current. A
     * change that arrives mid-animation therefore blends on from the partly interpolated colour
     * instead of jumping.
     */
    fun setFieldOpenAccountTextInputsUnderlineColor(newColor: Color2) {
        //Check if we are already animating the color
        underlineAnim?.start() // Tween.start halts it where it is
        //Colour to animate from
        val previousColor = underlineColor
        //Build Animation
        underlineAnim = tween({ f -> setUnderlineColor(Color2.interpolate(previousColor, newColor, f)) }, 1f, 0f, 0.3f)
    }

    /**
     * Hides the keyboard before the field leaves the hierarchy.
     */
    final override fun onRemoved() {
        input?.hideKeyboard()
        super.onRemoved()
    }

    fun focus() {
        input?.showKeyboard()
    }

    /**
     * The limit comes from MAX_LENGTH in stem data. It falls back to 100 when the key is missing,
     * not numeric, or there is no stem. An accepted edit also marks the field active, restores the
     * bold input style and tells dependant fields.
     */
    override fun shouldChangeCharacters(textField: TextFieldView, shouldChangeCharactersIn: NSRange?, replacementString: String?): Boolean {
        val maxChars = stem?.stemData?.getString(ComponentRegistry.MAX_LENGTH)?.toIntOrNull() ?: 100
        if ((textField.text?: "").length > maxChars) return false
        setFieldOpenAccountTextInputsUnderlineColor(activeColor)
        input?.textFormat = boldTextFormat
        notifyDependantFields?.invoke()
        return true
    }

    /**
     * Return moves focus on through the focusNextField callback instead of inserting anything.
     */
    final override fun onReturnPressed(textField: TextFieldView): Boolean {
        focusNextField?.invoke()
        return true
    }

    /**
     * Called on every text change; it fires change with an empty completion. Subclasses may
     * override it to report changes differently.
     */
    open fun dispatchChange() {
        change?.invoke { _, _ -> }
    }

    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        dispatchChange()
    }

    final override fun afterTextChanged(s: Editable?) {}

    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Empty string when input has not been created yet or holds null text.
     */
    override val value: String
        get() = input?.text ?: ""

    /**
     * The label only animates up when the field is empty, since a non-empty field already has a
     * raised label. Over 0.2 seconds the font goes from 15 to 12, y from labelMaxY to labelMinY
     * and alpha from 0.8 to 1.
     */
    override fun onEditingBegan(textField: TextFieldView) {
        this.setFieldOpenAccountTextInputsUnderlineColor(activeColor)
        input?.textFormat = boldTextFormat
        if (textField.text.isNullOrEmpty() && label != null) {
            anim?.start() // AnimationGroup.start halts its tweens
            anim = AnimationGroup(seconds = 0.2f, list = arrayOf(

                //Shrink the label font
                tween({ f -> label?.textFormat = TextStyle(
                        FontCache.getSized(f),
                        ThemePresets.PresetSienna1,
                    Gravity.left
                ) }, 15f, 12f),

                //Raise the label above the input
                tween({ f -> label?.y = f }, labelMaxY, labelMinY),

                tween({ f -> label?.alpha = f }, 0.8f, 1f)))
        }
    }

    /**
     * The underline returns to the inactive colour before blur validation runs.
     */
    override fun onEditingEnded(textField: TextFieldView) {
        setFieldOpenAccountTextInputsUnderlineColor(inactiveColor)
        notifyDependantFields?.invoke()
        validateOnBlur()
    }

    /**
    * Runs blur validation; when the field is empty the label drops back into the field,
    *   coloured by the validation result
    */
    fun validateOnBlur() {
        // The callback's first flag chooses the label colour; the second is ignored. The reverse
        // animation (font 12 to 15, y 3 to 19, alpha 1 to 0.8) runs only when the text is empty,
        // so a filled field keeps its raised label.
        blur?.invoke { valid: Boolean, _: Boolean ->
            if (input?.text.isNullOrEmpty() && label != null) {
                val color = if (valid) ThemePresets.PresetSienna1 else invalidColor
                anim?.start() // AnimationGroup.start halts its tweens
                anim = AnimationGroup(seconds = 0.2f, list = arrayOf(
                    tween({ f -> label?.textFormat = TextStyle(FontCache.getSized(f), color, Gravity.left) }, 12f, 15f),
                    tween({ f -> label?.y = f }, labelMinY, labelMaxY),
                    tween({ f -> label?.alpha = f }, 1f, 0.8f)))
            }
        }
    }

    /**
     * Returns early until onFirstAttach has created all three children. It repeats the geometry at
     * the end of onFirstAttach and is also run after each content layout pass. Example: width 300,
     * content width 40 and sidePadding p give input width 260 - 2p. Input y 25 and height 18 with
     * content height 30 give content y 25 - 15 + 9 = 19.
     */
    final override fun updateLayout() {
        super.updateLayout()

        val content = content ?: return
        val input = input ?: return
        val label = label ?: return

        //position the container vertically aligned to center of the input
        content.y = input.y + (-content.height / 2.0f) + (input.height / 2.0f)
        input.width = width - (OpenAccountView2.sidePadding * 2.0f) - content.width
        content.x = input.x + input.width
        label.width = width - (OpenAccountView2.sidePadding * 2.0f)

        infoButton?.let {
            it.x = width - it.width
        }
    }

    /**
     * Keeps each child's font and alignment and swaps only the colour: the label goes back to the
     * resting colour at alpha 0.8, and the input text goes white.
     */
    final override fun refreshStyle() {
        super.refreshStyle()

        label?.alpha = 0.8f
        label?.textFormat?.let { label?.textFormat = TextStyle(it.font, ThemePresets.PresetSienna1, it.alignment) }
        input?.textFormat?.let { input?.textFormat = TextStyle(it.font, ThemePresets.PresetWhite, it.alignment) }
        markGraphicsInvalidated()
    }

    /**
     * refreshStyle runs first so the invalid colours set after it are not overwritten. The invalid
     * styling is applied even when error is null. A primary block with displayUnder is added to
     * this field's own stacked layout; any other primary block is placed beside the input inside
     * content.
     */
    final override fun showError(error: ValidationError?) {
        refresh()
        super.showError(error)

        refreshStyle()
        this.error = error
        this.setFieldOpenAccountTextInputsUnderlineColor(invalidColor)
        label?.alpha = 1f
        label?.textFormat?.let { label?.textFormat = TextStyle(it.font, invalidColor, it.alignment) }
        input?.textFormat?.let { input?.textFormat = TextStyle(it.font, invalidColor, it.alignment) }

        error?.let {
            if (it.primary is ParagraphBlock && (it.primary as ParagraphBlock).displayUnder) addChild(it.primary as ParagraphBlock)
            if (it.primary is TwoLineBlock && (it.primary as TwoLineBlock).displayUnder) addChild(it.primary as TwoLineBlock)
            if (it.primary is ParagraphBlock && !(it.primary as ParagraphBlock).displayUnder) content?.addChild(it.primary as ParagraphBlock)
            if (it.primary is TwoLineBlock && !(it.primary as TwoLineBlock).displayUnder) content?.addChild(it.primary as TwoLineBlock)
        }
    }

    /**
     * Without a stem only layoutChildren runs and no children are built. Every child created here
     * has includeInLayout false, so the vertical stack, starting 68 down, only places blocks added
     * later such as error messages, below the 68-unit field.
     */
    override fun onFirstAttach() {
        layoutChildren()
        stem?.let { stem ->
            layout = verticalStack(topMargin = 68f, verticalMargin = OpenAccountView2.sidePadding)
            // Falls back to the screen default only when PERCENT_WIDTH is absent.
            percentWidth = stem.stemData.getString(ComponentRegistry.PERCENT_WIDTH)?.toFloat() ?: ScreenMetrics.defaultPercentWidth
            height = 68f

            label = AutosizeTextView(context)
            label?.let {
                it.x = OpenAccountView2.sidePadding
                it.y = labelMaxY
                it.textFormat = TextStyle(FontCache.getSized(15f), ThemePresets.PresetSienna1, Gravity.left)
                it.alpha = 0.8f
                it.text = stem.stemData.getString(ComponentRegistry.LABEL)
                it.autosizeToTextHeight = true
                it.includeInLayout = false
                addChild(it)
            }

            input = TextFieldView(context)
            input?.let {
                it.x = OpenAccountView2.sidePadding
                it.y = 25f
                it.textFormat = boldTextFormat
                it.height = 18f
                it.delegate = this
                it.includeInLayout = false
                it.caretColor = ThemePresets.PresetWhite
                addChild(it)
            }

            val textField = input ?: return
            val label = label ?: return

            content = LayoutView(context)
            content?.let {
                it.layout = horizontalFill().withAfterCallback { updateLayout() }
                it.includeInLayout = false
                addChild(it)
            }

            val content = content ?: return

            // The same INPUT_TYPE string is looked up in both maps; a missing key is looked up as
            // "", and no match leaves the text field's defaults.
            OpenAccountView2.contentTypes[stem.stemData.getString(ComponentRegistry.INPUT_TYPE) ?: ""]?.let { textField.contentType = it }
            OpenAccountView2.keyboardTypes[stem.stemData.getString(ComponentRegistry.INPUT_TYPE) ?: ""]?.let { textField.keyboardType = it }

            // A non-empty default value puts the label straight into the raised end state of
            // onEditingBegan, with no animation.
            stem.stemData.getString(ComponentRegistry.DEFAULT_VALUE)?.let {
                if (it.isNotEmpty()) {
                    textField.text = it
                    label.textFormat = TextStyle(FontCache.getSized(12f), ThemePresets.PresetSienna1, Gravity.left)
                    label.y = labelMinY
                }
            }

            //use the cached preferences, else the stored JSON, else a new instance
            val preferencesKey = OpenAccountPreferences::class.qualifiedName
            // The instance is first looked up in the shared cache, then parsed from stored JSON,
            // and otherwise created fresh. A failed parse also produces a fresh instance, and the
            // result is cached so later fields share one object. When the class has no qualified
            // name, nothing is cached.
            val storedPreferences: StoredPreferences
            if (preferencesKey == null) {
                storedPreferences = OpenAccountPreferences::class.constructors.first().call()
            } else {
                val cached = UserPreferences.additionalPrefs[preferencesKey]
                if (cached != null) {
                    storedPreferences = cached as OpenAccountPreferences
                } else {
                    val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                    storedPreferences = if (json != null) {
                        try {
                            JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as StoredPreferences
                        } catch (e: Exception) {
                            OpenAccountPreferences::class.constructors.first().call()
                        }
                    } else {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
                }
            }
            val prefs = storedPreferences as OpenAccountPreferences

            // Runs after the default value, so a non-empty stored preference replaces it.
            stem.stemData.getString(ComponentRegistry.PREFERENCE_KEY)?.let {
                val key = prefs.stringValues[it]
                if (!key.isNullOrEmpty()) {
                    textField.text = key
                    label.textFormat = TextStyle(FontCache.getSized(12f), ThemePresets.PresetSienna1, Gravity.left)
                    label.y = labelMinY
                }
            }

            // Suffix text sits in content at its natural size, so its width narrows input in the
            // calculation below.
            stem.stemData.getString(ComponentRegistry.SUFFIX_TEXT)?.let {
                val text = AutosizeTextView(context).apply {
                    autosizeToTextHeight = true
                    autosizeToTextWidth = true
                    this.text = it
                    textFormat = defaultTextFormat
                }

                content.addChild(text)
            }

            // Only the exact string "1" turns the info icon on. The icon goes into content while
            // the larger tap target is placed separately.
            if (stem.stemData.getString(ComponentRegistry.SHOW_INFO) == "1") {
                val infoIcon = BitmapImageView(context).apply {
                    name = "openaccountmodule/InfoIcon.png"
                    height = 19f
                    width = 19f
                }

                infoIcon.resize(19f, 19f)

                content.addChild(infoIcon)

                val button = ComponentView(context).apply {
                    height = 50f
                    width = 50f
                    includeInLayout = false
                    tapHandler = { _ ->
                        stem.stemData.getString(ComponentRegistry.LABEL)?.let { heading ->
                            stem.stemData.getString(ComponentRegistry.INFO_TEXT)?.let { body ->
                                val popup = InfoPopupView(this@OpenAccountTextField3.context)
                                popup.body.text = body.replace("\u00ac", "\n", false)
                                popup.heading.text = heading
                                PopupManager.addPopup(popup, sentRoot = OpenAccountView2.instance)
                            }
                        }
                    }
                }
                infoButton = button

                addChild(button)
            }

            // Same positioning as updateLayout, applied once now that content has its children.
            content.let {
                it.y = textField.y + (-it.height / 2.0f) + (textField.height / 2.0f)
            }

            textField.width = width - (OpenAccountView2.sidePadding * 2.0f) - content.width
            content.x = textField.x + textField.width
            label.width = width - (OpenAccountView2.sidePadding * 2.0f)

            infoButton?.let {
                it.x = width - it.width
            }
        }
    }

    /**
     * Shared styles: defaultTextFormat is used for suffix text, and boldTextFormat is applied to
     * the input at creation, on editing start and on every accepted edit.
     */
    companion object Styles {

        val defaultTextFormat: TextStyle = TextStyle(
                FontCache.getSized(12f),
                ThemePresets.PresetSlate1,
                Gravity.left)

        val boldTextFormat: TextStyle = TextStyle(
                FontCache.getBold(15f),
                ThemePresets.PresetWhite,
                Gravity.left)
    }
}

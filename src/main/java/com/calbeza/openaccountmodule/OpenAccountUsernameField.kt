/*
 * A username field for an account-opening form, made of a label, a text input, an underline drawn
 * in onDrawGraphics, a small arrow view (nib) and an error area. onFirstAttach builds these
 * children from the field's stem data and restores a saved value from cached or stored
 * preferences. Focus changes fade the underline and nib to a new colour through one cancellable
 * tween, and build label animations. Typing toggles the nib and runs validation. When showError
 * receives a NameSuggestionsView, the field posts the names to a server endpoint, and
 * handleUsernameResponse either resets the colours or fills that view with alternative names.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.text.Editable
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel
import app.theme.ThemePresets

/**
 * The class is its own TextFieldDelegate, so the input's editing callbacks come back to the
 * overrides below; stem, validate, blur, notifyDependantFields and focusNextField are not declared
 * here and are inherited from FormFieldView.
 */
class OpenAccountUsernameField(context: Context) : FormFieldView(context), TextFieldDelegate {

    /**
     * The lazy views are created on first access, which happens in onFirstAttach when they are
     * configured and added as children.
     */
    val label: AutosizeTextView by lazy { createLabel(context) }
    val input: TextFieldView by lazy { createInput(context) }
    /**
     * The nib's colour is set to the same blended value as the underline on every tween step.
     */
    val nib: OpenAccountArrowView = OpenAccountArrowView(context)
    private val errorMessageContainer: LayoutView by lazy { createErrorContainer(context) }
    private val errorLabel: AutosizeTextView by lazy { createErrorLabel(context) }
    private val idleColour = ThemePresets.PresetWhite7
    private val focusColour = ThemePresets.PresetSteel2
    private val errorColour = ThemePresets.PresetRust1
    /**
     * The label rests at y 19, over the input at y 25, and moves up to y 3 when the field holds
     * text or is being edited.
     */
    private val raisedLabelY = 3f
    private val labelY = 19f
    /**
     * onDrawGraphics and the layout callback both use this offset, so the nib and the underline
     * share one y.
     */
    private val underlineOffset = 9f
    /**
     * onDrawGraphics reads this colour, and only setUnderlineColor changes it.
     */
    private var currentUnderlineColour: Color2 = ThemePresets.PresetWhite7
    /**
     * The running colour tween is kept here so that a new colour change can cancel it first.
     */
    private var underlineAnimation: Tween? = null
    private var errorAnimation: AnimationGroup? = null

    /**
     * A null input text reads as an empty string.
     */
    override val value: String
        get() = input.text ?: ""

    /**
     * markGraphicsInvalidated makes the next draw pick up the new underline colour.
     */
    private fun setUnderlineColor(value: Color2) {
        currentUnderlineColour = value
        markGraphicsInvalidated()
    }

    /**
     * The tween blends from the colour shown at call time, so a change made mid-fade starts from
     * the partly blended colour and does not jump.
     */
    fun setFieldUsernameInputUnderlineColour(newColor: Color2) {
        underlineAnimation?.cancel()

        val fromColor = currentUnderlineColour

        underlineAnimation = tween(
            { t ->
                val interpolated = Color2.interpolate(fromColor, newColor, t)
                setUnderlineColor(interpolated)
                nib.color = interpolated
            },
            1f,
            0f,
            0.3f
        )
    }


    /**
     * Only the text is cleared; the label position and the colours stay as they are.
     */
    override fun clearInput() {
        input.text = ""
    }

    /**
     * Every edit goes through updateNibVisibility, which also runs the field's validation.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateNibVisibility()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}

    /**
     * Nothing is built when stem is null. Children are added in this order: label, input, nib,
     * error container.
     */
    override fun onFirstAttach() {

        stem?.let { fieldStem ->

            layout = verticalStack(
                topMargin = 68f,
                verticalMargin = OpenAccountView2.margin,
                bottomMargin = 10f
            ).withAfterCallback {
                // Runs after every layout pass so the nib follows the underline. With input at y
                // 25 and height 18, both sit at 25 + 18 + 9 = 52.
                // keep the nib just below the underline
                nib.y = input.y + input.height + underlineOffset
            }

            // The width percentage comes from the stem's width string. A missing or non-numeric
            // value falls back to ScreenMetrics.defaultPercentWidth.
            setPercentWidth(fieldStem.stemData.getString(ComponentRegistry.width())?.toFloatOrNull() ?: ScreenMetrics.defaultPercentWidth)
            height = 68f

            label.apply {
                x = OpenAccountView2.margin
                y = labelY
                textFormat = (TextStyle(FontCache.getSized(15f), ThemePresets.PresetWhite7, Gravity.left))
                alpha = 0.8f
                text = fieldStem.stemData.getString(ComponentRegistry.LABEL)
                autosizeToTextHeight = true
                // Excluded from the vertical stack, so the explicit x and y set here are kept; the
                // input is handled the same way.
                includeInLayout = false
            }
            addChild(label)

            input.apply {
                x = OpenAccountView2.margin
                y = 25f
                textFormat = (OpenAccountView2.fieldLabelStyle)
                height = 18f
                delegate = this@OpenAccountUsernameField
                includeInLayout = false
                caretColor = ThemePresets.PresetWhite
            }
            addChild(input)

            nib.apply {
                color = focusColour
                // The nib sits NIB_OFFSET (8) past the margin; with a margin of 16 it would sit at
                // x 24.
                x = OpenAccountView2.margin + NIB_OFFSET
            }
            addChild(nib)

            errorMessageContainer.apply {
                layout = horizontalFill(setsWidth = true).withAfterCallback {
                    // After the error container lays itself out, the field asks for a child update
                    // so that onChildrenUpdate recomputes the input width from the container's new
                    // width.
                    this@OpenAccountUsernameField.requestChildUpdate()
                }
            }
            addChild(errorMessageContainer)

            errorLabel.apply {
                textFormat = (OpenAccountView2.errorStyle)
                text = "invalid"
            }
            errorMessageContainer.addChild(errorLabel)

            // A tap on the field focuses the input and shows the keyboard; the entered text stays.
            tapHandler = { _ ->
                input.showKeyboard()
            }



            // The stem's type key selects the content type and keyboard type. A missing key is
            // looked up as "", and a key with no entry leaves the input's defaults.
            OpenAccountView2.contentTypes[fieldStem.stemData.getString(ComponentRegistry.typeKey) ?: ""]?.let { input.contentType = it }

            OpenAccountView2.keyboardTypes[fieldStem.stemData.getString(ComponentRegistry.typeKey) ?: ""]?.let { input.keyboardType = it }

            // cached preferences first, then the stored JSON, else a fresh instance
            val key = OpenAccountPreferences::class.simpleName
            // A cached instance in UserPreferences.additionalPrefs wins. Otherwise the JSON stored
            // in SharedPreferences under className (used as both file and key) is parsed. A parse
            // failure or a missing value gives a fresh instance from the first constructor, and
            // the result is cached so later reads reuse it. The null-key branch does not cache.
            val preferences: Serializable2 = if (key == null) {
                OpenAccountPreferences::class.constructors.first().call()
            } else {
                UserPreferences.additionalPrefs[key] as OpenAccountPreferences? ?: run {
                    val json = context.getSharedPreferences(OpenAccountPreferences.className, Context.MODE_PRIVATE).getString(OpenAccountPreferences.className, null)

                    if (json != null) {
                        try {
                            JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as Serializable2
                        } catch (e: Exception) {
                            OpenAccountPreferences::class.constructors.first().call()
                        }
                    } else {
                        OpenAccountPreferences::class.constructors.first().call()
                    }.also {
                        UserPreferences.additionalPrefs[key] = it
                    }
                }
            }
            (preferences as OpenAccountPreferences).stringValues[fieldStem.stemData.getString(ComponentRegistry.fieldKey)]
                ?.takeIf { it.isNotEmpty() }
                ?.let { savedValue ->
                    input.text = savedValue
                    label.apply {
                        textFormat = (TextStyle(FontCache.getSized(12f), ThemePresets.PresetWhite7, Gravity.left))
                        y = raisedLabelY
                    }
                }
        }
    }

    /**
     * Notifies dependants, hides the nib, calls blur with an empty callback and fades the
     * underline to the idle colour. With empty text, it stores a 0.2 s group that takes the label
     * from size 12 to 15, y 3 to 19 and alpha 1 to 0.8.
     */
    override fun onEditingEnded(textField: TextFieldView){
        notifyDependantFields?.invoke()
        nib.setVisible(false)
        blur?.invoke { _, _ -> }
        setFieldUsernameInputUnderlineColour(idleColour)
        if(textField.text.isNullOrEmpty()){
            errorAnimation?.start()
            errorAnimation = AnimationGroup(
                seconds = 0.2f,
                list = arrayOf(
                    tween({ size ->
                        label.textFormat = (TextStyle(FontCache.getSized(size), ThemePresets.PresetWhite7, Gravity.left))
                    }, 12f, 15f),
                    tween({ y -> label.y = y }, raisedLabelY, labelY),
                    tween({ f -> label.alpha = f }, 1f, 0.8f)
                )
            )
        }

    }

    /**
     * Fades to the focus colour and resets the input style, which drops any error colour that
     * showError gave the input. With empty text, it stores a group that raises the label from size
     * 15 to 12, y 19 to 3 and alpha 0.8 to 1.
     */
    override fun onEditingBegan(textField: TextFieldView) {
        setFieldUsernameInputUnderlineColour(focusColour)
        input.textFormat = (OpenAccountView2.fieldLabelStyle)
        if(textField.text.isNullOrEmpty()){
            errorAnimation?.start()
            errorAnimation = AnimationGroup(
                seconds = 0.2f,
                list = arrayOf(
                    tween({ size ->
                        label.textFormat = (TextStyle(FontCache.getSized(size), errorColour, Gravity.left))
                    }, 15f, 12f),
                    tween({ y -> label.y = y }, labelY, raisedLabelY),
                    tween({ f -> label.alpha = f }, 0.8f, 1f)
                )
            )
        }
    }

    /**
     * Always reports the return key as handled and moves focus through focusNextField when one is
     * set.
     */
    override fun onReturnPressed(textField: TextFieldView): Boolean {
        focusNextField?.invoke()
        return true
    }

    override fun shouldChangeCharacters(
        textField: TextFieldView,
        shouldChangeCharactersIn: NSRange?,
        replacementString: String?
    ): Boolean {
        // The limit is the stem's maxLength string parsed as a number. It defaults to 100 when the
        // string is missing or not numeric.
        val maxLength = stem?.stemData?.getString(ComponentRegistry.maxLengthKey())?.toFloatOrNull() ?: 100f
        val allowed = (textField.text ?: "").length <= maxLength
        // Dependant fields are notified only when the change is accepted.
        if(allowed){
            notifyDependantFields?.invoke()
        }
        return allowed

    }

    /**
     * When the primary view is a NameSuggestionsView, it is linked to this field and added as a
     * child, and the server check runs only if the view reports complete. Any other primary view
     * is added, and the label, input, underline and nib are recoloured with errorColour while
     * keeping their font and alignment.
     */
    override fun showError(error: ValidationError?) {
        this.error = error
        error?.primary.also { errorView ->
            if (errorView is NameSuggestionsView) {
                errorView.input = this
                if(errorView.complete)
                    validateUsername(errorView)
                addChild(errorView)
            }else {
                error?.primary?.let { addChild(it) }
                label.textFormat?.let {
                    label.textFormat = (
                        TextStyle(
                            it.font,
                            errorColour,
                            it.alignment,
                        )
                    )
                }
                input.textFormat?.let {
                    input.textFormat = (
                        TextStyle(
                            it.font,
                            errorColour,
                            it.alignment,
                        )
                    )
                }
                setFieldUsernameInputUnderlineColour(errorColour)
                nib.color = errorColour
            }
        }
    }

    /**
     * Sends a form-encoded POST with username, firstname and surname taken from the suggestions
     * view. The response bytes go to handleUsernameResponse through bytesCallback.
     */
    private fun validateUsername(popunder: NameSuggestionsView){
        val request = AccountRequestHeaders()
        val params = QueryString()
        params.put("username", popunder.username)
        params.put("firstname", popunder.firstName)
        params.put("surname", popunder.lastName)
        request.bytesCallback = { data -> handleUsernameResponse(popunder, data) }

        val options = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            contentType = HttpLoader.ContentType.FORM_ENCODED
            urlVariables = params
        }
        request.executeRequest("${GalmeRio.RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false)}/openaccountapi/validateusername", options)

    }

    private fun handleUsernameResponse(popunder: NameSuggestionsView, data: ByteArray){
        // An empty body counts as no conflict: the label goes white and the underline returns to
        // the focus colour.
        if(data.isEmpty()){
            label.textFormat?.let {
                label.textFormat = (
                    TextStyle(
                        it.font,
                        ThemePresets.PresetWhite,
                        it.alignment,
                    )
                )
            }
            setFieldUsernameInputUnderlineColour(focusColour)
            return
        }

        // The body is parsed under the "#OAM#UN" topic, and the result is the first child of the
        // first message's header. If there is no such child, the raw body is logged as UTF-8 text.
        val result = OpenAccountView2.messageParser.parseMessage(data, "#OAM#UN").getOrNull(0)?.header?.getChildren()?.firstOrNull()

        if (result != null) {
            // "DU": the username is already taken
            if (result.stemData.getString(ComponentRegistry.userTypeKey) == "DU"){
                val fieldStem = stem
                if (fieldStem != null) {
                    label.textFormat?.let {
                        label.textFormat = (
                            TextStyle(
                                it.font,
                                errorColour,
                                it.alignment,
                            )
                        )
                    }

                    setFieldUsernameInputUnderlineColour(errorColour)

                    // The names of children that have a non-empty name are collected; for example,
                    // children named "ann1", "" and "ann2" give ["ann1", "ann2"].
                    val name = ((result.getChildren() as Iterable<TopicStem>).filter {
                        !it.stemData.getString(ComponentRegistry.name).isNullOrEmpty()
                    }.mapNotNull { it.stemData.getString(ComponentRegistry.name) })

                    popunder.populateAlternatives(name, fieldStem)
                }
            }
            // The parsed stem is removed from the global store for any parsed result, whether or
            // not the name was taken.
            GlobalState.store.removeStem("#OAM#UN")
            return
        }

        GlobalState.logger.log(
            message = "FieldUsernameInput: invalid response from /openaccountapi/validateusername",
            level = LogLevel.ERROR,
            metaData = mapOf("Data" to String(data, Charsets.UTF_8))
        )
    }

    /**
     * The nib is shown only while the input holds text. The validate callback then fades the
     * underline to the focus colour.
     */
    fun updateNibVisibility() {
        if (input.text.isNullOrEmpty()) {
            nib.setVisible(false)
        } else {
            nib.setVisible(true)
        }
        validate?.invoke { _, _ -> setFieldUsernameInputUnderlineColour(focusColour) }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The input leaves room for the error container on the right. With a width of 300, a
        // margin of 16 and a 40-wide container, the input is 228 wide and the label 268.
        input.width = width - OpenAccountView2.margin * 2 - errorMessageContainer.width
        label.width = width - OpenAccountView2.margin * 2
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // A 2-wide line spans from the margin to width minus the margin, at the input bottom plus
        // underlineOffset, the same y the layout callback gives the nib.
        graphics.drawStrokeLine(
            currentUnderlineColour,
            2f,
            Point2(OpenAccountView2.margin, input.y + input.height + underlineOffset),
            Point2(width - OpenAccountView2.margin, input.y + input.height + underlineOffset)
        )
    }


    /**
     * These factories back the lazy view properties above.
     */
    private fun createLabel(context: Context) = AutosizeTextView(context)
    private fun createInput(context: Context) = TextFieldView(context)
    private fun createErrorContainer(context: Context) = LayoutView(context)
    private fun createErrorLabel(context: Context) = AutosizeTextView(context)

    companion object {
        private const val NIB_OFFSET = 8
    }
}

/*
 * Form field showing a tappable checkbox beside terms text built from the stem's text and link
 * data, plus one indented row for each child stem. The row and checkbox structure is created once
 * in onFirstAttach. The text rows are built lazily, on the first layout pass that has a stem. The
 * field's value is the stem's value string when ticked and empty otherwise. Showing or clearing an
 * error updates the field's flag in the shared FormFieldGroup and notifies dependant fields.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import java.net.URLDecoder

/**
 * Matched with contains, so any action string holding this marker gets a popup built from its
 * "#"-separated parts.
 */
private const val SHOW_MODAL_ACTION = "showModal"

class TermsCheckboxField(context: Context) : FormFieldView(context) {

    /**
     * Cleared once the terms rows are built, so later layout passes do not append them again.
     */
    private var needsBuild = true
    private val checkboxContainer = ComponentView(context)
    private val checkbox = CheckBox(context)
    private val termsText = LayoutView(context)
    /**
     * Used as the checkbox row's vertical margin.
     */
    private val leftMargin = 10f

    companion object {

        /**
         * Read-only accessors for the private styles declared below.
         */
        fun getIndentedTextFormat() = indentedTextFormat

        fun getIndentedAltTextFormat() = indentedAltTextFormat

        fun getTextFormat(): TextStyle = textFormat

        fun getAltTextFormat(): TextStyle = altTextFormat

        private val textFormat = TextStyle(
            FontCache.Default(14.0f),
            ThemePresets.PresetViolet1,
            Gravity.left
        )
        private val altTextFormat = TextStyle(
            FontCache.Default(14.0f),
            ThemePresets.PresetSlate5,
            Gravity.left
        )

        /**
         * Smaller 12.0 variants, meant for indented rows.
         */
        private val indentedTextFormat = TextStyle(
            FontCache.Default(12.0f),
            ThemePresets.PresetPlum0,
            Gravity.left
        )
        private val indentedAltTextFormat = TextStyle(
            FontCache.Default(12.0f),
            ThemePresets.PresetSlate5,
            Gravity.left
        )
    }

    /**
     * Builds one row: the bullet and indent flags configure a BulletTextRow, whose body is a
     * LinkTextView2 with links parsed from linkData.
     */
    private fun buildTermsText(text: String, linkData: String, isBulletPoint: Boolean = false, needsIndent : Boolean = false): LayoutView {
        return BulletTextRow(context).apply {

            setNeedsBulletPoint(isBulletPoint)
            setNeedsIndent(needsIndent)
            setBulletPointTextFormat(
                textFormat
            )
            setText(
                LinkTextView2(context).apply {
                    setPercentWidth(ScreenMetrics.fullWidth)
                    autosizeToTextHeight = true
                    // The indented styles are chosen only for indented rows that have no bullet.
                    textFormat = (
                        if (needsIndent && !isBulletPoint)
                            indentedTextFormat
                        else
                            textFormat
                    )
                    altTextFormat = (
                        if (needsIndent && !isBulletPoint)
                            indentedAltTextFormat
                        else
                            altTextFormat
                    )

                    val items = arrayListOf<Triple<String, String, AnimatedVisibility?>>()

                    // {age} is replaced with termsMinimumAge, or removed when there is no config
                    // value; with "18", "over {age}" becomes "over 18".
                    val formattedText =
                        if (text.contains("{age}")) {
                            text.replace(
                                "{age}",
                                OpenAccountView2.config?.termsMinimumAge ?: ""
                            )
                        } else {
                            text
                        }

                    // Link data is "~"-separated entries of "text¬action"; modal actions carry "#"-separated heading and body
                    if (linkData.isNotEmpty()) {
                        // The whole string is URL-decoded before splitting, so the separators may
                        // arrive percent-encoded, and any "+" becomes a space.
                        URLDecoder.decode(linkData, "UTF-8")
                            .split("~")
                            .forEach { link ->
                                if (link.isNotEmpty()) {
                                    val params = link.split("¬")
                                    // Entries that do not split into exactly two fields on "¬" are
                                    // dropped without notice.
                                    if (params.size == 2) {
                                        val url = params[0]
                                        val view = params[1]
                                        var infoPopupView: InfoPopupView? = null
                                        // For example, "showModal#Title#Body" gives three parts:
                                        // part 0 is ignored, and parts 1 and 2 become the heading
                                        // and body.
                                        val parts = if (view.contains(SHOW_MODAL_ACTION)) view.split("#") else null
                                        parts?.let {
                                            // With fewer than three parts the popup stays null,
                                            // but the link is still added.
                                            if (parts.size > 2) {
                                                infoPopupView = InfoPopupView(context).apply {
                                                    heading.text = parts[1].replace(
                                                        "{age}",
                                                        OpenAccountView2.config?.termsMinimumAge ?: ""
                                                    )
                                                    body.text = parts[2].replace(
                                                        "{age}",
                                                        OpenAccountView2.config?.termsMinimumAge ?: ""
                                                    )
                                                }
                                            }
                                        }
                                        // Each triple holds the first field, the raw action string
                                        // and the optional popup.
                                        items.add(
                                            Triple(
                                                url,
                                                view,
                                                infoPopupView
                                            )
                                        )
                                    }
                                }
                            }
                    }

                    linkLookup = items
                    this.text = formattedText
                }
            )
        }
    }

    /**
     * Calls onLayoutPass on the old error view before dropping it, unflags the field in the group
     * and notifies dependants.
     */
    fun resetValidation() {
        error?.primary?.onLayoutPass()
        error = null
        FormFieldGroup.instance?.setFieldError(this@TermsCheckboxField, false)
        notifyDependantFields?.invoke()
    }

    override fun onFirstAttach() {

        layout = verticalStack(
            verticalGap = 4.0f,
            verticalMargin = OpenAccountView2.baseFontSize
        )

        setPercentWidth(ScreenMetrics.fullWidth)

        // The field starts unflagged in the shared group.
        FormFieldGroup.instance?.setFieldError(this@TermsCheckboxField, false)

        val row = LayoutView(context).apply {
            setPercentWidth(ScreenMetrics.fullWidth)
            layout = horizontalFill(
                verticalMargin = this@TermsCheckboxField.leftMargin
            )
        }
        addChild(row)

        row.addChild(
            checkboxContainer.apply {
                setHeight(40.0f)
                setWidth(40.0f)
                // Each tap toggles the checkbox, then invokes blur with an empty callback.
                setTapHandler { _ ->
                    checkbox.toggle()
                    this@TermsCheckboxField.blur?.invoke { _, _ -> }
                }

            }
        )

        checkboxContainer.addChild(checkbox)


        row.addChild(
            termsText.apply {
                layout = verticalStack(
                    verticalGap = 4.0f,
                )
                setPercentWidth(ScreenMetrics.fullWidth)

            }
        )

    }

    override fun onLayoutChildren() {
        // The flag is cleared only when a stem exists, so layout passes that run before a stem is
        // set will try again later.
        if (!needsBuild) return
        stem?.let { stem ->
            needsBuild = false

            // Existing rows get onLayoutPass before the new rows are appended.
            termsText.subviews.forEach {
                it.onLayoutPass()
            }

            // The stem's own text becomes the first row, with no indent and no bullet.
            termsText.addChild(
                buildTermsText(
                    stem.stemData.getString(ComponentRegistry.textKey) ?: "",
                    stem.stemData.getString(ComponentRegistry.linkDataKey) ?: ""
                ),
            )
            // Each child stem adds an indented row, bulleted when its ticked key is "1".
            stem.getChildren().forEach {
                termsText.addChild(
                    buildTermsText(
                        it.stemData.getString(ComponentRegistry.textKey) ?: "",
                        it.stemData.getString(ComponentRegistry.linkDataKey) ?: "",
                        it.stemData.getString(ComponentRegistry.tickedKey) == "1",
                        true
                    ),
                )
            }
        } ?: run {
            return
        }
    }

    /**
     * When ticked this is the stem's value string, or "" if that is absent; when unticked it is
     * always "".
     */
    override val value: String get() = if (checkbox.ticked)  {
        stem?.stemData?.getString(ComponentRegistry.valueKey) ?: ""
    } else {
        ""
    }

    override fun showError(error: ValidationError?) {
        // Any existing error is cleared first, so only one error view stays attached.
        if (this@TermsCheckboxField.error != null) {
            this@TermsCheckboxField.resetValidation()
        }
        FormFieldGroup.instance?.setFieldError(this@TermsCheckboxField, true)
        notifyDependantFields?.invoke()
        this.error = error
        // A null error still flags the field but adds no view.
        error?.primary?.let {
            addChild(it)
        }
    }

    /**
     * Keeps the checkbox centred in its 40 by 40 container after each children update.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        ComponentView.alignment.centerHorizontally(checkboxContainer, checkbox)
        ComponentView.alignment.centerVertically(checkboxContainer, checkbox)
    }

}

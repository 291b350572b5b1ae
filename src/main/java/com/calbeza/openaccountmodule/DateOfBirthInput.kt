/*
 * Collects a date of birth as three numeric text inputs for month, day and year, placed side by
 * side with two separator views between them. On first attach it builds the label and a horizontal
 * container. It then creates one StemTextField per child of the stem and binds each one to month,
 * day or year by its field-type code. Finally it styles the inputs and pre-fills them from a
 * stored "year-month-day" preference string. Placeholders are reloaded in onLayoutChildren only
 * while dataChanged is set, and onStemUpdated sets that flag when a placeholder attribute changes.
 * The value property joins the three texts in year-month-day order; showError tints each invalid
 * part using the flags of a HeaderLifecycle error, and refresh drops the error and restores the
 * default styles.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.x
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import kotlin.math.floor

class DateOfBirthInput(context: Context) : FormFieldView(context) {
    val label = StemTextView(context)
    val tick = UnderlineIndicator(context)
    /**
     * Taken off the container width before it is split into three equal inputs; for a container
     * 332 wide, each input gets floor((332 - 32) / 3) = 100.
     */
    val padding = 32f

    val inputContainer = LayoutView(context)

    private val firstSeparator = IndicatorView(context)
    private val secondSeparator = IndicatorView(context)

    /**
     * These stay null until onFirstAttach finds a child whose field-type code matches; every
     * method that touches them skips its work when one is missing.
     */
    var inputMonth: UnderlinedTextInput? = null
    var inputDay: UnderlinedTextInput? = null
    var inputYear: UnderlinedTextInput? = null

    /**
     * Starts true so that the first layout pass after attach fills in the placeholders.
     */
    var dataChanged = true


    /**
     * Shows the keyboard for the first subview of the container when it is a StemTextField; the
     * texts already typed are left in place.
     */
    override fun clearInput() {
        val first = inputContainer.subviews.first() as? StemTextField
        if (first != null) {
            first.textInput?.showKeyboard()
        }
    }


    /**
     * The current error's primary view gets a final onLayoutPass before the error is dropped. The
     * label then goes back to PresetWhite with its font and alignment kept. If any of the six
     * input views is missing, the method returns before restyling, so no underline or text style
     * is reset.
     */
    override fun refresh() {
        super.refresh()
        error?.primary?.onLayoutPass()
        error = null

        val s = label.textFormat
        if (s != null) {
            label.textFormat = TextStyle(s.font, ThemePresets.PresetWhite, s.alignment)
        }


        markGraphicsInvalidated()

        val day = inputDay ?: return
        val dayInput = day.textInput ?: return
        val month = inputMonth ?: return
        val monthInput = month.textInput ?: return
        val year = inputYear ?: return
        val yearInput = year.textInput ?: return

        day.setUnderlineColor(day.inactiveColor)
        if (dayInput.textFormat != OpenAccountView2.centeredLabelStyle) {
            dayInput.textFormat = OpenAccountView2.centeredLabelStyle
            dayInput.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
        }

        month.setUnderlineColor(month.inactiveColor)
        if (monthInput.textFormat != OpenAccountView2.centeredLabelStyle) {
            monthInput.textFormat = OpenAccountView2.centeredLabelStyle
            monthInput.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
        }

        year.setUnderlineColor(year.inactiveColor)
        if (yearInput.textFormat != OpenAccountView2.centeredLabelStyle) {
            yearInput.textFormat = OpenAccountView2.centeredLabelStyle
            yearInput.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Each input gets a third of the container width minus padding, rounded down so the three
        // widths plus padding never exceed the container.
        val f = floor((inputContainer.width - padding) / 3f)
        // All three widths are always set together, so checking the month width alone is enough to
        // skip a repeat resize.
        if (inputMonth?.width == f) return

        inputMonth?.width = f
        inputDay?.width = f
        inputYear?.width = f
    }

    /**
     * The flag is cleared only once a stem is present, so a pass that runs without a stem leaves
     * it set for the next pass. A missing placeholder key yields an empty placeholder.
     */
    override fun onLayoutChildren() {
        if (dataChanged) {
            val stem = stem ?: return
            dataChanged = false

            val monthKey = ComponentRegistry.monthPlaceholder()
            inputMonth?.textInput?.placeholder = stem.stemData.getString(monthKey) ?: ""

            val dayKey = ComponentRegistry.dayPlaceholder()
            inputDay?.textInput?.placeholder = stem.stemData.getString(dayKey) ?: ""

            val yearKey = ComponentRegistry.yearPlaceholder()
            inputYear?.textInput?.placeholder = stem.stemData.getString(yearKey) ?: ""
        }
    }

    override fun onFirstAttach() {
        val stem = stem ?: return

        // After the vertical stack lays out, addLabelAndContainer pads the end of the label and of
        // the container by baseFontSize.
        layout = withAfterCallback(
            verticalStack(topMargin = 3f, verticalMargin = OpenAccountView2.baseFontSize, bottomMargin = 15f)
        ) { addLabelAndContainer(this) }

        percentWidth = ScreenMetrics.fullWidth()

        label.markTransparent()
        label.textFormat = LabelFormats.getFormat()
        label.height = 14f
        label.stemAttributeName = ComponentRegistry.labelAttribute()
        label.stem = stem
        label.percentWidth = ScreenMetrics.fullWidth()
        this.addChild(label)

        // The horizontal fill places the fields first; the callback then positions the separators
        // from the fields' final x and width.
        inputContainer.layout = withAfterCallback(horizontalFill(16f, 6f, bottomMargin = 15f)) { positionSeparators(this) }
        inputContainer.height = 27f
        inputContainer.percentWidth = ScreenMetrics.fullWidth()
        this.addChild(inputContainer)

        // Every child stem becomes a field in the container, even when its code is not D, M or Y;
        // such a field is shown but never bound. If two children share a code, the later one wins.
        stem.getChildren().forEach { field ->
            val tt = StemTextField(context).apply {
                this.field = this@DateOfBirthInput
                this.stem = field
            }
            inputContainer.addChild(tt)
            val f1Val = field.stemData.getString(ComponentRegistry.fieldType())
            when (f1Val) {
                DAY_CODE -> inputDay = tt
                MONTH_CODE -> inputMonth = tt
                YEAR_CODE -> inputYear = tt
            }
        }


        // All three inputs get the same transparent, centered, number-pad setup, so refresh and
        // showError can restore exactly these defaults.
        val month = inputMonth
        if (month != null) {
            val monthIn = month.textInput
            if (monthIn != null) {
                monthIn.markTransparent()
                monthIn.textFormat = OpenAccountView2.centeredLabelStyle
                monthIn.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
                monthIn.keyboardType = KeyboardType.numberPad
            }
        }

        val day = inputDay
        if (day != null) {
            val dayIn = day.textInput
            if (dayIn != null) {
                dayIn.markTransparent()
                dayIn.textFormat = OpenAccountView2.centeredLabelStyle
                dayIn.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
                dayIn.keyboardType = KeyboardType.numberPad
            }
        }

        val year = inputYear
        if (year != null) {
            val yearIn = year.textInput
            if (yearIn != null) {
                yearIn.markTransparent()
                yearIn.textFormat = OpenAccountView2.centeredLabelStyle
                yearIn.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
                yearIn.keyboardType = KeyboardType.numberPad
            }
        }




        // The separators are added after the fields so that subviews 0 and 1 are fields, which
        // positionSeparators depends on.
        inputContainer.addChild(firstSeparator)
        inputContainer.addChild(secondSeparator)

        // Cached preferences first, then the stored JSON, else a fresh instance
        val prefsName = OpenAccountPreferences::class.qualifiedName
        // Preferences are cached under the class's qualified name. When there is no qualified
        // name, a fresh instance is used and nothing is cached. Unreadable JSON falls back to a
        // fresh instance. Whatever is chosen is put in the cache, so later lookups get the same
        // object.
        val storedPrefs: Serializable2
        if (prefsName == null) {
            storedPrefs = OpenAccountPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[prefsName]
            if (cached != null) {
                storedPrefs = cached as OpenAccountPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(prefsName, null)
                storedPrefs = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType(json, PreferencesTypeToken().type)
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    OpenAccountPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[prefsName] = storedPrefs
            }
        }
        val prefs = storedPrefs as OpenAccountPreferences

        // Without a preference key, or with an empty stored value, the inputs keep their
        // placeholders.
        val key = stem.stemData.getString(ComponentRegistry.preferenceKey()) ?: return
        val pref = prefs.stringValues[key]?.takeIf { it.isNotEmpty() } ?: return

        // Stored as year-month-day
        val items = pref.split("-")
        if (items.isNotEmpty()) {
            val year = inputYear
            if (year != null) {
                val yearIn = year.textInput
                if (yearIn != null) {
                    yearIn.text = items[0]
                }
            }
        }
        if (items.size > 1) {
            val month = inputMonth
            if (month != null) {
                val monthIn = month.textInput
                if (monthIn != null) {
                    monthIn.text = items[1]
                }
            }
        }
        if (items.size > 2) {
            val day = inputDay
            if (day != null) {
                val dayIn = day.textInput
                if (dayIn != null) {
                    dayIn.text = items[2]
                }
            }
        }
    }

    /**
     * Only changes to the three placeholder attributes are handled here; they set the flag, and
     * the next onLayoutChildren reloads all three placeholders.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val registry = ComponentRegistry


        if (updateData.attributes.contains(registry.monthPlaceholder())
            || updateData.attributes.contains(registry.dayPlaceholder())
            || updateData.attributes.contains(registry.yearPlaceholder())
        ) {
            dataChanged = true
        }
    }

    /**
     * Returns "" when an input, its text field or its text is missing. Otherwise it joins the
     * parts in the same order that onFirstAttach parses: month "04", day "17" and year "1990" give
     * "1990-04-17", and three empty texts give "--".
     */
    override val value: String get() {
        val m = inputMonth?.textInput?.text
        val d = inputDay?.textInput?.text
        val y = inputYear?.textInput?.text
        return if (m == null || d == null || y == null) {
            ""
        } else {
            "$y-$m-$d"
        }
    }

    /**
     * The error is stored even when restyling is skipped. Only a HeaderLifecycle primary with all
     * six views present is added as a child and used to tint the parts; refresh later calls
     * onLayoutPass on it.
     */
    override fun showError(error: ValidationError?) {
        this.error = error
        (error?.primary as? HeaderLifecycle)
            ?.let { b ->
                val day = inputDay ?: return
                val dayIn = day.textInput ?: return
                val month = inputMonth ?: return
                val monthIn = month.textInput ?: return
                val year = inputYear ?: return
                val yearIn = year.textInput ?: return

                day.setUnderlineColor(if (b.birthDayValid) day.inactiveColor else day.invalidColor)
                month.setUnderlineColor(if (b.birthMonthValid) month.inactiveColor else month.invalidColor)
                year.setUnderlineColor(if (b.birthYearValid) year.inactiveColor else year.invalidColor)
                addChild(b)

                val s = label.textFormat
                if (s != null) {
                    // The label takes the day's invalidColor when any of the three parts is
                    // invalid, and returns to the shared default only when all three are valid.
                    label.textFormat = when {
                        b.birthMonthValid && b.birthDayValid && b.birthYearValid -> LabelFormats.getFormat()
                        else -> TextStyle(s.font, day.invalidColor, s.alignment)
                    }
                }

                val dayIStyle = dayIn.textFormat
                val dayPStyle = dayIn.placeholderTextFormat
                if (dayIStyle != null && dayPStyle != null) {
                    // An invalid part keeps its current font and alignment and swaps only the
                    // color, for both text and placeholder; a valid part gets the centered
                    // defaults back.
                    when {
                        !b.birthDayValid -> {
                            dayIn.textFormat = TextStyle(dayIStyle.font, day.invalidColor, dayIStyle.alignment)
                            dayIn.placeholderTextFormat =
                                TextStyle(dayPStyle.font, day.invalidColor, dayPStyle.alignment)
                        }

                        else -> {
                            dayIn.textFormat = OpenAccountView2.centeredLabelStyle
                            dayIn.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
                        }
                    }
                }

                val monIStyle = monthIn.textFormat
                val monPStyle = monthIn.placeholderTextFormat
                if (monIStyle != null && monPStyle != null) {
                    when {
                        !b.birthMonthValid -> {
                            monthIn.textFormat = TextStyle(monIStyle.font, month.invalidColor, monIStyle.alignment)
                            monthIn.placeholderTextFormat =
                                TextStyle(monPStyle.font, month.invalidColor, monPStyle.alignment)
                        }

                        else -> {
                            monthIn.textFormat = OpenAccountView2.centeredLabelStyle
                            monthIn.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
                        }
                    }
                }

                val yearIStyle = yearIn.textFormat
                val yearPStyle = yearIn.placeholderTextFormat
                if (yearIStyle != null && yearPStyle != null) {
                    when {
                        !b.birthYearValid -> {
                            yearIn.textFormat = TextStyle(yearIStyle.font, year.invalidColor, yearIStyle.alignment)
                            yearIn.placeholderTextFormat =
                                TextStyle(yearPStyle.font, year.invalidColor, yearPStyle.alignment)
                        }

                        else -> {
                            yearIn.textFormat = OpenAccountView2.centeredLabelStyle
                            yearIn.placeholderTextFormat = OpenAccountView2.centeredBodyStyle
                        }
                    }
                }
            }
    }

    companion object {
        const val YEAR_CODE = "Y"
        const val DAY_CODE = "D"
        const val MONTH_CODE = "M"

        // Places each separator just to the right of the first and second input
        private fun positionSeparators(v: DateOfBirthInput) {
            // With three fields and two separators the container has five subviews; the guard
            // skips placement before the fields exist.
            if (v.inputContainer.subviews.size >= 3) {
                val firstF = v.inputContainer.subviews.first() as LayoutNode
                val secondF = v.inputContainer.subviews.getOrNull(1) as LayoutNode?

                v.firstSeparator.x = firstF.x + firstF.width + 7f

                if (secondF != null) {
                    v.secondSeparator.x = secondF.x + secondF.width + 7f
                }

                // Both separators are centered on the container's height, so only their x depends
                // on the fields.
                ComponentView.alignment.centerVertically(v.inputContainer, v.firstSeparator)
                ComponentView.alignment.centerVertically(v.inputContainer, v.secondSeparator)
            }
        }

        private fun addLabelAndContainer(v: DateOfBirthInput) {
            ComponentView.alignment.padEnd(v, v.label, OpenAccountView2.baseFontSize)
            ComponentView.alignment.padEnd(v, v.inputContainer, OpenAccountView2.baseFontSize)
        }
    }

    /**
     * Subclassing TypeToken keeps OpenAccountPreferences as the target type that JsonUtil
     * deserializes the stored JSON into.
     */
    private class PreferencesTypeToken: TypeToken<OpenAccountPreferences>()

    /**
     * Holds one shared bold 12-point white left-aligned style, used for the label at attach and
     * again whenever showError finds all parts valid.
     */
    object LabelFormats {
        fun getFormat() = defaultFormat

        private val defaultFormat = TextStyle(
            FontCache.DefaultBold(12f),
            ThemePresets.PresetWhite,
            Gravity.left
        )
    }
}

/*
 * Presents a tappable field for choosing a state, backed by a TopicStem. The stem's child of type
 * "2" holds one child per state, each with name, code and domain values. Tapping the label
 * animates the underline colour and opens a StemChoiceSpinner, which reports back through
 * ChoiceDelegate; each resolved choice is passed on to the StateListener delegate. The stem must
 * be set before first attach, because onFirstAttach builds the children only when it is present
 * and then calls refreshOptions to fill the spinner and report the first state. A hand-placed
 * chevron and a drawn underline complete the field.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ChoiceDelegate
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemChoiceSpinner
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.openaccountmodule.OpenAccountView2
import app.theme.ThemePresets

class StatePickerView(context: Context) : LayoutView(context), ChoiceDelegate, StemObserver {

    override var stem: TopicStem? = null

    var delegate: StateListener? = null

    var root: ComponentView? = null

    private val optionList: StemChoiceSpinner = StemChoiceSpinner(context)
    private val valueLabel = AutosizeTextView(context)
    private val chevron = ChevronView(context)

    private val edgeInset = 30F

    val point1 = Point2(OpenAccountView2.baseFontSize, 0F)
    val point2 = Point2(0F, 0F)

    /**
     * Each assignment invalidates graphics, so every tween step redraws the underline in the new
     * colour.
     */
    var underlineColour: Color2 = ThemePresets.PresetWhite7
        set(value) {
            field = value
            this.markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        layout = verticalStack().withAfterCallback {
            requestChildUpdate()
        }

        stem?.let { stem ->
            val instances = stem.getChildren().map { it.stemData.getString(ComponentRegistry.valueKey) ?: "" }

            markTransparent()

            addChild(chevron)

            valueLabel.height = 45F
            valueLabel.textFormat = OpenAccountView2.fieldHintStyle
            valueLabel.percentWidth = ScreenMetrics.fullWidth
            valueLabel.paddingLeft = OpenAccountView2.baseFontSize * 2
            addChild(valueLabel)

            valueLabel.setTapHandler {
                tween({ transition -> tintUnderlineFromSecondary(this, transition) }, 1F, 0F, 0.4F)
                showAccountPicker()
            }

            refreshOptions()
        }
    }

    fun refreshOptions() {
        val stem = this.stem ?: return
        // The state list is the first child whose type value is "2". If there is no such child, or
        // it has no named state, the method returns before touching the spinner, the label or the
        // delegate.
        val stateListStem = stem.getChildren().firstOrNull {
            it.stemData.getString(ComponentRegistry.typeKey) == "2"
        } ?: return

        val titles = mutableListOf<String>()
        val codes = mutableListOf<String>()
        for (child in stateListStem.getChildren()) {
            val instance = child.stemData.getString(ComponentRegistry.nameKey) ?: ""
            val code = child.stemData.getString(ComponentRegistry.codeKey) ?: ""
            // Entries with a missing or empty name are dropped together with their code, so titles
            // and codes stay index-aligned.
            if (instance.isNotEmpty()) {
                titles.add(instance)
                codes.add(code)
            }
        }

        if (titles.isEmpty()) return

        // The spinner is attached only once; later refreshes just swap its data.
        if (optionList.superview == null) {
            optionList.stem = stateListStem
            optionList.addDelegate(this)
            addChild(optionList)
        } else {
            optionList.stem = stateListStem
        }

        // The first state becomes the shown value and is reported to the delegate as the default
        // choice with an empty domain string; every later refresh reports it again.
        valueLabel.text = titles.firstOrNull() ?: ""
        delegate?.onStateSelected(
            titles.firstOrNull() ?: "",
            codes.firstOrNull() ?: "",
            ""
        )

        markLayoutPending()
        requestChildUpdate()
    }

    private fun showAccountPicker() {
        // Registers this picker as the active one on the shared OpenAccountView2 instance and
        // hides the keyboard before opening the spinner. If no instance exists, only the spinner
        // is opened.
        OpenAccountView2.instance?.activePicker = this
        OpenAccountView2.instance?.hideKeyboard()
        optionList.performSpinnerClick()
    }

    override fun onStemDetached() {}

    override fun onSelectionCleared() {
        tween({ transition -> tintUnderlineFromPrimary(this, transition) }, 1F, 0F, 0.4F)
    }

    override fun onItemSelected(item: String) {
        this.valueLabel.text = item

        // The chosen title is shown even when the stem is gone. The state is then looked up by
        // name, and the first match wins if names repeat. If nothing matches, the delegate
        // receives three empty strings.
        val stem = this.stem ?: return
        val states = stem.getChildren().find { st -> st.stemData.getString(ComponentRegistry.typeKey) == "2" }
        val selectedState = states?.getChildren()?.find {
            it.stemData.getString(ComponentRegistry.nameKey) == item
        }

        val name = selectedState?.stemData?.getString(ComponentRegistry.nameKey) ?: ""
        val code = selectedState?.stemData?.getString(ComponentRegistry.codeKey) ?: ""
        val domain = selectedState?.stemData?.getString(ComponentRegistry.domainKey) ?: ""

        delegate?.onStateSelected(name, code, domain)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // chevron pinned to right edge
        chevron.x = width - OpenAccountView2.baseFontSize * 2 - chevron.width
        chevron.y = height / 2f - chevron.height / 2f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The underline runs one unit above the bottom edge, from baseFontSize in from the left
        // (set in point1's initializer) to baseFontSize in from the right. The points are reused
        // across draws rather than allocated each time.
        point1.y = height - 1F
        point2.x = width - OpenAccountView2.baseFontSize
        point2.y = height - 1F

        graphics.drawStrokeLine(
            underlineColour,
            1F,
            point1,
            point2
        )
    }

    companion object {

        /**
         * Both helpers hand the same two presets to Color2.interpolate in opposite order. As a
         * result, the tap animation and the clear-selection animation blend between the same two
         * colours with the ends swapped.
         */
        private fun tintUnderlineFromPrimary(self: StatePickerView, transition: Float) {
            val primary = ThemePresets.PresetMoss2

            val secondary = ThemePresets.PresetWhite7

            self.underlineColour = Color2.interpolate(primary, secondary, transition)
        }

        private fun tintUnderlineFromSecondary(self: StatePickerView, transition: Float) {
            val primary = ThemePresets.PresetWhite7

            val secondary = ThemePresets.PresetMoss2

            self.underlineColour = Color2.interpolate(primary, secondary, transition)
        }
    }

    class ChevronView(context: Context) : ComponentView(context) {

        val point1 = Point2(0F, 0F)
        val point2 = Point2(0F, 0F)
        val point3 = Point2(0F, 0F)

        override fun onFirstAttach() {
            markTransparent()
            // The chevron is excluded from the stack layout; StatePickerView positions it by hand
            // in onChildrenUpdate.
            includeInLayout = false
            height = 9F
            width = 16F
        }

        // Draws a downward-pointing chevron across the view's bounds.
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // With the default 16 by 9 size, the strokes run from (0,0) to (8,9) to (16,0); point1
            // stays at the origin.
            point2.x = width / 2
            point2.y = height
            point3.x = width

            graphics.drawStrokeLine(
                ThemePresets.PresetWhite7,
                1.5f,
                point1,
                point2
            )

            graphics.drawStrokeLine(
                ThemePresets.PresetWhite7,
                1.5f,
                point2,
                point3
            )
        }
    }
}

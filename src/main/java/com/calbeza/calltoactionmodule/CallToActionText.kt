/*
 * Renders one centred line of text described by a stem. The style values are parsed once at
 * construction, and the text field is attached on first attach. Font, colour and the translation
 * subscription are set during child layout. The view then takes the text field's height after its
 * children update. Each received translation passes through formatTextContent, which substitutes
 * step-up verification placeholders only when the manager's current data is in CARD mode.
 */
package com.calbeza.calltoactionmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import app.theme.ThemePresets

// Text child view for CallToActionContainer; displays formatted text with placeholder substitution.
class CallToActionText(
    context: Context,
    stem: TopicStem
) : ComponentView(context) {

    /**
     * The stem is not kept, so this view never sees later stem changes.
     */
    private val textData: CallToActionTextData = parseTextData(stem)

    /**
     * Text view for rendering the formatted text string.
     */
    private val textView: AttributedTextField = AttributedTextField(context)

    override fun onFirstAttach() {
        setPercentWidth(ScreenMetrics.fullWidthPercent())
        addChild(textView)
    }

    override fun onLayoutChildren() {
        val textFont = if (textData.textBold) {
            FontCache.getBold(textData.fontSize)
        } else {
            FontCache.getSized(textData.fontSize)
        }
        textView.textFormat = TextStyle(
            font = textFont,
            color = textData.textColour,
            alignment = Gravity.center
        )
        // The stem's text is used as the translation key, not as the shown text.
        textView.subscribe(
            key = textData.text,
            moduleName = ModuleId.StepUpVerificationHeaderModule,
            transformBy = { value -> formatTextContent(this, value) }
        )
    }

    override fun onChildrenUpdate() {
        textView.autosizeToTextHeight = true
        textView.autosizeToTextWidth = true
        // The view takes the text field's height once autosizing is on, then caps the field's
        // width at its own width and centres it.
        setHeight(textView.height)
        textView.maxWidth = width
        ComponentView.alignment.centerHorizontally(this, textView)
    }

    companion object {

        /**
         * Placeholders are only substituted when the display mode is CARD.
         */
        private fun formatTextContent(text: CallToActionText, value: String): String {
            // If stuvData is null or the mode is not CARD, the value is returned unchanged.
            if (CallToActionManager.instance.stuvData?.displayType == CallToActionDisplayMode.CARD) {
                return text.replacePlaceholders(value)
            }
            return value
        }
    }

    /**
     * Replaces {DC}, {PE}, {TS}, {RS} and {SD} placeholders with step-up verification data.
     */
    private fun replacePlaceholders(text: String): String {
        // Keys are lowercased first, so "PASSPORT" and "passport" resolve to the same translation.
        fun localized(key: String) = ModuleTranslations.getOrCreate(ModuleId.StepUpVerificationHeaderModule).getTranslation(key.lowercase())
        // With no verification data the placeholders stay in the text.
        val data = CallToActionManager.instance.stuvData ?: return text
        // {RS} bullets each line of the refusal reason, so "a\nb" becomes "• a\n• b".
        return text
            .replace("{DC}", localized(data.documentType))
            .replace("{PE}", data.period)
            .replace("{TS}", localized(data.timeScale))
            .replace("{RS}", "• " + data.refusalReason.replace("\n", "\n• "))
            .replace("{SD}", data.formattedSuspensionDate)
    }

    /**
     * Parses the stem data into typed text fields.
     */
    private fun parseTextData(stem: TopicStem): CallToActionTextData {
        // StemData lookups with fallback values
        val text = stem.stemData.getString(ComponentRegistry.textKey) ?: ""
        // Only the exact string "1" gives bold text; a missing or any other value gives regular
        // weight.
        val isBold = stem.stemData.getString(ComponentRegistry.boldKey) == "1"
        val colour = stem.stemData.getString(ComponentRegistry.colourKey) ?: "ffffff"
        // The colour is a hex string with no prefix, so "ffffff" parses to 16777215; an
        // unparseable value falls back to the preset's hex.
        val textColourInt = colour.toIntOrNull(16) ?: ThemePresets.PresetBlack0Alt.hex
        // A missing or non-numeric size gives 13.
        val fontSize = stem.stemData.getString(ComponentRegistry.fontSizeKey)?.toFloatOrNull() ?: 13f
        return CallToActionTextData(
            text = text,
            textBold = isBold,
            textColour = Color2(textColourInt),
            fontSize = fontSize
        )
    }

    /**
     * Display state of CallToActionText.
     */
    data class CallToActionTextData(
        val text: String,
        val textBold: Boolean,
        val textColour: Color2,
        val fontSize: Float
    )
}

/*
 * Numeric field for a card verification code that refuses input longer than allowedCvvSize by
 * restoring the last accepted text and moving the caret to its end. It acts as its own text
 * delegate and switches its text style between the empty and filled states. It draws its own
 * bordered background, which is redrawn when the colour or width changes. Unlike the amount field,
 * it reports no changes to a listener.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import android.text.Editable
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.LocalizedEditText
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import payment.PaymentSettings

class CvvInputField(
    val repository: PaymentSettings,
    context: Context
) : LocalizedEditText(context), TextFieldDelegate {

    private var lastValidText: String? = null

    /**
     * Parses the repository's language value as an integer; when that value is null or not a
     * number, the limit falls back to 3.
     */
    val allowedCvvSize: Int
        get() = repository.language?.toIntOrNull() ?: 3

    var borderColor: Color2 = ThemePresets.PresetPaleGrey1
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    var borderWidth: Float = 1f
        set(value) {
            field = value
            markGraphicsInvalidated()
        }


    override fun onFirstAttach() {
        super.onFirstAttach()
        markTransparent()
        delegate = this
        keyboardType = KeyboardType.Number
        caretColor = ThemePresets.PresetSteel3
        unsubscribe(key = "cv2", moduleName = ModuleId.QuickDepositModule)
        percentWidth = 0.3f
        height = 44f
        paddingLeft = 10f
        paddingTop = 10f
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Example with a limit of 3: typing a fourth digit after 123 restores 123, and because
        // lastValidText starts null, an over-long first text restores null.
        if ((text?.length ?: 0) > allowedCvvSize) {
            text = lastValidText
            setSelection(text?.length ?: 0)
        } else {
            lastValidText = text

            if (!text.isNullOrEmpty()) {
                textFormat = QuickDepositView2.secondaryTextFormat
            } else {
                textFormat = QuickDepositView2.bodyTextFormat
                // Clearing the field also returns the border to its default colour, replacing any
                // colour set elsewhere.
                borderColor = ThemePresets.PresetPaleGrey1
            }

        }
    }


    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (text.isNullOrEmpty()) {
            textFormat = QuickDepositView2.bodyTextFormat
        }
        placeholderTextFormat = TextStyle(
            FontCache.getSized(16f),
            ThemePresets.PresetDeepNavy50,
            Gravity.natural)
        graphics.drawRoundedBorderedRect(
            rect,
            ThemePresets.PresetPaleSteel0,
            borderColor,
            this.borderWidth,
            2f,
        )
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

}

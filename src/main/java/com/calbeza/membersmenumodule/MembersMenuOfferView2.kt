package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

/**
 * Bold, centred text element bound to the "ipoffer" text. */
internal class MembersMenuOfferView2(context: Context) : SimpleView(context) {

    /** The offer amount that the label's "{0}" stands for (raw, as the server sends it). */
    var amount = ""
    override fun onFirstAttach() {
        // Width follows the text, and the height stays fixed at 16.
        autosizeToTextWidth = true
        height = 16f
        textFormat = TextStyle(
            color = ThemePresets.PresetCharcoal3,
            font = FontCache.DefaultBold(10f),
            alignment = Gravity.center,
            lineSpacing = 1.5f
        )
        super.onFirstAttach()
        // The label shows the "ipoffer" text from the members menu module.
        subscribe("ipoffer", ModuleId.MembersMenuModule) { it }
    }
}

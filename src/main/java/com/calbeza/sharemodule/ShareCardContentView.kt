/*
 * Builds the content of the share card: a coral panel with a logo in the centre and a bold white
 * label below it that shows fixtureData. On first attach, a UiState observer sets the size and
 * adds both children. Setting fixtureData pushes the text into the label and requests a layout
 * pass, and onChildrenUpdate then re-centres the logo and places the label under it.
 */
package com.calbeza.sharemodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState

class ShareCardContentView(context: Context) : LayoutView(context) {

    private val logo = BitmapImageView(context)
    private val label = AutosizeTextView(context)

    var fixtureData: String? = null
        set(value) {
            field = value
            refreshText()
        }

    private fun refreshText() {
        label.text = fixtureData
        label.visible = true
        label.alpha = 1f

        requestChildUpdate()
        markLayoutPending()
        requestLayout()
    }

    override fun onFirstAttach() {
        UiState.registerObserver(this) { size ->
            alpha = 0f
            width = size.width
            // The panel keeps a 3:2 ratio, so a reported width of 600 gives a height of 400.
            height = width / 1.5f
            setBackgroundColor(ThemePresets.PresetCoral2.argb)

            logo.name = "sharemodule/bet365_logo.png"
            val logoWidth = width * 0.3f
            // Height follows the logo image's aspect ratio
            logo.resize(logoWidth / 2.409091f, logoWidth)
            addChild(logo)

            label.textFormat = TextStyle(FontCache.DefaultBold(24f), ThemePresets.PresetWhite, Gravity.left)
            label.height = 40f
            label.autosizeToTextWidth = true
            label.y = height - 50f
            label.alpha = 1f
            label.visible = true
            addChild(label)

            refreshText()
            // Runs after layout, once the autosized label width is known: a panel 600 wide with a
            // 200-wide label puts the label at x = 200.
            postLayout = {
                label.x = (width - label.width) / 2
            }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        alignment.centerVertically(this, logo)
        alignment.centerHorizontally(this, logo)

        alignment.placeBelow(logo, label)
    }
}

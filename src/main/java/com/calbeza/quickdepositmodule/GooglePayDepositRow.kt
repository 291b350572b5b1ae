/*
 * Draws a Google Pay deposit row in one of two modes: a Google logo beside a label on a charcoal
 * background, or a caption message with a slate border on a pewter background. showDepositValue
 * picks the mode and sets increaseNetDepositActive. onChildrenUpdate reads that flag later to
 * place the label and logo and set the background color. resetState returns the row to logo mode,
 * so each showDepositValue call starts from that state.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.util.ModuleId

class GooglePayDepositRow(context: Context, delegate: QuickDepositListener) : QuickDepositView3(context, delegate)
{
    private val indicatorImage = BitmapImageView(context).apply {
        name = "depositinfo/Google_G_Logo.png"
        resize(20f, 20f)
    }

    /**
     * Clears inProgress and any earlier caption mode first, so a null text always leaves the row
     * in logo mode.
     */
    override fun showDepositValue(increaseNetDepositText: String?)
    {
        resetState()
        inProgress = false

        // A non-null text switches to caption mode: the logo is hidden and the layout pass is
        // requested right away.
        if(increaseNetDepositText != null)
        {
            increaseNetDepositActive = true
            label.textFormat = QuickDepositView2.captionTextFormat
            label.text = increaseNetDepositText
            indicatorImage.setVisible(false)
            border.setColor(ThemePresets.PresetSlate3)
            requestChildUpdate()
        }
        else
        {
            increaseNetDepositActive = false
        }
    }

    override fun onLayoutChildren()
    {
        // While depositValue is set, the "pay" text is shown followed by a space and the value,
        // and the border is hidden. Otherwise the subscription is dropped.
        if (depositValue.isNotEmpty()) {
            label.subscribe("pay", ModuleId.QuickDepositModule) { it ->
                "$it $depositValue"
            }
            border.setVisible(false)
        } else {
            label.unsubscribe("pay", ModuleId.QuickDepositModule)
        }
    }

    override fun onFirstAttach()
    {
        super.onFirstAttach()
        addChild(indicatorImage)
        label.textFormat = QuickDepositView2.labelTextFormat
        border.setColor(ThemePresets.PresetWhite)
    }

    override fun resetState()
    {
        super.resetState()
        label.textFormat = QuickDepositView2.labelTextFormat
        indicatorImage.setVisible(true)
        border.setColor(ThemePresets.PresetWhite)
    }

    override fun onChildrenUpdate()
    {
        super.onChildrenUpdate()
        if (increaseNetDepositActive)
        {
            label.x = 0f
            background.currentColor = ThemePresets.PresetPewter1
            background.targetColor = ThemePresets.PresetPewter1
            background.markGraphicsInvalidated()
        }
        else
        {
            // Shifts the label right by the logo width less 5.
            label.x = indicatorImage.width - 5f
            ComponentView.alignment.centerVertically(this, indicatorImage)
            // Places the logo just left of the centred text. For example, width 300, text width
            // 100 and logo width 20 give (300 - 100) / 2 - 20 + 5 = 85.
            indicatorImage.x = (width - label.getTextStyle().width) / 2f - indicatorImage.width + 5f
            background.currentColor = ThemePresets.PresetCharcoal2
            background.targetColor = ThemePresets.PresetCharcoal2
            background.markGraphicsInvalidated()
        }
    }

    /**
     * Empty, so the background colour stays whatever onChildrenUpdate set.
     */
    override fun updateBackgroundColor() {}
}

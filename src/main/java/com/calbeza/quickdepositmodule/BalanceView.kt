/*
 * Shows the account balance as a label above a formatted amount and animates the amount whenever
 * the balance changes after the first display. onFirstAttach sets the layout and formats,
 * registers with the shared balance model, and pushes the current balance through onBalanceChanged
 * if one is already known. onBalanceChanged compares against lastValue and firstUpdate to decide
 * whether to animate. The tween callbacks write colour and scale straight onto amountText.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

internal class BalanceView(context: Context) : LayoutView(context), BalanceListener {
    /**
     * Stays true until an update with a different value has been shown, so the first displayed
     * value never animates.
     */
    private var firstUpdate = true
    private val balanceLabel  = SimpleView(context)
    private val amountText    = AutosizeTextView(context)

    /**
     * The last balance string shown; null until a differing value arrives.
     */
    private var lastValue:  String? = null

    override fun onFirstAttach() {
        layout  = verticalStack(1f)
        percentWidth = 1f
        amountText.   textFormat = QuickDepositPanel.large
        balanceLabel. textFormat = QuickDepositPanel.`default`
        amountText.   autosizeToTextWidth  = true
        balanceLabel. autosizeToTextWidth  = true
        balanceLabel. autosizeToTextHeight = true

        balanceLabel.unsubscribe(
            "balance",
            ModuleId.QuickDepositModule,
        )

        GlobalState.lazyHandlerTwo.balanceModel.addListener(this)
        addChild(balanceLabel)
        addChild(amountText)

        // Only pushes the balance now if the model already has one; otherwise the first listener
        // callback fills the text.
        GlobalState.lazyHandlerTwo.balanceModel.takeIf { it.balance != null }?.let(::onBalanceChanged)
    }

    // ── BalanceListener ───────────────────────────────────────────────────────

    override fun onBalanceChanged(model: BalanceModel) {
        // Same value as last time: the text is refreshed but no animation runs and firstUpdate is
        // left untouched. A null balance while lastValue is still null also lands here.
        if (lastValue == model.balance) {
            amountText.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(model.balance ?: ""))
            return
        }

        // Runs the colour tween (1 to 0, then 0 to 1) and the scale tween (1 to 1.1, then back)
        // together, the scale one starting after its delay.
        if (!firstUpdate && model.balance != lastValue) {
            // Briefly shift the amount's colour and pulse its scale, then restore both
            createTween(
                { applyBoldTextFormat(it) },
                { 1f },
                { 0f },
                0.2f,
                { _: Float -> 1f },
            )
                .then {
                    createTween(
                        { applyBoldFormat(it) },
                        { 0f },
                        { 1f },
                        0.2f,
                    )
                }
            createTween(
                { applyScaleUpdate(it) },
                { 1f },
                { 1.1f },
                0.2f,
                delay = 1f,
            )
                .then {
                    createTween(
                        { applyScaleUpdate(it) },
                        { 1.1f },
                        { 1f },
                        0.2f,
                    )
                }
        }

        // A null balance is formatted as an empty string rather than skipped.
        amountText.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(model.balance ?: ""))
        lastValue   = model.balance
        firstUpdate = false
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Fixes the amount's height to one line of its label, converted from pixels by dividing by
        // density, after the base class has updated the children.
        amountText.setHeight(ComponentView.divideByDensity(amountText.label.lineHeight.toFloat()))
    }

    /**
     * Scales both axes by the same factor, so 1.1 enlarges the amount by ten percent.
     */
    private fun applyScaleUpdate(s: Float) {
        amountText.scaleX = s
        amountText.scaleY = s
    }

    /**
     * alpha picks the colour between the two presets; the font, size and alignment stay the same
     * at every step.
     */
    private fun applyBoldTextFormat(alpha: Float) {
        amountText.textFormat = TextStyle(
            font = FontCache.DefaultBold(22f),
            color = Color2.Companion.interpolate(ThemePresets.PresetWhite25, ThemePresets.PresetMoss2, alpha),
            alignment = Gravity.natural,
        )
    }

    /**
     * Builds the same style as applyBoldTextFormat, for the tween that runs second.
     */
    private fun applyBoldFormat(alpha: Float) {
        amountText.textFormat = TextStyle(
            font = FontCache.DefaultBold(22f),
            color = Color2.Companion.interpolate(ThemePresets.PresetWhite25, ThemePresets.PresetMoss2, alpha),
            alignment = Gravity.natural,
        )
    }
}

/*
 * Decimal amount entry field that rejects edits longer than ten characters or with more than two
 * decimal digits. A rejected edit restores the last accepted text, and each accepted text is
 * forwarded to the AmountChangeListener. On first attach the field sets up its look and adds a
 * label docked to its right. It also prefills itself from a cached or stored BalancePreferences
 * when that balance is positive. Layout rebuilds the label from a subscribed minimum string plus
 * the formatted amount, and drawing paints a bordered background that is redrawn whenever its
 * colour or width setter runs.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import android.text.Editable
import app.theme.ThemePresets
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

internal class AmountInputField(
    context: Context,
    private val depositDelegate: AmountChangeListener
) : TextFieldView(context), TextFieldDelegate {

    /**
     * Plain string passed to the currency formatter on every layout pass to build the label, so a
     * new value appears at the next layout.
     */
    var amount: String = "1.00"

    private val amountField = SimpleView(context)
    /**
     * Starts null and holds what a rejected edit restores.
     */
    private var lastValidText: String? = null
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
        paddingLeft = 10f
        paddingTop = 10f
        percentWidth = 0.7f
        height = 44f
        amountField.autosizeToTextHeight = true
        keyboardType = KeyboardType.NumberDecimal
        caretColor = ThemePresets.PresetSteel3
        amountField.textFormat = QuickDepositView2.smallTextFormat
        // The placeholder is zero written with the user's decimal separator and formatted with the
        // currency sign.
        placeholder = CurrencyFormatter.formatWithSign(
            CurrencyFormatter.normalizeDecimal(
                GlobalState.user.decimalSeparator(),
                "0.00"
            )
        )
        amountField.autosizeToTextWidth = true
        addChild(amountField)
        super.onFirstAttach()
        markTransparent()

        // Cached instance first, then stored JSON, then a fresh default instance.
        val preferencesKey = BalancePreferences::class.simpleName
        // Without a class name there is no key, so a default instance is built and nothing is
        // cached.
        val loaded: Serializable2 = if (preferencesKey == null) {
            BalancePreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[preferencesKey]
            if (cached != null) {
                cached as BalancePreferences
            } else {
                // Reached only on a cache miss; a parse failure falls back to a default, and
                // whatever is built is cached below so later attaches skip the JSON.
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                val created: Serializable2 = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType<BalancePreferences>(json, object : TypeToken<BalancePreferences>() {}.type) as Serializable2
                    } catch (e: Exception) {
                        BalancePreferences::class.constructors.first().call()
                    }
                } else {
                    BalancePreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = created
                created
            }
        }
        val balance = loaded as BalancePreferences
        // Only a positive balance prefills the field; zero or a negative balance leaves the
        // placeholder showing.
        if (balance.balance > 0) {
            text = balance.balance.toString()
        }

        delegate = this
    }

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        // A null separator falls back to a dot when amount is normalized.
        val decimalSeparator: Char? = GlobalState.user.decimalSeparator()
        val formattedAmount = CurrencyFormatter.formatWithSign(
            CurrencyFormatter.normalizeDecimal(decimalSeparator ?: '.', amount)
        )

        // The label text is the subscribed minimum string, a space, then the formatted amount.
        amountField.subscribe(
            "minimum",
            ModuleId.QuickDepositModule
        ) { "$it $formattedAmount" }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Validated before docking and centring, which place the label by its current autosized
        // size.
        amountField.validate()
        ComponentView.alignment.dockRight(
            this,
            amountField,
            10f
        )
        ComponentView.alignment.centerVertically(
            this,
            amountField
        )
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val hasExcessiveLength = (text?.length ?: 0) > 10
        // More than two digits after the decimal separator.
        val hasInvalidDecimalSeparator = text?.hasCharFromEnd('.', 3) == true ||
                text?.hasCharFromEnd(',', 3) == true

        if (hasExcessiveLength || hasInvalidDecimalSeparator) {
            text = lastValidText
            setSelection(text?.length ?: 0)
        } else {
            lastValidText = text
            textFormat = if (!text.isNullOrEmpty()) {
                QuickDepositView2.secondaryTextFormat
            } else {
                QuickDepositView2.bodyTextFormat
            }
            // Only accepted edits reach the listener, passed as the raw new sequence rather than
            // the field's text property.
            depositDelegate.onAmountChanged(s.toString())
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (text.isNullOrEmpty()) {
            textFormat = QuickDepositView2.bodyTextFormat
        }
        placeholderTextFormat = TextStyle(
            FontCache.getSized(16f),
            ThemePresets.PresetDeepNavy50,
            Gravity.natural
        )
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

/**
 * True when the character fromEnd places before the last one equals char; with fromEnd 3 on 1.234
 * it checks index 1. A string of length fromEnd or less never matches.
 */
private fun String.hasCharFromEnd(char: Char, fromEnd: Int): Boolean =
    this.length > fromEnd && this[this.length - 1 - fromEnd] == char

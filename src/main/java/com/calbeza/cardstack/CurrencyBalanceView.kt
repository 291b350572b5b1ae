/*
 * Shows a two-line card: a title read from the TopicStem's data and the user's balance read from
 * GlobalState. Children are built once in onFirstAttach, so the stem must be set before the first
 * attach; without a stem the view stays empty. The stack's callback calls onInvalidated on this
 * view.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.CurrencyFormatter
import logging.EntryType
import logging.LogLevel

/**
 * Displays a title and the user's current balance.
 */
class CurrencyBalanceView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    /**
     * A balance is formatted only when both the amount and the currency code are present; an empty
     * currency string counts as missing.
     */
    private fun getUserCurrentBal(): String {
        val balance = GlobalState.user.balanceModel.balance
        if (balance != null && !GlobalState.user.balanceModel.currency.isNullOrEmpty()) {
            return CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(balance))
        }
        // Fall back to the formatter's own value when no usable balance is available
        CurrencyFormatter.getEmptyPlaceholder()?.let { return it }
        // This runs only when there is no usable balance and the formatter gives no placeholder,
        // so the balance line shows blank.
        GlobalState.getLogger().log("Currency Symbol does not exist", LogLevel.INFO, entryType = EntryType.GENERAL_ENTRY)
        return ""
    }

    override fun onFirstAttach() {
        val store = stem ?: return
        layout = verticalStack(0f, 0f, 5f, 20f).withAfterCallback { notifySuperview(this) }
        percentWidth = ScreenMetrics.getPercentWidth()

        // A stem without a title entry gives an empty title line; the field is still added.
        val title = store.stemData.getString(ComponentRegistry.getTitleKey()) ?: ""
        val currency = getUserCurrentBal()

        addChild(AttributedTextField(context).apply {
            percentWidth = ScreenMetrics.getPercentWidth()
            autosizeToTextHeight = true
            textFormat = TextStyles.regularStyle
            text = title
        })

        addChild(AutosizeTextView(context).apply {
            percentWidth = ScreenMetrics.getPercentWidth()
            autosizeToTextHeight = true
            textFormat = TextStyles.boldStyle
            text = currency
        })
    }

    override fun onStemDetached() {}

    companion object {
        private fun notifySuperview(view: CurrencyBalanceView) {
            view.onInvalidated()
        }
    }
}

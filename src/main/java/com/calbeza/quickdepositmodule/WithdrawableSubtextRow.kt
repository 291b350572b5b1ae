/*
 * Message row keyed "withdrawable". On every balance change, its subtext shows the withdrawable
 * amount as signed currency.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.CurrencyFormatter

internal class WithdrawableSubtextRow(context: Context) : QuickDepositMessageView(context)
{
    override val mlKey: String = "withdrawable"

    override fun onBalanceChanged(model: BalanceModel)
    {
        // A null withdrawable value is passed to the formatter as an empty string.
        subtext.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(model.withdrawable ?: ""))
    }
}

/*
 * Message view that shows a win/loss balance as a signed currency value. It takes balance updates
 * through BalanceListener and ignores refresh notices.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.util.CurrencyFormatter

class WinLossBalanceView(context: Context): QuickDepositMessageView(context), BalanceListener {

    override val mlKey: String = "winloss"

    override fun setBalance(balance: String) {
        // The balance string is first formatted as currency, and a sign is then added to that
        // formatted text.
        subtext.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(balance))
    }

    override fun onBalanceRefreshed() {

    }
}

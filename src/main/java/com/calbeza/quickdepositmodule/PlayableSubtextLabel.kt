/*
 * Label whose subtext shows the formatted playable balance, refreshed on each balance change; a
 * null playable balance is formatted from an empty string.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.CurrencyFormatter

internal class PlayableSubtextLabel(context: Context) : QuickDepositMessageView(context) {

    override val mlKey: String = "playable"

    override fun onBalanceChanged(model: BalanceModel) {
        subtext.text = (
            CurrencyFormatter.formatWithSign(
                CurrencyFormatter.formatCurrency(model.playableBalance ?: "")
            )
        )
    }

}

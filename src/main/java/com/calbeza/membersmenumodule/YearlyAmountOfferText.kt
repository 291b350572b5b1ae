/*
 * Ordered offer text that, on read, replaces the "[TotalPerYearAmount]" placeholder with the
 * stem's totalPerYearAmount formatted by CurrencyFormatter.formatWithSign. Assignment picks the
 * "~"-separated part by offerTextOrder, the same way the parent does.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.util.CurrencyFormatter

class YearlyAmountOfferText : OrderedOfferText {
    constructor(context: Context) : super(context)

    override var offersText: String?
        get() {
            // The placeholder is matched case-sensitively. When the amount is missing, an empty
            // string is passed to formatWithSign.
            return super.offersText?.replace(
                "[TotalPerYearAmount]",
                CurrencyFormatter.formatWithSign(stem?.stemData?.get(ComponentRegistry.totalPerYearAmount) ?: ""),
                ignoreCase = false
            )
        }

        set(value) {
            val intOrder = offerTextOrder ?: return
            val order = intOrder

            stem?.stemData
                ?.get(textAttribute)
                ?.split("~")
                ?.toMutableList()
                ?.let {
                    // An order beyond the last part leaves the stored text unchanged.
                    if (it.size > order) {
                        super.offersText = it[order]
                    }
                }
        }
}

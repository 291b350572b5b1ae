/*
 * Text item whose text is one part of a "~"-separated stem attribute, picked by offerTextOrder.
 * Each assignment to offersText re-reads that attribute from the stem and stores the chosen part
 * through the parent property.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry

open class OrderedOfferText : OffersTextItem, OfferTextOrderHolder {

    override var offerTextOrder: Int? = null

    override var textAttribute: ComponentRegistry = ComponentRegistry.offerText

    override var offersText: String?
        get() = super.offersText
        set(value) {
            // With no order set, the assignment returns early and the text stays as it was.
            val intOrder = offerTextOrder ?: return
            val order = intOrder

            // The attribute holds "~"-separated parts; offerTextOrder selects one of them.
            stem?.stemData
                ?.get(textAttribute)
                ?.split("~")
                ?.toMutableList()
                ?.let {
                    // An order past the last part keeps the old text; for "a~b~c", order 2 gives
                    // "c" and order 3 changes nothing.
                    if (it.size > order) {
                        super.offersText = it[order]
                    }
                }
        }

    constructor(context: Context) : super(context)
}

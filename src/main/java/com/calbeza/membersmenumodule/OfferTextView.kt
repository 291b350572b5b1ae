/*
 * Shows one part of the stem's offers string, picked by offerTextOrder after splitting on "~".
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry

class OfferTextView(context: Context) : OffersTextItem2(context),
    OfferTextOrderHolder{

    override var offerTextOrder: Int? = null
    override var textAttribute: ComponentRegistry = ComponentRegistry.offers

    // The offers are read from the stem, the value passed in is ignored.
    override var offersText: String?
        get() = super.offersText
        set(updatedOffers) {
            // With no stem or no offers value, the setter returns and the current text stays as it
            // is.
            val text = stem?.stemData?.getString(textAttribute)?.split("~")?.toMutableList() ?: return
            offerTextOrder?.also {
                // For "a~b~c", order 1 shows "b", while order 3 or a null order leaves the text
                // unchanged.
                if (text.size > it) {
                    super.offersText = text[it]
                } else return
            } ?: return
        }
}

/*
 * Shows one title taken from the stem's offers string, picked by offerTextOrder after splitting on
 * "~".
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry

internal class OfferTitleView(context: Context) : OffersTextView(context),
    OfferTextOrderHolder{

    override var offerTextOrder: Int? = null
    override var titleAttribute: ComponentRegistry = ComponentRegistry.offers

    // The offers are read from the stem, the value passed in is ignored.
    override var offersText: String?
        get() = super.offersText
        set(updatedOffers) {
            // With no stem or no offers value, the setter returns and the current title stays as
            // it is.
            val text = stem?.stemData?.getString(titleAttribute)?.split("~")?.toMutableList() ?: return
            offerTextOrder?.also {
                // For "a~b~c", order 0 shows "a", while order 3 or a null order leaves the title
                // unchanged.
                if(text.size > it) {
                    super.offersText = text[it]
                }else return
            } ?: return
        }
}

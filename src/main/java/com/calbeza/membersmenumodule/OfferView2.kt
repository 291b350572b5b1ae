package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.verticalStack

/**
 * Offer card of style "11": the card's rows (title, sub-heading, description, terms) for its
 * offer stem, redrawn for the offer's status when the status changes.
 */
class OfferView2(context: Context) : AbstractOfferCard(context) {
    override var delegate: OfferDelegate? = null
    override var title: OffersTextView = OffersTextView(context)
    override var titleContainer: LayoutView = LayoutView(context)
    override var subHeading: OffersTextItem = OffersTextItem(context)
    override var termsText: OffersTextItem = OffersTextItem(context)
    override var offerDesc: OffersTextItem = OffersTextItem(context)
    override var stem: TopicStem? = null

    private var built = false

    override fun onFirstAttach() {
        layout = verticalStack(15f, 10f, 10f, 10f)
    }

    override fun onLayoutChildren() {
        if (built || stem == null) return
        built = true
        buildLayout()
    }

    override fun onStemUpdated(stem: TopicStem, update: AttributeBlock) {
        if (update.getString(ComponentRegistry.offerStatus()) != null) {
            statusChanged = true
            showKeyboardAction()
        }
    }
}

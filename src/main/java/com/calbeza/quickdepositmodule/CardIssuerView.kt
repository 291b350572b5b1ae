package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId

/**
 * CardIssuerView is the card issuer logo plus the text explaining that the card issuer may redirect.
 */
internal class CardIssuerView(context: Context) : LayoutView(context)
{
    var cardType: String = ""
        set(cardType)
        {
            if(field == cardType) { return }
            field = cardType
            pendingLoad = true
            markLayoutPending()
        }

    private var pendingLoad = false

    private val cardImage: BitmapImageView = BitmapImageView(context)
    private val redirectText: AttributedTextField = AttributedTextField(context)

    /** Sets up the layout and the child views. */
    override fun onFirstAttach()
    {
        percentWidth = ScreenMetrics.getPercentWidth()
        layout = horizontalFill()
        if (cardType.isNotEmpty()) { loadCardImage(cardType) }

        with (redirectText) {
            unsubscribe("youmayberedirectedtocardissuerwebsitetoauthenticate", ModuleId.QuickDepositModule)
            textFormat = QuickDepositView2.smallTextFormat
            percentWidth = ScreenMetrics.getPercentWidth()
            autosizeToTextHeight = true
            paddingLeft = 10.0f
        }

        addChild(cardImage)
        addChild(redirectText)
    }

    /** Loads the card image once a new card type has been set. */
    override fun onLayoutChildren()
    {
        if (pendingLoad && cardType.isNotEmpty())
        {
            val cardType = cardType
            pendingLoad = false
            loadCardImage(cardType)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Size the text element and place the image in the view
        with(cardImage) {
            // Calculate scaled size of image
            height = naturalHeight / ComponentView.scale2
            width = naturalWidth / ComponentView.scale2

            // Size height to allow for card image
            this@CardIssuerView.height = this.height

            // Make redirect text fill remaining space
            redirectText.width = this@CardIssuerView.width - this.width
            redirectText.height = this.height

            // Align the card image and the redirect text
            ComponentView.alignment.dockRight(this@CardIssuerView, redirectText, 0f)
        }
    }

    /**
     * loadCardImage loads and sets a card issuer image depending on the card type passed in
     */
    private fun loadCardImage(cardType: String)
    {
        if(cardType == "NONE") { return }

        // We are using the standard sportsbook '3x' asset path convention
        val asset = "${cardType.lowercase()}@3x.png"

        val url = "${GlobalState.getBaseUrl()}/sportsbook-static/app/quickdeposit/$asset"

        val loader = HttpLoader()
        loader.executeRequest(url, HttpLoader.RequestOptions())
        loader.bytesCallback = { data ->
            cardImage.data = data
            requestChildUpdate()
            cardImage.markGraphicsInvalidated()
        }
    }
}

package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class OfferView(context: Context) :
    AbstractOfferCard(context), RefreshableMenuItem, MembersMenuContainer {

    override var stem: TopicStem? = null
        set(value) {
            // Reassigning the same stem is a no-op, so the delegate is not removed and re-added.
            if (field == value) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }
    override var delegate: OfferDelegate? = null
    override var title = OffersTextView(context)
    override var titleContainer = LayoutView(context)
    override var titleContainerWidth = 0f
    override var statusChanged = false
    override var offerDesc = OffersTextItem(context)

    private var footerContainer = LayoutView(context)
    override var subHeading = OffersTextItem(context)
    override var termsText = OffersTextItem(context)
    private val offerContainer = LayoutView(context)

    // End points of the divider line drawn along the bottom edge
    private val dividerPoints = arrayOf(
        Point2(0f, height),
        Point2(width, height)
    )

    companion object {
        val titleFormat =
            TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetZinc0, Gravity.left, LineBreakMode.byWordWrapping, 1.4285715f)

        val offerFormat =
            TextStyle(FontCache.Default(12f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)

        val termsFormat =
            TextStyle(FontCache.Default(10f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping, 4f)

        val timeFormat =
            TextStyle(FontCache.Default(10f), ThemePresets.PresetBlack1Fourth, Gravity.left)
    }

    private fun openOfferPopup(stem: TopicStem) {
        val offerTermsPopupView = OfferTermsPopup(context)
        offerTermsPopupView.offerId = stem.stemData.getString(ComponentRegistry.OfferIdAttribute)
        PopupManager.addPopup(offerTermsPopupView)
    }

    override fun refresh() {
        OnReset1()
    }

    override fun OnReset1() {
        delegate?.onAccept()
    }

    override fun onLayoutChildren() {
        updateFrame()
    }

    /**
     * The whole card is built once, on first attach, and only if a stem is already set. With no
     * stem nothing is built, and this does not run again. Children stack in the order title, offer
     * text, footer.
     */
    override fun onFirstAttach() {
        val stem = stem ?: return

        layout = verticalStack(15f, 10f, 10f, 10f)
        titleContainerWidth = titleContainer.width
        statusChanged = true
        requestChildUpdate()
        markTransparent()

        titleContainer.percentWidth = 1f
        titleContainer.layout = verticalStack(bottomMargin = 15f)
        addChild(titleContainer!!)

        title.textFormat = titleFormat
        title.autosizeToTextHeight = true
        title.percentWidth = 1f
        title.stem = stem
        titleContainer?.addChild(title!!)

        offerContainer.percentWidth = 1f
        offerContainer.layout = verticalStack(bottomMargin = 20f)
        addChild(offerContainer!!)

        offerDesc.textFormat = offerFormat
        offerDesc.autosizeToTextHeight = true
        offerDesc.percentWidth = 1f
        offerDesc.stem = stem
        offerDesc.textAttribute = ComponentRegistry.OfferAttribute
        offerContainer.addChild(offerDesc!!)

        footerContainer.layout = verticalStack(topMargin = 1f, bottomMargin = 14f)
        footerContainer.percentWidth = 1f
        // Tapping anywhere in the footer, terms or time text, opens the terms popup for this
        // stem's offer ID.
        footerContainer.tapHandler = { openOfferPopup(stem) }
        addChild(footerContainer)

        termsText.percentWidth = 1f
        termsText.autosizeToTextHeight = true
        termsText.stem = stem
        termsText.textAttribute = ComponentRegistry.TermsAttribute
        termsText.textFormat = termsFormat
        footerContainer.addChild(termsText)

        val timeText = SimpleView(context)
        timeText.percentWidth = 1f
        timeText.autosizeToTextHeight = true
        timeText.subscribe("tandctime", ModuleId.MembersMenuModule) { it }
        timeText.paddingTop = 5f
        timeText.textFormat = timeFormat
        footerContainer.addChild(timeText!!)
    }

    /**
     * Every update re-lays out the card. Updates that carry a status also flag a status change.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.getString(ComponentRegistry.StatusAttribute) != null) {
            statusChanged = true
        }
        requestChildUpdate()
    }

    override fun updateFrame() {
        // Recomputed before the superclass call, so the divider follows the current width and
        // height.
        dividerPoints[0] = Point2(0f, height)
        dividerPoints[1] = Point2(width, height)
        super.updateFrame()
    }

    /**
     * Draws a one-unit line along the bottom edge as a separator.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(
            ThemePresets.PresetCharcoal0,
            1f,
            dividerPoints[0],
            dividerPoints[1]
        )
    }

    override fun refreshItem() {
    }

    override fun notifyAutofillValueChanged() {
        offerContainer.requestChildUpdate()
        onInvalidated()
    }
}

/*
 * Builds and maintains one offer card in the members menu from the attribute data of a TopicStem.
 * Assigning a stem registers the card as that stem's delegate, and onFirstAttach then builds the
 * view tree: title, description, a footer with badge and amounts, and a tappable terms block. Stem
 * updates only set pending flags and request a child update. onLayoutChildren consumes those flags
 * to refresh the offer text or to add or remove the select button. State callbacks such as
 * onActive, onPaused, onExpired and notifyAutofillValueChanged swap the button skin or rearrange
 * the card, and user intent goes back through the OfferDelegate.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId

/**
 * The stem it is given is both the data source for the children built in onFirstAttach and the
 * sender of onStemUpdated.
 */
class OfferItemView(context: Context) : AbstractOfferCard(context), SelectButtonState, RefreshableMenuItem, MembersMenuContainer {

    override var delegate: OfferDelegate? = null

    /**
     * Reassigning the same stem does nothing. Otherwise the card leaves the old stem's delegates
     * before joining the new one, so through this setter it listens to only one stem at a time.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value) {
                return
            }
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override var title: OffersTextView = OffersTextView(context)
    override var titleContainer: LayoutView = LayoutView(context)
    private val detailsContainer = LayoutView(context)
    /**
     * stakesText is bound to the stem in onFirstAttach and stemDetails in
     * notifyAutofillValueChanged; onExpired unbinds both.
     */
    private var stakesText = OffersTextItem2(context)

    private val footerContainer = LayoutView(context)
    private val bodyContainer = LayoutView(context)
    private var stemDetails = CashOutItem(context)

    override var offerDesc: OffersTextItem = OffersTextItem(context)
    override var subHeading: OffersTextItem = OffersTextItem(context)
    override var termsText: OffersTextItem = OffersTextItem(context)
    private val offerContainer = LayoutView(context)
    private val offerText = AutosizeTextView(context)
    private val offerBadge = ValueProgressView(context)
    private val offerLabel = OffersTextItem(context)

    private val subHeadingContainer = LayoutView(context)
    private var termsContainer = LayoutView(context)
    /**
     * onStemUpdated sets this when new offer text arrives, and onLayoutChildren clears it, so the
     * badge snap and text reformat run once per layout pass rather than once per update.
     */
    private var headerUpdatePending = false
    /**
     * renderSelectButton says whether the card wants a select button at all;
     * selectButtonStatusChange tells the next onLayoutChildren to decide again whether to show or
     * hide it.
     */
    override var renderSelectButton: Boolean = false
    override var selectButtonStatusChange: Boolean = false
    /**
     * Null while no button is shown; createSelectButton checks this so it never adds a second
     * button.
     */
    private var selectButton: StatusIconView? = null

    /**
     * Adds the select button as the card's first child, but only when a stem with a status exists
     * and no button is present yet. An Active status gets the default skin and any other status
     * the selected one, the same pairing used by onActive and onPaused. Tapping the button or the
     * whole title area calls activateIfPaused.
     */
    fun createSelectButton() {

        val stem = stem ?: return

        val status = stem.stemData.getString(ComponentRegistry.statusKey())
        val selectedStatus = ActivityState.lookup(status ?: "4")

        if (selectButton != null || status == null) return

        selectButton = StatusIconView(context)
        selectButton?.let {
            // As tall as its art (the 18 high circle at y 9): the card, still being built, has no height yet
            it.height = 36f
            if (selectedStatus == ActivityState.Active) {
                it.useDefaultSkin()
            } else {
                it.useSelectedSkin()
            }
            it.tapHandler = { activateIfPaused() }
            titleContainer.tapHandler = { activateIfPaused() } // if you tap anyway on the card, you want to select it
            insertChild(it, 0)
        }


    }

    // Activates the offer when it is currently paused.
    private fun activateIfPaused() {
        val stem = stem ?: return
        val offerId = stem.stemData.getString(ComponentRegistry.offerIdKey())
        val status = stem.stemData.getString(ComponentRegistry.statusKey())
        // Taps on an offer that is not Paused do nothing; the offer id and a status must both be
        // present before the offer is activated and the delegate is told of the selection.
        if (offerId != null && status != null && ActivityState.lookup(status) == ActivityState.Paused) {
            OfferActivation.activate(offerId)
            delegate?.onOfferSelected(this)
        }
    }

    /**
     * Runs work deferred by flags. A pending select-button change is settled against the current
     * status, and a pending offer-text change snaps the badge progress and reformats the text.
     * Each flag is cleared before its work, so one request causes one pass.
     */
    override fun onLayoutChildren() {
        showKeyboardAction()

        stem?.let { stem ->
            val status = stem.stemData.getString(ComponentRegistry.statusKey())
            val selectedStatus = ActivityState.lookup(status ?: "4")

            if (selectButtonStatusChange) {
                selectButtonStatusChange = false

                // The button is removed when it is not wanted or the offer is Expired or Complete.
                // Any other status, including a missing one, goes to createSelectButton, which
                // itself returns when there is no status.
                if (!renderSelectButton || selectedStatus == ActivityState.Expired || selectedStatus == ActivityState.Complete) {
                    hideSelectButton()
                } else {
                    createSelectButton()

                }

                // Update the layout as we will have been added/removed from a layout
                requestChildUpdate()

            }
        }

        if (headerUpdatePending) {
            headerUpdatePending = false
            offerBadge.snapProgress()
            updateOfferText()
        }

    }

    /**
     * Builds the child tree only when a stem is already set; without one it returns before even
     * setting the layout. Children are added in display order: title, description, footer, then
     * terms. If a select button is wanted, it is inserted ahead of them at index 0.
     */
    override fun onFirstAttach() {

        val stem = stem ?: return

        layout = verticalStack(15f, 10f, 10f, 10f)

        selectButton?.height = height
        titleContainerWidth = titleContainer.width
        statusChanged = true
        requestChildUpdate()
        markTransparent()

        // Create the select button if toggled
        if (renderSelectButton) {
            createSelectButton()
        }


        // Title
        titleContainer.run {
            percentWidth = 1f
            layout = verticalStack(bottomMargin = 15f)
            this@OfferItemView.addChild(this)
        }

        title.run {
            textFormat = titleFormat
            autosizeToTextHeight = true
            percentWidth = 1f
            this.stem = stem
            titleContainer.addChild(this)
        }

        // Description
        subHeadingContainer.run {
            percentWidth = 1f
            layout = verticalStack(bottomMargin = 20f)
            this@OfferItemView.addChild(this)
        }

        offerDesc.run {
            textFormat = offerDescFormat
            autosizeToTextHeight = true
            percentWidth = 1f
            this.stem = stem
            textAttribute = ComponentRegistry.offerDescAttribute()
            subHeadingContainer.addChild(this)
        }

        // Footer
        footerContainer.run {
            percentWidth = 1f
            // Lays the footer's two columns side by side: the badge on the left, and on the right
            // bodyContainer, which stacks the label, the offer amount row and the stakes.
            this.layout = horizontalFill(10f, topMargin = 15f)
            this@OfferItemView.addChild(this)
        }

        // Left column: badge
        offerBadge.run {
            this.stem = stem
            footerContainer.addChild(this)
        }

        // Right column
        bodyContainer.run {
            layout = verticalStack(1f)
            percentWidth = ScreenMetrics.fullWidth()
            footerContainer.addChild(this)
        }

        offerLabel.run {
            textFormat = subHeadingFormat
            this.stem = stem
            textAttribute = ComponentRegistry.labelAttribute()
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            bodyContainer.addChild(this)
        }

        offerContainer.run {
            bodyContainer.addChild(this)
            layout = horizontalFill(verticalMargin = 1f)
            percentWidth = ScreenMetrics.fullWidth()
        }

        offerText.run {
            textFormat = centeredFormat
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            updateOfferText()
            offerContainer.addChild(this)
        }

        SimpleView(context).run {
            textFormat = ofFormat
            autosizeToTextHeight = true
            autosizeToTextWidth = true
            // The suffix is subscribed only when the stem has an of-text value. The built string
            // is a space, the value passed to the subscription, another space, and the stem's
            // value formatted as currency, so it continues offerText in the same row.
            stem.stemData.getString(ComponentRegistry.ofTextKey())?.let { value ->
                subscribe("of", ModuleId.MembersMenuModule) { " $it ${CurrencyFormatter.formatCurrency(value)}" }
            }

            offerContainer.addChild(this)
        }

        stakesText.run {
            textFormat = stakesFormat
            autosizeToTextHeight = true
            autosizeToTextWidth = true
            textAttribute = ComponentRegistry.stakesAttribute()
            this.stem = stem
            bodyContainer.addChild(this)
        }

        // Terms + Conditions
        termsContainer.run {
            layout = verticalStack(topMargin = 1f, bottomMargin = 14f)
            percentWidth = 1f
            tapHandler = {
                OfferTermsPopup(this@OfferItemView.context).run {
                    // The offer id is read from the stem when the terms are tapped, not when the
                    // card is built.
                    offerId = stem.stemData.getString(ComponentRegistry.offerIdKey())
                    PopupManager.addPopup(this)
                }
            }
            this@OfferItemView.addChild(this)
        }


        termsText.run {
            percentWidth = 1f
            autosizeToTextHeight = true
            this.stem = stem
            textAttribute = ComponentRegistry.termsAttribute()
            textFormat = termsFormat
            termsContainer.addChild(this)
        }


        termsContainer.addChild(SimpleView(context).apply {
            percentWidth = 1f
            autosizeToTextHeight = true
            unsubscribe("tandctime", ModuleId.MembersMenuModule)
            paddingTop = 5f
            textFormat = tandcFormat
        })

    }

    /**
     * Leaves offerText unchanged when there is no stem or no offers-text value. Otherwise it
     * formats the value as currency and asks the badge to update as well, so both parts of the
     * header change together.
     */
    fun updateOfferText() {

        stem?.let {
            it.stemData?.getString(ComponentRegistry.offersTextKey())?.let {
                offerText.text = CurrencyFormatter.formatCurrency(it)
                offerBadge.requestChildUpdate()
            }
        }

    }



    override fun OnReset1() {
        delegate?.onBack()
    }

    /**
     * Forwards to OnReset1, which hands the back action to the delegate.
     */
    fun handleBack() {
        OnReset1()
    }

    /**
     * Acts only when a button exists. Clearing renderSelectButton keeps the button hidden through
     * later status changes until something sets the flag true again. The button gets a final
     * layout pass before the reference is dropped.
     */
    fun hideSelectButton() {

        if (selectButton != null) {
            renderSelectButton = false
            selectButton?.onLayoutPass()
            selectButton = null
        }

    }

    /**
     * Only keys present in this update set flags, so an update with neither a status nor offer
     * text still requests a child update but changes nothing else.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {

        if (updateData.getString(ComponentRegistry.statusKey()) != null) {
            statusChanged = true
        }

        if (updateData.getString(ComponentRegistry.offersTextKey()) != null) {
            headerUpdatePending = true
        }

        requestChildUpdate()

    }

    /**
     * When a select button is wanted, it is fixed at 34 wide and the footer is invalidated;
     * otherwise the footer is re-laid out only if it needs it.
     */
    override fun onChildrenUpdate() {

        super.onChildrenUpdate()

        if (renderSelectButton) {

            selectButton?.width = 34f
            footerContainer.onInvalidated()

        } else {

            footerContainer.requestLayoutIfNeeded()

        }

    }

    override var titleContainerWidth = 0f

    override var statusChanged = false

    /**
     * Drawing happens inside a UiState observer callback, which supplies the viewport metrics that
     * the divider needs.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        UiState.registerObserver {

            drawDivider(graphics, rect, it)

        }

    }

    /**
     * Swaps the skin only on an existing button; onPaused does the same with the selected skin.
     */
    override fun onActive() {
        selectButton?.useDefaultSkin()
    }

    override fun refreshItem() {
    }

    /**
     * Resets the delegate only if a button was showing, and marks the button for a fresh decision
     * in the next onLayoutChildren. It then sets the stakes text width to 0 and inserts the
     * details item, bound to the current stem, at index 2 of detailsContainer.
     */
    override fun notifyAutofillValueChanged() {

        if (selectButton != null) {
            delegate?.onReset()
        }

        selectButtonStatusChange = true
        stakesText.percentWidth = 0f
        footerContainer.onLayoutPass()

        stemDetails.stem = stem
        stemDetails.percentWidth = 1f
        detailsContainer.insertChild(stemDetails, 2)
    }

    /**
     * Resets the delegate when a button was showing and flags the button for a fresh decision, so
     * if the status then reads Expired, onLayoutChildren hides it. The label is restyled with
     * attributeFormat, and the details and stakes items are unbound from the stem before the card
     * is invalidated.
     */
    override fun onExpired() {

        if (selectButton != null) {
            delegate?.onReset()
        }

        selectButtonStatusChange = true
        subHeadingContainer.onLayoutPass()

        offerLabel.textAttribute = ComponentRegistry.labelAttribute()
        offerLabel.textFormat = attributeFormat

        stemDetails.stem = null
        stakesText.stem = null
        onInvalidated()
    }

    override fun onPaused() {
        selectButton?.useSelectedSkin()
    }

    /**
     * Every card shares these styles through the companion. Styles built with only three arguments
     * use the TextStyle defaults for line breaking and the final parameter.
     */
    companion object {

        val titleFormat: TextStyle =
            TextStyle(FontCache.getBold(14f), ThemePresets.PresetZinc0, Gravity.left, LineBreakMode.byWordWrapping, 1.4285715f)

        val offerDescFormat: TextStyle =
            TextStyle(FontCache.getSized(12f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)

        val termsFormat: TextStyle =
            TextStyle(FontCache.getSized(10f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping, 4.0f)

        val dateFormat: TextStyle =
            TextStyle(FontCache.getSized(13f), ThemePresets.PresetRose0, Gravity.left)

        val subHeadingFormat: TextStyle =
            TextStyle(FontCache.getSized(11f), ThemePresets.PresetDarkNavy0, Gravity.left)

        val attributeFormat: TextStyle =
            TextStyle(FontCache.getSized(12f), ThemePresets.PresetWine1, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)

        val stakesFormat: TextStyle =
            TextStyle(FontCache.getSized(11f), ThemePresets.PresetDeepNavy50, Gravity.left)

        val centeredFormat: TextStyle =
            TextStyle(FontCache.getSized(11f), ThemePresets.PresetRose0, Gravity.center)

        val ofFormat: TextStyle =
            TextStyle(FontCache.getSized(11f), ThemePresets.PresetDeepNavy50, Gravity.left)

        val tandcFormat: TextStyle =
            TextStyle(FontCache.getSized(10f), ThemePresets.PresetBlack1Fourth, Gravity.left)

        val highlightFormat: TextStyle =
            TextStyle(FontCache.getSized(12f), ThemePresets.PresetZinc0, Gravity.center, LineBreakMode.byTruncatingTail, 1.25f)

        /**
         * Draws a 1-wide Charcoal0 line along the bottom edge of rect, from x 0 to the viewport
         * width rather than to the rect's width.
         */
        private fun drawDivider(graphics: ShapeCanvas, rect: ScaledRect, viewportMetrics: ViewportMetrics) {

            graphics.drawStrokeLine(ThemePresets.PresetCharcoal0, 1f,
                Point2(0f, rect.height()),
                Point2(viewportMetrics.width, rect.height()))

        }

    }

}

/*
 * Builds a refer-a-friend offer card from a TopicStem. On first attach it stacks a title, a
 * description, a progress section and a claim-by/terms block vertically, and binds each text view
 * to the same stem. Companion helpers fill text templates by swapping placeholders such as
 * [VALUE], [AMOUNT] and [DATETIME] for stem values, with money values run through
 * CurrencyFormatter. updateVisibility reads the opted-in, in-progress and completed flags from the
 * stem. It uses them to choose between the progress section and the completed claim view, and to
 * show or hide a close icon that onChildrenUpdate pins to the top-right corner. The stem must be
 * set before first attach, because nothing is built without it.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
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
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId

/**
 * The child views are created when the card is constructed, but they are configured and added only
 * in onFirstAttach; every other member relies on the children built there.
 */
class ReferFriendOfferView(context: Context) : AbstractOfferCard(context) {

    override var delegate: OfferDelegate? = null
    override var stem: TopicStem? = null

    override var statusChanged = false

    /**
     * These are typed as the base interfaces, so the setup below reaches the subtype-only
     * offerTextOrder through safe casts. If a different view is assigned, the cast silently skips
     * that setting.
     */
    override var subHeading: OffersTextItem = OrderedOfferText(context)
    override var offerDesc: OffersTextItem = BoldMarkerTextView(context)
    override var termsText: OffersTextItem = OrderedOfferText(context)

    override var title: OffersTextView = OfferTitleView(context)

    // Layout containers
    override var titleContainer: LayoutView = LayoutView(context)
    private var descriptionContainer = LayoutView(context)

    /**
     * detailsContainer (progress) and claimView (completed state) are alternatives;
     * updateVisibility decides which one is placed among the card's children.
     */
    private var detailsContainer = LayoutView(context)
    private var claimView = OfferCompletedItem(context)

    /**
     * Drawn as a cross, kept out of the stack layout, and positioned by hand in onChildrenUpdate.
     */
    private val closeIcon = CloseIcon(context)

    // Shows nothing when not opted in, the progress section while in progress, otherwise the completed view.
    private fun updateVisibility() {
        // Each flag counts as set only when the stem value is exactly "1". A missing stem or key
        // leaves it false, so a null stem takes the not-opted-in branch.
        val optedIn = stem?.stemData?.getString(ComponentRegistry.optedInKey) == "1"
        val inProgress = stem?.stemData?.getString(ComponentRegistry.inProgressKey) == "1"
        val completed = stem?.stemData?.getString(ComponentRegistry.completedKey) == "1"


        if (!optedIn) {
            closeIcon.visible = false
            claimView.onLayoutPass()
            detailsContainer.onLayoutPass()
            requestLayoutIfNeeded()
            return
        }

        // Example: opted in "1", in progress "1", completed "0" takes this branch. Completed "1"
        // falls through to the completed view even when in progress is also "1".
        if (!completed && inProgress) {
            closeIcon.visible = false
            claimView.onLayoutPass()
            // Index 3 is the slot after the close icon, title container and description container,
            // which onFirstAttach adds first.
            insertChild(detailsContainer, 3)
            requestLayoutIfNeeded()
            return
        }
        closeIcon.visible = true
        detailsContainer.onLayoutPass()
        // Index 4 follows the slots used by the close icon, title, description and progress
        // section in onFirstAttach.
        insertChild(claimView, 4)
        requestLayoutIfNeeded()
    }




    override fun onFirstAttach() {
        // All children are built only when a stem is present; with a null stem the card stays
        // empty and updateVisibility is not run.
        stem?.let { s ->

            val widthPercent = ScreenMetrics.percentWidth

            this.layout = verticalStack(topMargin = 15f, verticalMargin = 10f, bottomMargin = 10f)

            percentWidth = widthPercent

            closeIcon.apply {
                // Excluded from the vertical stack so it does not push the title down; its
                // position comes from onChildrenUpdate instead.
                includeInLayout = false
                // Tapping records a "RAF" tracking event, then runs a layout pass on the whole
                // card.
                tapHandler = {
                    OffersManager.trackEvent("RAF")
                    this@ReferFriendOfferView.onLayoutPass()
                }
            }
            addChild(closeIcon)

            titleContainer.apply {
                this.layout = horizontalFill(horizontalGap = 2f, bottomMargin = 10f)

                this.percentWidth = widthPercent
            }

            title.apply {
                stem = s
                (this as? OfferTitleView)?.offerTextOrder = OfferTextOrder.Title.orderId
                additionalTextAttribute = ComponentRegistry.descriptionKey
                textFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetDarkNavy0, Gravity.left, LineBreakMode.byWordWrapping)
                this.autosizeToTextHeight = true
                this.autosizeToTextWidth = true
            }
            titleContainer.addChild(title)
            addChild(titleContainer)

            //Description Container
            descriptionContainer.apply {
                layout = verticalStack(bottomMargin = 6f)
                percentWidth = widthPercent
                this.height = 12f
            }

            offerDesc.apply {
                stem = s
                textFormat = TextStyle(FontCache.Default(12f), ThemePresets.PresetSilver1, Gravity.left, LineBreakMode.byWordWrapping, 4f)
                (this as? BoldMarkerTextView)?.offerTextOrder = OfferTextOrder.Description.orderId
                // The description template gets [VALUE] and [AMOUNT] replaced with formatted stem
                // values before display.
                transformBy = { x -> fillValueAndAmount(s, this@ReferFriendOfferView, x) }
                this.percentWidth = widthPercent
                this.autosizeToTextHeight = true
            }

            descriptionContainer.addChild(offerDesc)
            addChild(descriptionContainer)

            //Progress Container
            detailsContainer.apply {
                // Takes a percent width of 1 rather than the shared widthPercent used by the
                // sibling containers.
                this.layout = verticalStack(10f, 11f, bottomMargin = 15f)
                this.percentWidth = 1f
            }

            // Reads its current and full values from the stem through these two attribute keys.
            val valueProgress = ValueProgressView(context).apply {
                this.stem = s
                this.currValAttribute = ComponentRegistry.currentValueKey
                this.fullValAttribute = ComponentRegistry.fullValueKey
            }
            detailsContainer.addChild(valueProgress)

            //circlular progress view
            val circleProgressCont = LayoutView(context).apply {
                this.layout = verticalStack(1f)
                this.percentWidth = widthPercent
            }
            detailsContainer.addChild(circleProgressCont)
            val circleProgressTitle = OfferTextView(context).apply {
                this.offerTextOrder = OfferTextOrder.circleProgressTitle.orderId
                this.stem = s
                this.textFormat = TextStyle(FontCache.Default(11f), ThemePresets.PresetSilver1, Gravity.left)
                this.autosizeToTextWidth = true
                this.autosizeToTextHeight = true
            }

            val presentValue = LayoutView(context).apply {
                this.layout = verticalStack(topMargin = 1f)
                this.percentWidth = widthPercent
                addChild(circleProgressTitle)
            }

            val value = StemTextView(context).apply {
                this.stemAttributeName = ComponentRegistry.currentValueKey
                // The incoming text is ignored; the label shows only the formatted current value.
                this.transformBy = { formatCurrentValue(s, it) }
                this.stem = s
                this.textFormat = TextStyle(FontCache.DefaultBold(11f), ThemePresets.PresetRose0, Gravity.center)
                this.autosizeToTextHeight = true
                this.autosizeToTextWidth = true



            }

            val ofText = SimpleView(context).apply {
                this.textFormat = TextStyle(FontCache.Default(11f), ThemePresets.PresetSilver1, Gravity.left)
                this.autosizeToTextHeight = true
                this.autosizeToTextWidth = true
                // The "of" text delivered through this subscription is padded and joined with the
                // formatted full value, so "of" becomes " of " followed by that value and a
                // trailing space.
                subscribe("of",ModuleId.MembersMenuModule, { text ->
                    formatFullValueWrapped(s, text)
                })
            }

            presentValue.addChild(value)
            presentValue.addChild(ofText)

            val circleExpiryText = OfferTextView(context).apply {
                this.offerTextOrder = OfferTextOrder.circleProgressExpiry.orderId
                this.stem = s
                this.transformBy = { x -> fillDateTime(s, x) }
                this.textFormat = TextStyle(FontCache.Default(11f), ThemePresets.PresetSilver1, Gravity.left)
                this.autosizeToTextHeight = true
                this.autosizeToTextWidth = true
            }

            circleProgressCont.apply {
                addChild(circleProgressTitle)
                addChild(presentValue)
                addChild(circleExpiryText)
            }
            //end circlular progress view

            addChild(detailsContainer)

            val textHolder = LayoutView(context).apply {
                layout = verticalStack(4f, 3f, bottomMargin = 4f)
                percentWidth = widthPercent
                // Tapping anywhere in the claim-by/terms block opens the terms popup for this
                // offer.
                tapHandler = { openTermsPanel(s, this@ReferFriendOfferView, it) }
            }

            val claimByTxt = OrderedOfferText(context).apply {
                stem = s
                offerTextOrder = OfferTextOrder.ClaimBy.orderId
                transformBy = {fillDateTimeField(s, it)}
                autosizeToTextHeight = true
                autosizeToTextWidth = true
                textFormat = TextStyle(FontCache.Default(10f), ThemePresets.PresetSilver1, Gravity.left)
            }

            termsText.apply {
                stem = s
                (this as? OrderedOfferText)?.offerTextOrder = OfferTextOrder.Terms.orderId
                textFormat = TextStyle(FontCache.Default(10f), ThemePresets.PresetBlack1Fourth, Gravity.left)
                autosizeToTextHeight = true
                autosizeToTextWidth = true
            }

            textHolder.addChild(claimByTxt)
            textHolder.addChild(termsText)
            addChild(textHolder)

            claimView.stem = s
            // Must run after every child above exists, because it inserts detailsContainer or
            // claimView by index.
            updateVisibility()
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Re-pinned after each child update because the card's width can change. With the icon's
        // 45-unit width, x becomes the card width minus 45, and y = 0 keeps it on the top edge.
        closeIcon.apply {
            y = 0f
            x = this@ReferFriendOfferView.width - closeIcon.width
        }
    }

    /**
     * A 45-by-45 transparent tap target that starts hidden and draws a cross spanning 17 to 29 on
     * both axes, near the middle of the box; updateVisibility decides whether it shows.
     */
    class CloseIcon(context: Context) : ComponentView(context) {

        private val topLeft = Point2(17f, 17f)
        private val bottomRight = Point2(29f, 29f)
        private val bottomLeft = Point2(17f, 29f)
        private val topRight = Point2(29f, 17f)

        override fun onFirstAttach() {
            markTransparent()
            visible = false
            width = 45f
            height = 45f
        }

        override fun onDrawGraphics(scaledRect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(strokeColor = ThemePresets.PresetSlateGrey0, width = 1f, topLeft, bottomRight)
            graphics.drawStrokeLine(strokeColor = ThemePresets.PresetSlateGrey0, width = 1f, bottomLeft, topRight)
        }
    }

    override fun onDrawGraphics(
        scaledRect: ScaledRect,
        graphics: ShapeCanvas
    ) {
        // The bottom divider is drawn from the callback registered with UiState, so its length
        // follows the width in the metrics passed there, not this card's width.
        UiState.registerObserver { metrics ->
            drawProgressLine(graphics, scaledRect, metrics)
        }
    }

    companion object {

        /**
         * Replaces every [DATETIME] in the template with the stem's date-time value, or with
         * nothing when it is missing; for example, "Claim by [DATETIME]" with no value becomes
         * "Claim by ".
         */
        private fun fillDateTimeField(stem: TopicStem, text: String): String {
            val dateTime = stem.stemData.getString(ComponentRegistry.dateTimeKey)
            return text.replace("[DATETIME]", dateTime ?: "").let { processed ->
                processed
            }
        }

        /**
         * The surrounding spaces keep the wrapped text apart from the neighbouring value label; a
         * missing full value is passed on as an empty string.
         */
        private fun formatFullValueWrapped(stem: TopicStem, text: String): String {
            val fullValue = stem.stemData.getString(ComponentRegistry.fullValueKey)
            return " $text ${CurrencyFormatter.formatWithSign(fullValue.orEmpty())} "
        }

        /**
         * Only the stem's current value matters; the passed text is not used.
         */
        private fun formatCurrentValue(stem: TopicStem, text: String): String {
            val currentValue = stem.stemData.getString(ComponentRegistry.currentValueKey)
           return CurrencyFormatter.formatWithSign(currentValue.orEmpty())
        }

        /**
         * Both values must be present. If either key is missing, both placeholders are removed, so
         * "Earn [VALUE] up to [AMOUNT]" with no amount becomes "Earn  up to " rather than a
         * half-filled sentence.
         */
        private fun fillValueAndAmount(stem: TopicStem, view: ReferFriendOfferView, text: String): String {
            val value = stem.stemData.getString(ComponentRegistry.valueKey)
            val amount = stem.stemData.getString(ComponentRegistry.fullValueKey)

            if (value == null || amount == null) return text.replace("[VALUE]", "").replace("[AMOUNT]", "")

            return text
                .replace("[VALUE]", CurrencyFormatter.formatWithSign(value))
                .replace("[AMOUNT]", CurrencyFormatter.formatWithSign(amount))
        }

        /**
         * The same placeholder fill as fillDateTimeField, used here for the expiry label in the
         * progress section.
         */
        private fun fillDateTime(stem: TopicStem, text: String): String {
            val dateTime = stem.stemData.getString(ComponentRegistry.dateTimeKey)
            return text.replace("[DATETIME]", dateTime ?: "")
        }

        /**
         * Draws a 1-unit line along the bottom edge (y equal to the rect height) from x = 0 to the
         * viewport width.
         */
        private fun drawProgressLine(canvas: ShapeCanvas, rect: ScaledRect, metrics: ViewportMetrics) {
            canvas.drawStrokeLine(
                strokeColor = ThemePresets.PresetCharcoal0,
                width = 1f,
                from = Point2(0f, rect.height()),
                to = Point2(metrics.width,rect.height())
            )
        }

        private fun openTermsPanel(stem: TopicStem, view: ReferFriendOfferView, localPoint : Tap) {
            // Without an offer id no popup opens. Otherwise a terms popup is built for that id
            // with the referee terms endpoint and handed to PopupManager.
            val offerId = stem.stemData.getString(ComponentRegistry.offerIdKey) ?: return
                OfferTermsPopup(view.context)
                    .apply {
                        this.offerId = offerId
                        this.endpoint = "/uireferafriendapi/terms?type=referee"
                    }.also {
                        PopupManager.addPopup(it)
                    }
        }
    }
}

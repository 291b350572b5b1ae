/*
 * Referral offer card that creates its child views at construction, wires them to the stem on
 * first attach, and then shows or hides groups of them by offer progress. updateOfferState turns
 * the stem's currentAmount and totalPerYearAmount into an OfferStatus, and applyOfferState maps
 * that status onto the visibility of eight views. onStemUpdated runs this again whenever an update
 * carries either amount. Text children take their wording from numbered "~"-separated parts of a
 * stem attribute, chosen by ReferralLabel order ids. Tapping the terms opens a popup with the
 * offer's terms.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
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
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack
import java.util.ArrayList

class ReferAFriendView(context: Context) : AbstractOfferCard(context) {

    private lateinit var stemHeader: ReferAFriendItem

    override lateinit var subHeading: OffersTextItem
    override lateinit var offerDesc: OffersTextItem
    /**
     * Unlike the other text fields, this is created at declaration. Its order is set in
     * onFirstAttach through a BoldMarkerTextView cast.
     */
    private var remainingText: OffersTextItem = BoldMarkerTextView(context)
    override lateinit var termsText: OffersTextItem

    override lateinit var titleContainer: LayoutView
    override lateinit var title: OffersTextView
    private lateinit var subHeadingContainer: LayoutView
    private lateinit var offerDescContainer: LayoutView
    private lateinit var termsContainer: LayoutView

    private lateinit var footerView: BalanceRowView

    private lateinit var bottomInfo: OfferCompletedView
    private lateinit var buttonContainer: LayoutView

    /**
     * Stays null until a progress ratio matches a case in updateOfferState. Until then, no
     * visibility is applied.
     */
    private var offerState: OfferStatus? = null

    override var stem: TopicStem? = null
    override var delegate: OfferDelegate? = null
    override var statusChanged: Boolean = false

    /**
     * All lateinit children are set here, so onFirstAttach and applyOfferState can use them
     * without checks.
     */
    init {
        stemHeader = ReferAFriendItem(context)
        subHeadingContainer = LayoutView(context)
        offerDescContainer = LayoutView(context)
        termsContainer = LayoutView(context)

        titleContainer = LayoutView(context)

        footerView = BalanceRowView(context)
        buttonContainer = LayoutView(context)

        bottomInfo = OfferCompletedView(context)

        subHeading = OrderedOfferText(context)
        offerDesc = BoldMarkerTextView(context)
        termsText = OrderedOfferText(context)
        title = OfferTitleView(context)
    }

    override fun onFirstAttach() {
        val pw = ScreenMetrics.getPercentWidth()
        // A card attached without a stem returns before any layout is set or any child is added.
        val stem = stem ?: return

        layout = verticalStack(15f, 10f, 10f, 10f)
        percentWidth = pw

        stemHeader.stem = stem
        addChild(stemHeader)

        titleContainer.layout = verticalStack(0f, 0f, 2f)
        titleContainer.percentWidth = pw
        title.stem = stem
        (title as? OfferTitleView)?.offerTextOrder = ReferralLabel.ReferAFriend.orderId
        title.percentWidth = pw
        title.autosizeToTextHeight = true
        title.textFormat = titleFormat
        titleContainer.addChild(title)
        addChild(titleContainer)

        offerDescContainer.layout = verticalStack(0f, 0f, 2f, 2f)
        offerDescContainer.percentWidth = pw

        addChild(offerDescContainer)

        offerDesc.stem = stem
        (offerDesc as? BoldMarkerTextView)?.offerTextOrder = ReferralLabel.Description.orderId
        offerDesc.autosizeToTextHeight = true
        offerDesc.percentWidth = pw
        offerDesc.textFormat = offerDescFormat

        offerDescContainer.addChild(offerDesc)

        remainingText.stem = stem
        (remainingText as? BoldMarkerTextView)?.offerTextOrder = ReferralLabel.ReferralsRemaining.orderId
        remainingText.percentWidth = pw
        remainingText.autosizeToTextHeight = true
        remainingText.textFormat = offerDescFormat

        offerDescContainer.addChild(remainingText)

        termsContainer.layout = verticalStack(0f, 0f, 2f, 2f)
        termsContainer.percentWidth = pw
        // The handler holds the stem from this attach, so replacing the stem property later does
        // not change which offerId a tap uses.
        termsContainer.tapHandler = { tap -> onTermsTapped(stem, tap) }

        // termsText is created as an OrderedOfferText, so applyTextConfig's cast succeeds and the
        // Terms part is selected.
        applyTextConfig(termsText, stem, ReferralLabel.Terms, pw, termsFormat)
        termsContainer.addChild(termsText)

        addChild(termsContainer)

        bottomInfo.stem = stem
        addChild(bottomInfo)

        footerView.stem = stem
        addChild(footerView)

        subHeadingContainer.layout = verticalStack(0f, 5f)
        subHeadingContainer.percentWidth = pw

        applyTextConfig(subHeading, stem, ReferralLabel.YourCode, pw, subHeadingFormat)
        subHeadingContainer.addChild(subHeading)
        addChild(subHeadingContainer)

        buttonContainer.layout = verticalStack(0f, 10f)
        buttonContainer.percentWidth = pw
        buttonContainer.height = 48f

        val divider = StemDividerView(context)
        divider.stem = stem
        divider.percentWidth = ScreenMetrics.fullWidth()
        divider.height = 43f

        val shareButton = ReferFriendItem(context)
        shareButton.stem = stem

        // buttonContainer is a child of subHeadingContainer rather than of the card, so it sits
        // with the referral code section.
        subHeadingContainer.addChild(buttonContainer)
        buttonContainer.addChild(divider)
        buttonContainer.addChild(shareButton)

        // This must run after every child is added, because applyOfferState toggles these views
        // and then requests layout.
        updateOfferState()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Updates that carry neither amount leave the current state and visibility as they are.
        if (updateData[ComponentRegistry.currentAmount] != null ||
            updateData[ComponentRegistry.totalPerYearAmount] != null) {
            updateOfferState()
        }
    }

    private fun onTermsTapped(stem: TopicStem, t: Tap) {
        val offerId = stem.stemData[ComponentRegistry.offerId]
        // Without an offerId in the stem data, a tap does nothing.
        if (offerId != null) {
            val termsPopup = OfferTermsPopup(context)
            termsPopup.offerId = offerId
            termsPopup.endpoint = "/uireferafriendapi/terms?type=referrer"
            PopupManager.addPopup(termsPopup)
        }
    }

    /**
     * Shared setup for ordered text children. A view that is not an OrderedOfferText still gets
     * the stem, width, autosizing and format, but no order.
     */
    private fun applyTextConfig(
        text: OffersTextItem,
        stem: TopicStem,
        order: ReferralLabel,
        width: Float,
        textFormat: TextStyle
    ) {
        text.stem = stem
        (text as? OrderedOfferText)?.offerTextOrder = order.orderId
        text.percentWidth = width
        text.autosizeToTextHeight = true
        text.textFormat = textFormat
    }

    private fun setChildrenVisible(componentArray: ArrayList<ComponentView>, visible: Boolean) {
        // Both flags always get the same value for every view in the list.
        componentArray.forEach { it.visible = visible; it.includeInLayout = visible }
    }

    private fun applyOfferState(state: OfferStatus) {
        // Each branch sets all eight views, so no visibility is left over from an earlier state.
        // termsContainer is visible in every state. stemHeader shows only when inactive, and
        // bottomInfo shows only when completed.
        when (state) {
            OfferStatus.inactive -> {
                setChildrenVisible(arrayListOf<ComponentView>(stemHeader, subHeadingContainer, buttonContainer, termsContainer), true)
                setChildrenVisible(arrayListOf<ComponentView>(titleContainer, offerDescContainer, bottomInfo, footerView), false)
            }
            OfferStatus.active -> {
                setChildrenVisible(arrayListOf<ComponentView>(titleContainer, subHeadingContainer, buttonContainer, termsContainer, offerDescContainer, footerView), true)
                setChildrenVisible(arrayListOf<ComponentView>(stemHeader, bottomInfo), false)
            }
            OfferStatus.completed -> {
                setChildrenVisible(arrayListOf<ComponentView>(titleContainer, termsContainer, offerDescContainer, footerView, bottomInfo), true)
                setChildrenVisible(arrayListOf<ComponentView>(stemHeader, subHeadingContainer, buttonContainer), false)
            }
        }
        requestLayoutIfNeeded()
    }

    private fun updateOfferState() {
        val balance = stem?.stemData?.get(ComponentRegistry.currentAmount)?.toDouble() ?: 0.0
        val totalAmount = stem?.stemData?.get(ComponentRegistry.totalPerYearAmount)?.toDouble() ?: 0.0
        // A negative total exits before the state is computed, so the visible views stay as they
        // were.
        if (totalAmount < 0) return
        // The state follows the progress ratio; a ratio matching no case keeps the previous state.
        val progress = balance / totalAmount
        when {
            balance == 0.0 || progress == 0.0 -> offerState = OfferStatus.inactive
            progress > 0 && progress < 1 -> offerState = OfferStatus.active
            progress > 0 && progress >= 1 -> offerState = OfferStatus.completed
        }

        offerState?.let { applyOfferState(it) }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The bottom rule is drawn inside the observer callback, 1 unit thick at y equal to the
        // rect's height. It spans from x 0 to the width UiState reports, not the rect's width.
        UiState.registerObserver { dimensions ->
            graphics.drawStrokeLine(
                ThemePresets.PresetCharcoal0,
                1f,
                Point2(0f, rect.height()),
                Point2(dimensions.width, rect.height())
            )
        }
    }

    /**
     * Styles shared by every card. offerDescFormat serves both the description and the
     * referrals-remaining text.
     */
    companion object {
        val titleFormat: TextStyle =
            TextStyle(
                FontCache.getBold(14f),
                color = ThemePresets.PresetZinc0,
                alignment = Gravity.left,
                lineBreakMode = LineBreakMode.byWordWrapping,
                lineSpacing = 4f
            )
        val offerDescFormat: TextStyle =
            TextStyle(FontCache.Default(12f), color = ThemePresets.PresetDeepNavy50, alignment = Gravity.left, lineBreakMode = LineBreakMode.byWordWrapping)
        val termsFormat: TextStyle =
            TextStyle(FontCache.Default(11f), ThemePresets.PresetBlack1Fourth, Gravity.left)
        val subHeadingFormat: TextStyle =
            TextStyle(FontCache.getBold(13f), ThemePresets.PresetDarkNavy0, Gravity.left)
    }
}

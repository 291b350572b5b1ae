/*
 * Builds and keeps current a members-menu card for one in-play offer, driven by a TopicStem whose
 * attributes give the offer tag, state, index, amounts, fixture text and links. Assigning stem
 * marks the card for binding, and the next onLayoutChildren does the work. It registers the
 * in-play topic's child stems by state and index, lays out the summary, title, fixture,
 * description, terms and button sections, applies the first state and observes three
 * PreferenceStore keys for the tag. Later state, amount and link values arrive as query strings,
 * which parseQueryString splits before cardStateChanged, handleAmountUpdate or handleLinkUpdate
 * use them. currentState and currentAmount are shared across these callbacks, so a repeated state
 * is ignored and an earlier amount can be found and replaced in text.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.PreferenceStore
import logging.LogLevel
import app.theme.ThemePresets

/**
 * Members menu card for a single in-play offer. Its state, amount and link are
 * kept up to date through [PreferenceStore] observers keyed by the offer tag.
 */
class InPlayOfferView(context: Context) : AbstractOfferCard(context) {

    override var title: OffersTextView = StemTextLabel(context)
    /**
     * Built only when first touched: by the fixture section in onLayoutChildren, or by the
     * Available and Expired branches when a fixture status exists.
     */
    private val fixtureLabel: SingleLineTextView by lazy { SingleLineTextView(context) }
    override var titleContainer: LayoutView = LayoutView(context)
    /** Offer description. */
    override var offerDesc: OffersTextItem = QualifiedOffersText(context)
    override var termsText: OffersTextItem = OffersText(context)
    /**
     * Its tap handler is set only by handleLinkUpdate.
     */
    private val button: MembersMenuLinkItem by lazy { MembersMenuLinkItem(context) }
    private val summary: MembersMenuItem = MembersMenuItem(context)
    /**
     * Starts at "-1" so the first cardStateChanged call passes the repeat check for any other
     * state.
     */
    private var currentState: String = "-1"
    /**
     * Last formatted amount written into text by the placeholder callbacks or handleAmountUpdate;
     * empty means there is no earlier amount to swap out.
     */
    private var currentAmount: String = ""
    private var termsStem: TopicStem? = null
    override var subHeading: OffersTextItem = OffersTextItem(context)
    override var delegate: OfferDelegate? = null
    override var statusChanged: Boolean = false
    /**
     * Detaches this card from the old stem before attaching to the new one, so onStemUpdated only
     * hears from the current stem, and flags a rebind for the next layout pass.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            pendingBind = true
            stem?.addDelegate(this)
        }

    /**
     * Applies an offer state: points the description, title and terms at the registry stem for
     * state and offerIndex, then shows, hides or restyles sections by the matching OfferStatus2. A
     * state with no matching status only swaps those stems.
     */
    private fun cardStateChanged(state: String) {
        val offerState = state

        // Repeated values, e.g. two updates both carrying state "3", are ignored after the first.
        if (currentState == offerState) return
        currentState = offerState

        // Keys match those setTermsStem writes, e.g. state "2" with offerIndex "1" looks up "2_1".
        offerDesc.stem = StemRegistry.stemRegistry["${offerState}_${offerIndex}"]
        title.stem = StemRegistry.stemRegistry["${offerState}_${offerIndex}"]
        termsText.stem = StemRegistry.stemRegistry["${offerState}_${offerIndex}"]

        // Matches on the enum's value string; no match leaves statusEnum null, which falls to the
        // empty else branch.
        val statusEnum = OfferStatus2.values().firstOrNull { it.value == offerState }
        when (statusEnum) {
            OfferStatus2.Unavailable, OfferStatus2.Unused -> hideOffer()

            OfferStatus2.BeforePlacing -> {
                showOffer()
                summary.hideQualifiedBadge()
                summary.trackSection.isHighlighted = true
                summary.trackSection.requestChildUpdate()
            }

            OfferStatus2.Qualified -> {
                showOffer()
                summary.showQualifiedBadge()
                summary.trackSection.isHighlighted = true
                // The callback hands the label text to replaceAmountPlaceholder, which also
                // records the formatted amount in currentAmount for later handleAmountUpdate
                // swaps.
                summary.percentLabel.subscribe("inplayqualified", ModuleId.MembersMenuModule) { text ->
                    replaceAmountPlaceholder(text)
                }
            }
            OfferStatus2.Available -> {
                showOffer()
                summary.showQualifiedBadge()
                summary.trackSection.isHighlighted = true

                summary.percentLabel.subscribe("inplayavailable", ModuleId.MembersMenuModule) { text ->
                    replaceAmountPlaceholderLive(text)
                }

                // Shows the stem's fixture status only when that attribute exists; otherwise the
                // fixture label keeps its earlier text.
                stem?.stemData?.getString(ComponentRegistry.fixtureStatus)?.let {
                    fixtureLabel.text = it
                    fixtureLabel.requestChildUpdate()
                }
            }
            OfferStatus2.Redeemed -> {
                showOffer()
                summary.trackSection.isHighlighted = false
                summary.trackSection.requestChildUpdate()
                summary.hideQualifiedBadge()

                // With no label text the method returns here; otherwise the stem's qualified
                // amount, normalized to a '.' decimal and formatted, is appended after a space,
                // and a missing amount is formatted from an empty string.
                val text = summary.percentLabel.text ?: return
                summary.percentLabel.text = "$text ${CurrencyFormatter.formatCurrency(
                    CurrencyFormatter.normalizeDecimal('.', stem?.stemData?.getString(ComponentRegistry.qualifiedAmount) ?: "")
                )}"
            }

            OfferStatus2.Expired -> {
                showOffer()
                // Expired keeps the card visible but drops the summary and button from layout and
                // draws the description in the wine preset.
                summary.apply { visible = false; includeInLayout = false; onInvalidated() }
                offerDesc.apply {
                    textFormat = TextStyle(FontCache.Default(12f), ThemePresets.PresetWine1, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)
                }
                button.apply { visible = false; includeInLayout = false; onInvalidated() }
                stem?.stemData?.getString(ComponentRegistry.fixtureStatus)?.let {
                    fixtureLabel.text = it
                    fixtureLabel.requestChildUpdate()
                }
            }

            else -> {}
        }
    }
    /**
     * Registers each child of the given stem in StemRegistry under "state_index", the index
     * defaulting to "1", e.g. a child with state "4" and no index is stored as "4_1"; a later
     * child with the same key replaces the earlier one.
     */
    private fun setTermsStem(firstChild: TopicStem?) {
        termsStem = firstChild

        firstChild?.getChildren()?.forEach { terms ->
            StemRegistry.stemRegistry["${terms.stemData.getString(
                ComponentRegistry.offerState)}_${terms.stemData.getString(ComponentRegistry.offerIndex) ?: "1"}"] = terms
        }
    }
    /** Per-offer index suffix captured during binding; used by cardStateChanged for registry lookups. */
    private var offerIndex: String = ""

    /**
     * Binds once per stem assignment: exits when no stem is set or no bind is pending, and clears
     * pendingBind only after the full build, so a stem missing tag or state is retried on the next
     * layout pass.
     */
    override fun onLayoutChildren() {
        val itemStem = stem ?: return
        if (!pendingBind) return

        val offerTag = itemStem.stemData.getString(ComponentRegistry.offerTag)
        val offerId  = itemStem.stemData.getString(ComponentRegistry.offerState)
        val idx      = itemStem.stemData.getString(ComponentRegistry.offerIndex)  ?: "1"
        // Stored before the tag and state check, so cardStateChanged uses this index even if
        // binding stops below.
        offerIndex   = idx
        if (offerTag == null || offerId == null) {
            GlobalState.logger.log("InPlayOffer stem missing or has partial data.", LogLevel.ERROR)
            return
        }

        // Registering the topic's children first is what lets the termsKey lookup below, and the
        // lookups in cardStateChanged, find their stems.
        val firstChild = GlobalState.store.get(MembersMenuTopic.INPLAYOFFERSTOPIC.topicValue)
        setTermsStem(firstChild)
        val termsKey   = StemRegistry.stemRegistry["${offerId}_$idx"]

        markTransparent()
        layout = verticalStack(topMargin = 15f, verticalMargin = 10f, bottomMargin = 10f)
        val summaryContainer = PercentWidthView(context)
        summary.stem = itemStem
        summaryContainer.addChild(summary)
        addChild(summaryContainer)
        addChild(titleContainer)
        (title as? StemTextLabel)?.let { titleObj ->
            titleObj.stem = termsKey
            titleObj.maxAmount = itemStem.stemData.getString(ComponentRegistry.maxAmount).toString()
            titleObj.qualifiedAmount = itemStem.stemData.getString(ComponentRegistry.qualifiedAmount).toString()
        }
        titleContainer.addChild(title)

        // The fixture section is added only for non-empty fixture text.
        itemStem.stemData.getString(ComponentRegistry.fixtureText)?.takeIf { it.isNotEmpty() }?.let { fixtureText ->
            val fixtureContainer = MenuLabelView(context)
            addChild(fixtureContainer)
            fixtureLabel.textFormat = TextStyle(FontCache.Default(12f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)
            fixtureLabel.text = fixtureText
            fixtureLabel.percentWidth = ScreenMetrics.fullWidth
            fixtureLabel.autosizeToTextHeight = true
            fixtureContainer.addChild(fixtureLabel)
        }

        val descriptionContainer = SeparatorView2(context)
        addChild(descriptionContainer)

        (offerDesc as? QualifiedOffersText)?.let { qualified ->
            qualified.stem = termsKey
            qualified.maxAmount = itemStem.stemData.getString(ComponentRegistry.maxAmount).toString()
            qualified.qualifiedAmount = itemStem.stemData.getString(ComponentRegistry.qualifiedAmount).toString()
            qualified.textAttribute = ComponentRegistry.offerText
        }
        descriptionContainer.addChild(offerDesc)

        val termsContainer = MembersMenuSpacer2(context)
        // Tapping the terms section calls the delegate's onRefresh and navigates to the offerText
        // value 0.3 seconds later; without offerText no handler is set here.
        itemStem.stemData.getString(ComponentRegistry.offerText)?.let { url ->
            termsContainer.tapHandler = {
                delegate?.onRefresh()
                after(0.3f) { AppNavigationManager.navigateTo(url) }
            }
        }
        addChild(termsContainer)
        termsText.stem = termsKey
        termsText.textAttribute = ComponentRegistry.termsText
        termsContainer.addChild(termsText)

        val buttonContainer = MembersMenuSpacer(context)
        addChild(buttonContainer)
        buttonContainer.addChild(button)

        // Runs after the sections exist, so the state branches have sections to show, hide or
        // restyle.
        cardStateChanged(offerId)

        // Each observer is keyed by offer tag, e.g. tag "abc" listens to InPlayOfferState_abc;
        // values are query strings such as "state=2".
        PreferenceStore.observe("InPlayOfferState_$offerTag", ::updateState)
        PreferenceStore.observe("InPlayOfferAmount_$offerTag", ::handleAmountUpdate)
        PreferenceStore.observe("InPlayOfferLink_$offerTag", ::handleLinkUpdate)

        pendingBind = false
    }
    /**
     * True from a stem assignment until onLayoutChildren finishes a full bind.
     */
    private var pendingBind = false
    /**
     * Refreshes the description's amounts from the updated stem, stopping at the first missing
     * amount, so a missing max still stores the new qualified amount. The text is rebuilt from the
     * offerText of the description's own stem, not of the stem passed in.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val offer = offerDesc as? QualifiedOffersText ?: return

        val qualifiedAmount = stem.stemData.getString(ComponentRegistry.qualifiedAmount) ?: return
        offer.qualifiedAmount = qualifiedAmount

        val maxAmount = stem.stemData.getString(ComponentRegistry.maxAmount) ?: return
        offer.maxAmount = maxAmount

        offer.text = offer.formatOffersText(offer.stem?.stemData?.getString(ComponentRegistry.offerText) ?: "")
    }
    private fun updateState(key: String, value: String) {
        // A value of "state=5&x=1" gives state "5"; a value without a state key changes nothing.
        val newStatus = parseQueryString(value)["state"] ?: return
        cardStateChanged(newStatus)
    }
    private fun handleAmountUpdate(key: String, value: String) {
        // Acts only when the description is a QualifiedOffersText: the raw amount is stored, and
        // its formatted form replaces the earlier one in both texts.
        val rawAmount = parseQueryString(value)["amount"] ?: return
        (offerDesc as? QualifiedOffersText)?.let { qualifiedOffer ->
            val percentLabel = summary.percentLabel
            val formatted = CurrencyFormatter.formatCurrency(
                CurrencyFormatter.normalizeDecimal('.', rawAmount)
            )
            // Replaces every occurrence of the old formatted amount; on the first update
            // currentAmount is empty, so both texts stay as they were and only the stored amounts
            // change.
            if (currentAmount.isNotEmpty()) qualifiedOffer.text = qualifiedOffer.text?.replace(currentAmount, formatted)
            qualifiedOffer.qualifiedAmount = rawAmount
            qualifiedOffer.requestChildUpdate()

            if (currentAmount.isNotEmpty()) percentLabel.text = percentLabel.text?.replace(currentAmount, formatted)
            percentLabel.amount = rawAmount
            percentLabel.requestChildUpdate()
            // Remembered so the next amount update can find this text.
            currentAmount = formatted
        }
    }
    private fun handleLinkUpdate(key: String, value: String) {
        val params = parseQueryString(value)
        // Nothing changes without pageData. With fixtureTopic the target gets an OC and IT suffix,
        // e.g. pageData "P1" and fixtureTopic "T9" give "P1+OC;IT=T9;". Without fixtureTopic the
        // pageData value itself is the target.
        params["pageData"]?.let { offerStatusCode ->
            val fixtureTopic = params["fixtureTopic"]
            if (fixtureTopic != null) {
                val postLoginUrl = "${offerStatusCode}+OC;IT=$fixtureTopic;"
                button.tapHandler = {
                    delegate?.onRefresh()
                    after(0.3f) { AppNavigationManager.navigateTo(postLoginUrl) }
                }
            } else {
                button.tapHandler = {
                    delegate?.onRefresh()
                    after(0.3f) { AppNavigationManager.navigateTo(offerStatusCode) }
                }
            }
        }
    }
    /**
     * Unless the session's OfferBadge value is exactly "1", including when there is no session,
     * every new user property value triggers OffersManager.refresh.
     */
    override fun onFirstAttach() {
        val session = GlobalState.getSession()
        if (session?.get(ConfigKey.OfferBadge) != "1") {
            GlobalState.user.addDelegate(object : UserPropertyListener { override fun onNewValue(user: User, newValue: String) = OffersManager.refresh() })
        }
    }

    /**
     * Paints the whole card rect in the ivory preset as its background.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetIvory0)
    }
    /**
     * Hiding drops the card from layout as well as from view, so it takes no space.
     */
    private fun hideOffer() {
        visible = false
        includeInLayout = false
        onInvalidated()
    }
    private fun showOffer() {
        visible = true
        includeInLayout = true
        onInvalidated()
    }
    /** Replaces the "{0}" placeholder with the formatted offer amount and remembers that amount. */
    private fun replaceAmountPlaceholder(text: String): String {
        // Formats the label's stored amount, not anything in the passed text, so the placeholder
        // gets whatever amount was last set on percentLabel.
        val formatted = CurrencyFormatter.formatCurrency(
            CurrencyFormatter.normalizeDecimal('.', summary.percentLabel.amount)
        )
        currentAmount = formatted
        return text.replace("{0}", formatted)
    }
    /** Replaces the "{0}" placeholder with the formatted offer amount and remembers that amount. */
    private fun replaceAmountPlaceholderLive(value: String): String {
        val formatted = CurrencyFormatter.formatCurrency(
            CurrencyFormatter.normalizeDecimal('.', summary.percentLabel.amount)
        )
        currentAmount = formatted
        return value.replace("{0}", formatted)
    }
    /**
     * Splits "a=1&b=2" into {a=1, b=2}. A part without "=" maps to an empty value.
     * Everything after the first "=" is kept as the value, and a repeated key
     * keeps its last value.
     */
    private fun parseQueryString(query: String): MutableMap<String, String> =
        query.split("&").associate { part ->
            val k = part.substringBefore('=')
            // An empty query yields one entry with an empty key and an empty value, since split
            // returns a single empty part.
            val v = part.substringAfter('=', "")
            k to v
        }.toMutableMap()
}

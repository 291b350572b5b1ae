/*
 * Shows the list of offer cards for the offers topic and keeps a header bubble and select buttons
 * in step with how many selectable offers it holds. On first attach it finds the offers stem and
 * counts its countable offers. It then adds either an empty-state view or, when more than one
 * offer is selectable, the bubble. Later stem insertions and delegate callbacks update
 * selectableCount and show or hide select buttons. Scroll events are throttled through a flag that
 * the validator callback clears.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.y
import com.calbeza.gen6.ui.verticalStackAligned
import logfields.LogFieldFactory
import logging.LogLevel
import renronia.MessageFlag
import app.theme.ThemePresets
import kotlin.reflect.full.primaryConstructor

class OffersStemView(context: Context): StemContainerView(context), OfferDelegate, UserPropertyListener {

    companion object {
        /**
         * Built once on first use. lineSpacing works out to 12 × 10/6 − 12 = 20 − 12 = 8 extra
         * points on a 12-point font.
         */
        private val defaultStyle = lazy {
            TextStyle(
                font = FontCache.Default(12f),
                color = ThemePresets.PresetDeepNavy50,
                alignment = Gravity.left,
                lineBreakMode = LineBreakMode.byWordWrapping,
                lineSpacing = 12f * (10f / 6f) - 12f
            )
        }

        fun getDefaultStyle(): TextStyle {
            return defaultStyle.value
        }
    }

    private var singleOfferView: FreeBetsEmptyView? = null
    private var offersView: ActiveMessageBubble? = null
    private var scrollPending: Boolean = false
    /**
     * Counts stems of style "4" with variant "1" or "2". Select buttons are shown only while it is
     * above 1.
     */
    private var selectableCount: Int = 0
    /**
     * The offer last reported through onOfferSelected. onLayoutPass keeps moving it to the top
     * until onBack clears it.
     */
    private var offer: OfferItemView? = null
    var delegate: MembersMenuListener2? = null

    override fun onRefresh() {
        delegate?.onDataLoaded()
    }

    override fun onRelease() {
        checkSingleChild()
    }

    override fun onAccept() {
        checkSingleChild()
    }

    override fun onDecline() {
        checkSingleChild()
    }

    /**
     * Only counts down once the bubble exists. For example, going from 2 to 1 hides the select
     * buttons.
     */
    override fun onReset() {
        if (offersView != null) {
            selectableCount -= 1
            if (selectableCount <= 1) {
                hideSelectButtons()
            }
        }
    }

    override fun onShowTerms() {
        delegate?.onDataCleared()
    }

    override fun onDismiss() {
        checkSingleChild()
    }

    override fun onClaim() {
        delegate?.onDataCleared()
    }

    override fun onOpen() {
        checkSingleChild()
    }

    override fun onCancel() {
        delegate?.onDataCleared()
    }

    override fun onBack() {
        checkSingleChild()
        offer = null
    }

    override fun onOfferSelected(offer: OfferItemView) {
        this.offer = offer
    }

    /**
     * Deferred with post, so the stem lookup and layout setup run after the current attach work
     * finishes.
     */
    override fun onFirstAttach() {
        post { checkOfferLoaded() }
    }

    /**
     * Adjusts subviews at most once per validator callback. The flag blocks further scroll events
     * until that callback resets it.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (!scrollPending) {
            adjustSubviewsBelow(t.toFloat(), height)
            scrollPending = true
            GlobalState.validator.postCallback { scrollPending = false }
        }
    }

    private fun checkSingleChild() {
        // Adds the empty-state view when the stem has exactly one child and that view is not
        // already attached.
        if (stem?.getChildren()?.size == 1 && singleOfferView?.superview == null) {
            addSingleOfferView()
        }
    }

    private fun checkOfferLoaded() {
        // The stem has to be assigned before counting, because hasMultipleSelectable and the base
        // onFirstAttach read it afterwards.
        stem = GlobalState.store.findStem(MembersMenuTopic.OFFERSTOPIC.topicValue)
        var offerCount = 0
        // Offers of style "6" only count when the offer badge is enabled
        stem?.getChildren()?.forEach {
            if (it.stemData[ComponentRegistry.styleKey] != "6" || (GlobalState.session?.get(ConfigKey.OfferBadge) == "1")) {
                offerCount++
            }
        }
        when {
            // For example, two style "6" offers with the badge setting not "1" give offerCount 0,
            // so only the empty-state view is added. With neither case matched, no extra view is
            // added.
            offerCount < 1 -> addSingleOfferView()
            hasMultipleSelectable() -> addOffersView()
        }
        super.onFirstAttach()
        this.layout = verticalStackAligned().withAfterOnce {
            adjustSubviewsFromSuperview()
        }
        // Fades the view in from alpha 0 to 1 over 0.2 with quartic easing.
        createTween({ alpha = it }, { 0f }, { 1f }, 0.2f, QuartEasing.easeInOutFunction)
    }

    private fun addSingleOfferView() {
        singleOfferView = FreeBetsEmptyView(context).apply {
            percentWidth = 1f
            this@OffersStemView.addChild(this)
        }
    }

    private fun addOffersView() {
        val context = context
        offersView = ActiveMessageBubble(context).apply {
            percentWidth = 1f
            // Inserted at index 0 so the bubble sits above every offer card.
            this@OffersStemView.insertChild(this, 0)
        }
    }

    private fun hasMultipleSelectable(): Boolean {
        // Adds onto the current selectableCount rather than starting from zero.
        stem ?: return false
        stem?.getChildren()?.forEach {
            if (isSelectableStem(it)) {
                selectableCount += 1
            }
        }
        return selectableCount > 1
    }

    override fun createChildInstance(stem: TopicStem): ComponentView? {
        val style = stem.stemData[ComponentRegistry.styleKey]
        // Looks up the card class by the stem's style and builds it through its primary
        // constructor with the context. New cards show a select button when more than one offer is
        // already selectable.
        val childView = (MembersMenuItemTypes.itemTypes[style]?.primaryConstructor?.call(context) as AbstractOfferCard?)?.apply {
            delegate = this@OffersStemView
            percentWidth = ScreenMetrics.fullWidth
            if (selectableCount > 1 && this is SelectButtonState) {
                renderSelectButton = true
            }
        }
        if (childView != null) {
            return childView
        }
        // Reached when the style has no registered type. The style is logged, or an empty string
        // if it is absent, and no child is created.
        GlobalState.logger.log(message = "Offer not found", level = LogLevel.ERROR, metaData = LogFieldFactory.of("Style", stem.stemData[ComponentRegistry.styleKey] ?: ""))
        return null
    }

    private fun adjustSubviewsFromSuperview() {
        // Returns without adjusting when there is no grandparent view to take the height from.
        adjustSubviewsBelow(0f, superview?.superview?.height ?: return)
    }

    private fun adjustSubviewsBelow(yPos: Float, scrollHeight: Float) {
        for (view in subviews) {
            if (view is RefreshableMenuItem && view.y >= yPos) {
                val endY = scrollHeight - view.y - view.height
            }
        }
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        singleOfferView?.onLayoutPass()
        if (isSelectableStem(insertStem)) {
            selectableCount += 1
            // Runs only at exactly 2, so the bubble is added once. It also turns on select buttons
            // for cards that were created before a second selectable offer existed.
            if (selectableCount == 2) {
                addOffersView()
                for (v in subviews) {
                    if (v is SelectButtonState) {
                        v.renderSelectButton = true
                    }
                }
            }
        }
        super.onStemInserted(stem, insertStem)
    }

    private fun isSelectableStem(ts: TopicStem): Boolean {
        return ts.stemData[ComponentRegistry.styleKey] == "4" && (ts.stemData[ComponentRegistry.variantKey] == "1" || ts.stemData[ComponentRegistry.variantKey] == "2")
    }

    override fun onUserActiveChanged(user: User, newValue: Boolean) {
        if (!newValue) {
            // When the user becomes inactive, drops the offers topic subscription with no grace
            // period.
            GlobalState.messageHandler.unsubscribe(MembersMenuTopic.OFFERSTOPIC.topicValue, MessageFlag.NO_GRACE_PERIOD)
        }
    }

    override fun onLayoutPass() {
        super.onLayoutPass()
        // When an offer is selected, it is moved to index 0 and then the bubble is put in front of
        // it, followed by a second layout pass so the new order is laid out.
        offer?.let {
            it.onLayoutPass()
            offersView?.onLayoutPass()
            insertChild(it, 0)
            offersView?.let {
                insertChild(it, 0)
                super.onLayoutPass()
            }
        }
    }

    private fun hideSelectButtons() {
        // Does nothing unless the bubble exists. Otherwise it turns off the select button on every
        // card that has one.
        offersView?.let {
            it.onLayoutPass()
            for (v in subviews) {
                if (v is SelectButtonState) {
                    v.renderSelectButton = false
                }
            }
        }
    }
}

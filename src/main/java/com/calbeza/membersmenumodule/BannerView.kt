package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.withAfterCallback
import GalmeRio.RemoteConfigFetchContinuation
import logging.LogLevel

class BannerView(context: Context) :
    AbstractOfferCard(context), MembersMenuContainer {

    /**
     * Detach from the old stem before attaching to the new one, so updates only come from the
     * current stem. Assigning the same stem removes and then re-adds this view.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
        }

    override var delegate: OfferDelegate? = null
    override var title = OffersTextView(context)
    override var titleContainer = LayoutView(context)
    override var titleContainerWidth = 0f
    override var statusChanged = false
        set(value) {
            // Only a real change schedules a layout, so repeated true assignments do not queue
            // extra passes.
            if (value != field) {
                markLayoutPending()
            }
            field = value
        }

    private var linkView = StemTextView(context)
    private var extraLink: StemTextView? = null

    // Set once the link row has been built, so it is only added a single time
    private var contentAdded = false
    override var subHeading = OffersTextItem(context)
    override var offerDesc = OffersTextItem(context)
    override var termsText = OffersTextItem(context)

    override fun onPaused() {
    }

    override fun onActive() {
    }

    fun refreshContent() {
        linkView.requestChildUpdate()
        extraLink?.requestChildUpdate()
    }

    override fun notifyAutofillValueChanged() {
        linkView.requestChildUpdate()
        extraLink?.requestChildUpdate()
    }

    override fun refresh() {
        OnReset1()
    }

    override fun OnReset1() {
        delegate?.onOpen()
    }

    /**
     * Runs on every layout pass. The frame is always updated, but the link row waits until a stem
     * is set and is then built only once.
     */
    override fun onLayoutChildren() {
        updateFrame()
        val stem = stem ?: return
        if (contentAdded) return
        buildLayout()

        val linkContainer = LayoutView(context)
        linkContainer.percentWidth = 1f
        linkContainer.layout = horizontalFill(18f)
        addChild(linkContainer)

        linkView.stem = stem
        linkView.tapHandler = { openVerifyUrl() }
        linkContainer.addChild(linkView)

        // The second link appears only when the stem has a non-empty terms text value. Tapping it
        // opens the stem's offer.
        val extraLinkAttribute = stem.stemData.getString(ComponentRegistry.TermsTextAttribute)
        if (!extraLinkAttribute.isNullOrEmpty()) {
            extraLink = StemTextView(context)
            extraLink?.textAttribute = ComponentRegistry.TermsTextAttribute
            extraLink?.stem = stem
            extraLink?.tapHandler = { openOffer(stem) }
            linkContainer.addChild(extraLink!!)
        }

        // Set only after both links are added, so an early return on a missing stem leaves the row
        // to be built on a later pass.
        contentAdded = true
    }

    override fun onFirstAttach() {
        // After each layout, copy the measured title container width and flag a status change.
        layout = withAfterCallback(verticalStack(topMargin = 15f, verticalMargin = 10f, bottomMargin = 42f)) { applyTitleWidth() }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.getString(ComponentRegistry.StatusAttribute) != null) {
            statusChanged = true
        }
    }

    private fun applyTitleWidth() {
        titleContainerWidth = titleContainer.width
        statusChanged = true
    }

    private fun openVerifyUrl() {
        val verifyUrlStem =
            GlobalState.store.findStem("VERIFYURL")?.stemData

        val urlData =
            verifyUrlStem?.getString(ComponentRegistry.UrlAttribute)
        val segment =
            verifyUrlStem?.getString(ComponentRegistry.PathSegmentAttribute)

        // Both the URL and the path segment must be present. Otherwise the error is logged, the
        // delegate is not cancelled and nothing navigates.
        if (urlData != null && segment != null) {
            delegate?.onCancel()
            AppNavigationManager.instance.navigateTo(RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", urlData, false).trimEnd('/') + "/" + segment.trimStart('/'))
        } else {
            GlobalState.logger.log("Topic ID VERIFYURL missing from MembersMenuAPI response", LogLevel.ERROR)
        }
    }

    private fun openOffer(stem: TopicStem) {
        // When the stem has no offer ID, the tap does nothing.
        stem.stemData.getString(ComponentRegistry.OfferIdAttribute)?.let { offerId -> PopupManager.addPopup(OfferTermsPopup(context).apply { this.offerId = offerId }) }
    }
}

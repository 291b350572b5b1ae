/*
 * A vertical layout that stacks a regulatory header and, optionally, a call-to-action container,
 * then sums their heights into its own height and reports it to tab height listeners. reset either
 * requests a call to action or marks the header as loaded and inactive. requestCallToAction builds
 * a query from the current status data and subscribes to a message topic. That topic's callback,
 * refreshCallToAction, creates or updates the call-to-action child and sets the indicator color.
 * Each height change marks the view ready and registers a UiState observer that passes the height
 * on as an offset.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.calltoactionmodule.CallToActionContainer
import com.calbeza.calltoactionmodule.CallToActionDisplayMode
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import renronia.MessageFlag
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderStatics
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderView2
import com.calbeza.mainmodule.tabs.TabHeightListener
import delegation.Delegable
import delegation.DelegateList

class HeaderView(context: Context) : LayoutView(context), Delegable<TabHeightListener>, HeaderActions {

    var stuvIndicatorDelegate: HeaderColorListener? = null

    private val delegateList = DelegateList<TabHeightListener>()
    /**
     * Starts false and becomes true only on the first height change that differs from the current
     * height.
     */
    var ready = false
        private set
    private var callToActionView: CallToActionContainer? = null

    override var height: Float
        get() = super.height
        set(value) {
            // An unchanged height returns early, so no observer is registered and delegates are
            // not notified again for the same value.
            if (super.height == value) return
            super.height = value
            // Ready before the delegates hear of it, so that the first height places the popup root (MainModule.onHeightChanged)
            ready = true

            // Every distinct height registers one more observer, each bound to the height value it
            // was created with.
            UiState.registerObserver { metrics -> notifyDelegatesOfOffset(value, metrics) }
        }

    val regulatoryHeader = RegulatoryHeaderView2(context)

    val hasContent: Boolean
        get() = callToActionView != null || regulatoryHeader.height > 0

    val isRegulatoryVisible: Boolean
        get() = regulatoryHeader.singleHeaderEnabled

    /**
     * Built anew on each access, sized to the header at that moment, kept out of layout and given
     * a no-op tap handler.
     */
    val headerContainerScreenshotBackground: HeaderScreenshotBackground
        get() = HeaderScreenshotBackground(context).apply {
            width = this@HeaderView.width
            height = this@HeaderView.height
            includeInLayout = false
            tapHandler = { }
        }

    override fun onFirstAttach() {
        layout = withAfterOnce(verticalStack()) { }
        percentWidth = ScreenMetrics.fullWidth
        regulatoryHeader.setOnSizeChangedListener { requestChildUpdate() }

        addChild(regulatoryHeader)
    }

    /**
     * A color is sent only in CARD mode, read as base 16 from the stem's first child, so "FF0000"
     * becomes 16711680. A missing or non-hex value returns before any delegate call, so the
     * previous color stays.
     */
    private fun updateStuvIndicator(stem: TopicStem) {
        val data = CallToActionManager.instance.stuvData
        if (data?.displayType == CallToActionDisplayMode.CARD) {
            val hexColor = stem.getChildren().firstOrNull()?.stemData?.getString(ComponentRegistry.color)
            stuvIndicatorDelegate?.onColorChanged(Color2(hexColor?.toIntOrNull(16) ?: return))
        } else {
            stuvIndicatorDelegate?.onIndicatorCleared()
        }
    }

    fun updateRegulatoryHeader() {
        regulatoryHeader.loadHeaderData()
    }

    // Requests the header call to action when signed in and enabled, otherwise marks the header as handled.
    override fun reset() {
        if (GlobalState.user.isLoggedIn && CallToActionManager.instance.enabled) {
            requestCallToAction()
            return
        }
        CallToActionManager.instance.headerLoaded = true
        CallToActionManager.instance.headerActive = false
    }

    /**
     * Null, blank and text such as "12a" count as not numeric. "-3" counts as numeric because
     * toIntOrNull accepts a sign.
     */
    private fun String?.isNotNumeric() =
        this == null || isBlank() || toIntOrNull() == null

    override fun runWithCallback(actionComplete: () -> Unit) {
        clearCallToAction()
        after(.2f) { actionComplete() }
    }

    /**
     * The blacklist is split on commas without trimming, so with "3,5" a status of "5" is
     * rejected. A missing session or config value, or a null status not in the list, is allowed.
     */
    private fun isStatusAllowed(status: String?): Boolean {
        val value = GlobalState.session?.getValue(ConfigKey.StuvShowHeaderBlacklist)?.split(",")
        return value?.contains(status)?.not() ?: true
    }

    fun requestCallToAction() {
        val statusValue = CallToActionManager.instance.stuvData?.status
        // A non-numeric status returns before unsubscribing, so any earlier subscription stays
        // active.
        if (statusValue.isNotNumeric()) return

        // The old subscription is dropped first, so only one callback stays attached to the topic.
        GlobalState.messageHandler.unsubscribe("#HeaderCallToAction#", MessageFlag.NO_GRACE_PERIOD)
        // For status "4" within the threshold, the query ends "&s=4&d=<mode>&p=0", and the
        // subscribe call appends a trailing "&". Outside the threshold p is "1".
        var url = "appverificationheaderapi/stuvV2?a=header&s=" + statusValue
        CallToActionManager.instance.stuvData?.displayType?.let { mode ->
            url = url + "&d=" + mode.value
        }
        CallToActionManager.instance.stuvData?.isWithinThreshold?.let { withinThreshold ->
            url = url + "&p=" + if (withinThreshold) "0" else "1"
        }

        GlobalState.messageHandler.subscribe("#HeaderCallToAction#", url = url + "&") { topic: String ->
            refreshCallToAction(statusValue, topic)
        }
    }

    fun clearCallToAction() {
        callToActionView?.let { removeSubview(it) }
        callToActionView = null
        CallToActionManager.instance.headerActive = false
        stuvIndicatorDelegate?.onIndicatorCleared()
    }

    /**
     * The height is the sum of all subview heights, and assigning it runs the height setter above.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        var totalHeight = 0f
        subviews.forEach { w -> totalHeight += w.height }
        height = totalHeight
    }

    override fun addDelegate(delegate: TabHeightListener) = delegateList.addDelegate(delegate)

    override fun removeDelegate(delegate: TabHeightListener) = delegateList.removeDelegate(delegate)

    override fun getDelegates(): ArrayList<TabHeightListener> = delegateList.delegates

    /**
     * Nothing happens when the stem is missing or has no children. A blacklisted status skips
     * creating or updating the container but still updates the indicator. Only the first child is
     * shown.
     */
    fun refreshCallToAction(s: String?, topic: String) {
        val callToAction = GlobalState.lazyHandlerOne.findStem(topic)
        if (callToAction != null && callToAction.getChildren().isNotEmpty()) {
            if (isStatusAllowed(s)) {
                val view = callToActionView
                if (view == null) {
                    // isHeaderShowing is fixed when the container is created, and a later update
                    // does not recompute it.
                    val regulatoryHidden = regulatoryHeader.height == 0f
                    val newView = CallToActionContainer(
                        context,
                        callToAction.getChildren().first(),
                        isHeaderShowing = !regulatoryHidden
                    )
                    callToActionView = newView
                    CallToActionManager.instance.headerActive = true
                    addChild(newView)
                } else {
                    view.updateContainer(callToAction.getChildren().first())
                }
            }
            updateStuvIndicator(callToAction)
        }
    }

    private fun notifyDelegatesOfOffset(offset: Float, metrics: ViewportMetrics) {
        // An offset smaller than the top inset is reported as 0. With insetTop 24, a height of 20
        // gives 0 and a height of 80 gives 80.
        val offsetMargin = if (offset < metrics.insetTop) 0f else offset
        delegates.forEach { it.onHeightChanged(offsetMargin) }
        y = 0f
    }

    class HeaderScreenshotBackground(
        context: Context,
    ) : ComponentView(context) {

        override fun onDrawGraphics(rect: ScaledRect, onDraw: ShapeCanvas) {
            // Draws a start-to-end gradient when the regulatory statics enable it, otherwise a
            // solid fill in their background color.
            if (RegulatoryHeaderStatics.gradientEnabled) onDraw.fillGradientRoundedRect(rect, RegulatoryHeaderStatics.gradientStart, RegulatoryHeaderStatics.gradientEnd, floatArrayOf(0f, 1f), 0f) else onDraw.fillRect(rect, RegulatoryHeaderStatics.background)
        }
    }
}

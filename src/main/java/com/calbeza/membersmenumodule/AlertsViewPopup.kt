/*
 * Shows a popup that lists the user's event alert subscriptions under classification headers, and
 * lets the user remove them one at a time or all at once. On first attach it builds a footer and a
 * scrolling list, then requests the alerts from AlertsAPI. Two timers pace the reply: rows appear
 * no sooner than half a second, and a spinner appears only after 0.8 seconds without a reply. A
 * single removal animates its row out at once, but its id is only collected in
 * subscriberIdsByClassification; clearSubscriptions sends the whole batch when the popup is
 * dismissed or hidden, or when a subscription is opened. Opening a subscription either navigates
 * to its page or, for in-play events, subscribes to an in-play topic and searches that tree for
 * the event's OV topic before navigating.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.x
import com.calbeza.gen6.ui.y
import com.calbeza.gen6.util.ModuleId as ModuleName
import com.calbeza.gen6.util.CountdownTimer as Timer
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.pushnotificationslib.EventAlertsResponse
import com.calbeza.pushnotificationslib.EventAlertsResponse.EventAlertClassification.EventAlertSubscription
import logging.LogLevel
import app.theme.ThemePresets

internal class AlertsViewPopup(context: Context) : LayoutView(context),
    AnimatedVisibility, ActionListener, EventAlertListener {

    /**
     * Told onMenuClosed on every flush, and onItemSelected when the list has been emptied or
     * cleared.
     */
    var delegate: MembersMenuListener? = null


    /**
     * Pending removals, keyed by the classification id as a string. For example, removing two rows
     * of classification 7 gives {"7": [a, b]} until the next flush.
     */
    private var subscriberIdsByClassification: MutableMap<String, MutableList<Long>> = mutableMapOf()

    private val listContainer = ValidatedScrollView(context)
    private val clearAllPanel = MembersMenuFooterView(context, this)
    private val alertsList = LayoutView(context)
    /**
     * Added as a child only if no reply has arrived 0.8 seconds after first attach.
     */
    private var spinner = SpinnerButton(context)

    companion object {
        // Caps the popup width. POPUP_HEIGHT caps only the list container, and showAnimator also
        // uses it as the height when the popup has not been laid out yet.
        private const val POPUP_WIDTH = 450f
        private const val POPUP_HEIGHT = 535f

        // Lazy, so the font style is built once on first use and shared by every popup.
        private val textStyleLazy = lazy {
            TextStyle(FontCache.Default(13f), ThemePresets.PresetCarbon0, Gravity.center)
        }

        private val textStyle
            get() = textStyleLazy.value
    }


    override val visibilityMode get() = PopupManager.PopupPosition.None

    override fun onReset() {
    }

    /** The footer's close icon. */
    override fun onConfirm() = dismiss()

    /**
     * Removes every alert through the API in one call, bypassing the pending batch, and animates
     * every row and header out. The delegate is told now, and onRowRemoved tells it again when it
     * finds the list empty, which also shows the no-alerts text.
     */
    override fun onCancel() {
        AlertsAPI.instance.removeAllEventAlerts()
        for (child in alertsList.children) {
            if (child is EventAlertSubscriptionView) {
                prepareItemAnimation(child)
            }
            if (child is ClassificationItem) {
                animateRowOut(child) { onRowRemoved() }
            }
        }
        delegate?.onItemSelected()
    }

    override fun show() {
        // No-op
    }

    /**
     * Flushes pending removals before the popup layer dismisses the view.
     */
    override fun dismiss() {
        clearSubscriptions()
        super.dismiss()
    }

    /**
     * Only flushes pending removals; the view itself stays where it is.
     */
    override fun hide() {
        clearSubscriptions()
    }

    /**
     * Queues the row's subscriber id for the next flush instead of calling the API, then collapses
     * the row. A row missing either its subscription or its classification id is ignored.
     */
    override fun onItemSelected(item: EventAlertSubscriptionView) {
        val sub = item.subscription
        val classificationId = item.classificationId

        if (sub != null && classificationId != null) {

            // The list is stored back in the map, so later removals in the same classification
            // append to it.
            val subscriberIds = subscriberIdsByClassification[classificationId.toString()] ?: mutableListOf()
            subscriberIds.add(sub.subscriberId)
            subscriberIdsByClassification[classificationId.toString()] = subscriberIds


            prepareItemAnimation(item)

            runRowRemoval(classificationId, item) { onRowRemoved() }
        }
    }

    /**
     * Flushes first so the queued removals reach the API before leaving. The subscription opens
     * 0.5 seconds after the menu is asked to close.
     */
    override fun onSubscriptionSelected(subscription: EventAlertSubscription) {
        clearSubscriptions()
        membersMenuHost?.closeMenu()
        after(0.5f) { openSubscription(subscription, this) }
    }

    // Sends the removed subscriber ids, grouped by classification, and resets the pending list
    private fun clearSubscriptions() {
        delegate?.onMenuClosed()
        // An empty map skips the API call.
        if (subscriberIdsByClassification.size > 0) {
            AlertsAPI.instance.removeEvents(subscriberIdsByClassification)
        }
        subscriberIdsByClassification.clear()
    }

    // Removes the classification header once its last subscription row has gone
    private fun runRowRemoval(classificationId: Int, item: EventAlertSubscriptionView, cb: () -> Unit) {
        // The tapped row is still a child while its collapse runs, so it is filtered out; any
        // other row with the same classification id keeps the header. cb runs only when the header
        // goes, so the empty check happens only then.
        val hasRemainingForClassification = alertsList.children
            .filter { (it as? EventAlertSubscriptionView) != item }
            .any { (it as? EventAlertSubscriptionView)?.classificationId == classificationId }

        if (hasRemainingForClassification) {
            return
        }

        // first throws if no header carries this id; buildRows adds each classification's header
        // before its rows.
        val group = alertsList.children
            .first { (it as? ClassificationItem)?.classificationId == classificationId } as? ClassificationItem

        if (group != null) {
            animateRowOut(group, cb)
        }
    }

    /**
     * The count reaches 0 only once both rows and headers have left the list.
     */
    private fun onRowRemoved() {
        if (alertsList.children.count() == 0) {
            delegate?.onItemSelected()
            showNoAlerts()
        }
    }

    /**
     * Collapses a subscription row's height to 0 and fades its alpha from 1 to 0 over 0.3 seconds.
     * The row leaves the list only when the height tween completes, and no callback follows.
     */
    private fun prepareItemAnimation(
        item: EventAlertSubscriptionView,
    ) {
        AnimationGroup(
            Easing.easeInOutFunction, 0.3f, list = arrayOf(
                createTween({
                    item.height = it
                    item.requestChildUpdate()
                }, { item.height }, { 0f }, 0.3f, Easing.easeInOutFunction).also {
                    it.onComplete { item.removeFromParent() }
                },
                createTween({ item.alpha = it }, { 1f }, { 0f }, 0.3f),
            )
        )
    }

    /**
     * Performs the same collapse for a header, with an extra 0.3 argument to its group. cb runs
     * after the header has left the list, so onRowRemoved counts children without it.
     */
    private fun animateRowOut(item: ClassificationItem, cb: (() -> Unit)?) {
        AnimationGroup(
            Easing.easeInOutFunction, 0.3f, 0.3f, arrayOf(
                createTween({
                    item.height = it
                    item.requestChildUpdate()
                }, { item.height }, { 0f }, 0.3f, Easing.easeInOutFunction).also {
                    it.onComplete {
                        item.removeFromParent()
                        cb?.invoke()
                    }
                },
                createTween({ item.alpha = it }, { 1f }, { 0f }, 0.3f),
            )
        )
    }

    /**
     * Replaces the list with a centred no-alerts text, read through subscribe from the members
     * menu module.
     */
    private fun showNoAlerts() {
        val text = SimpleView(context).apply {
            textFormat = textStyle
            subscribe("noalerts", ModuleName.MembersMenuModule) { it }
            alpha = 0f

            // The list container drops out of the layout and the text takes its height, so the
            // popup keeps its size.
            listContainer.includeInLayout = false

            height = listContainer.height
            percentWidth = ScreenMetrics.fullWidth
        }
        // Index 1 is just after the footer, which was the first child added, so the text takes the
        // list's place.
        insertChild(text, 1)
        // Fades the text in while fading the clear-all button out.
        AnimationGroup(
            Easing.easeInOutFunction, 0.3f, 0f, arrayOf(
                createTween({ text.alpha = it }, { 0f }, { 1f }),
                createTween({ clearAllPanel.clearAllButton.alpha = it }, { 1f }, { 0f }),
            )
        )
    }

    override fun onFirstAttach() {
        markTransparent()

        layout = verticalStack()

        var parentWidth = 0f
        var parentHeight = 0f

        // Puts the popup at y equal to the screen height, below view, so showAnimator slides it
        // up. It also keeps margins of 20 across and 200 down.
        UiState.registerObserver(this) {
            y = it.height
            parentWidth = it.width - 20
            parentHeight = it.height - 200
        }

        clearAllPanel.percentWidth = ScreenMetrics.fullWidth
        // Stays disabled until getEventsAlertResponded runs.
        clearAllPanel.clearAllButton.setUserInteractionEnabled(false)
        addChild(clearAllPanel)



        alertsList.percentWidth = ScreenMetrics.fullWidth
        alertsList.layout = verticalStack()
        alertsList.alpha = 0f

        addChild(listContainer)
        listContainer.percentWidth = ScreenMetrics.fullWidth
        listContainer.addChild(alertsList)

        // Uses whatever the observer has set by now. For example, a 1080 by 1920 state gives a
        // width of 450 (1060 capped) and a list height of 535 (1720 capped), while a width of 400
        // gives 380.
        width = parentWidth.coerceAtMost(POPUP_WIDTH)
        if(parentHeight > POPUP_HEIGHT){
            parentHeight = POPUP_HEIGHT
        }
        listContainer.height = parentHeight

        // The response is shown no earlier than the minimum delay; the spinner only appears if loading takes longer
        var eventAlerts: EventAlertsResponse? = null
        // Ticks once after 0.5 seconds and stops itself; the posted block shows a reply that
        // arrived while it was waiting.
        val minimumDelay = Timer(0.5f)
        minimumDelay.onTick = {
            Handler(Looper.getMainLooper()).post {
                eventAlerts?.let { getEventsAlertResponded(it) }
            }
            minimumDelay.stop()
        }
        minimumDelay.start(null)

        var responded = false
        // Stops on its first tick. If a reply has already come, the posted block returns without
        // adding the spinner; otherwise the spinner is centred and faded in over 0.25 seconds.
        val spinnerDelay = Timer(0.8f)
        spinnerDelay.onTick = {
            spinnerDelay.stop()
            Handler(Looper.getMainLooper()).post {
                if (responded) return@post
                spinner.alpha = 0f
                addChild(spinner)
                ComponentView.alignment.centerHorizontally(this@AlertsViewPopup, spinner)
                ComponentView.alignment.centerVertically(this@AlertsViewPopup, spinner)
                createTween({ spinner.alpha = it }, { 0f }, { 1f }, 0.25f)
            }
        }
        spinnerDelay.start(null)

        AlertsAPI.instance.getEventAlerts { response ->
            responded = true
            spinnerDelay.stop()
            // Stored only while the timer waits, so a response shown at once is not shown again
            // by a tick posted just before it.
            if (minimumDelay.active) eventAlerts = response else getEventsAlertResponded(response)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25, 4f)
    }

    /**
     * Follows the superview's scroll and recentres horizontally. For example, a scrollY of 300 at
     * density 2 sets the superview's y to -150, and a superview 800 wide with the popup 450 wide
     * gives x = 175.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        val _superview = superview
        if (_superview is ComponentView) {
            val offset = -ComponentView.divideByDensity(_superview.scrollY.toFloat())
            // Float comparison follows IEEE rules, so 0f equals -0f and y is assigned only when
            // the offset is nonzero.
            if (offset != -0f) {
                _superview.y = offset
            }
            val screenArea = _superview.width
            x = (screenArea / 2) - (width / 2)
        }
    }

    /**
     * Slides the popup from its centred position down to parentHeight. For example, parentHeight
     * 1000 and height 600 move y from 200 to 1000; unlike showAnimator, a height of 0 is used as
     * is.
     */
    override val hideAnimator: Tween get() {
        var parentHeight = 0f

        UiState.registerObserver {
            // the popup root's height: the screen below where the root stands
            parentHeight = it.height - PopupManager.getRootY()
        }

        UiState.unregisterObserver(this, "")
        return createTween(
            { y = it },
            { (parentHeight - height) / 2 },
            { parentHeight },
            ease = Easing.easeOutFunction
        )
    }

    override val showAnimator: Tween get() {
        var parentHeight = 0f

        UiState.registerObserver {
            // the popup root's height: the screen below where the root stands
            parentHeight = it.height - PopupManager.getRootY()
        }

        UiState.unregisterObserver(this)

        // The popup slides in rather than fades: it is shown whole (the popup layer clears a popup's alpha for a fade).
        alpha = 1f
        // The target is read on the slide's first frame, once the popup is laid out; a height still
        // 0 then uses POPUP_HEIGHT. For example, parentHeight 1000 gives a final y of 232.5.
        return createTween(
            { y = it },
            { parentHeight },
            { (parentHeight - (if (height == 0f) POPUP_HEIGHT else height)) / 2 },
            ease = Easing.easeOutFunction
        )
    }

    /**
     * c is this popup, so in-play events go through switchTo and all others through the navigator.
     */
    private fun openSubscription(subscription: EventAlertSubscription, c: AlertsViewPopup) {
        if (subscription.isInPlay) {
            c.switchTo(subscription.pageData)
        } else {
            Navigator.instance.navigateTo(subscription.pageData)
        }
    }

    /**
     * Subscribes to the in-play topic for the user's language and zone, then navigates once the
     * handler finds the event's OV topic.
     */
    private fun switchTo(pageData: String) {
        // Stays "1" when pageData has no 'C', and that case is logged.
        var classificationId: String = "1"
        val charIndex = pageData.indexOf('C')

        if(charIndex == -1){
            GlobalState.logger.log(
                "Unable to get Classification ID for In-Play event from members push notification",
                LogLevel.ERROR,
                mapOf("Page data" to pageData)
            )
        }else{
            // Takes everything after the first 'C', so pageData "xC12" gives "12" and any later
            // 'C' stays in the id.
            classificationId = pageData.substring(charIndex+1)
        }

        // Called by the message handler with the topic name; every outcome other than navigation
        // ends in a logged error.
        fun subscriptionReady(topic: String) {
            val root = GlobalState.store.findStem(topic)
            if (root != null) {
                for (child in root.getChildren()) {
                    // Only children whose id attribute equals classificationId are searched. Each
                    // one whose subtree lacks the event logs an error before the loop moves to the
                    // next.
                    if (child.stemData.getString(ComponentRegistry.idAttribute) != classificationId) {
                        continue
                    }
                    val ovTopic = findOvTopic(child, pageData)
                    if (ovTopic != null) {
                        // For pageData "a/b" and OV topic "OV5", this navigates to
                        // "a#b+OC;IT=OV5;".
                        Navigator.navigateTo("$pageData+OC;IT=$ovTopic;".replace("/", "#"))
                        return
                    }
                    GlobalState.logger.log(
                        "Unable to send user to In-Play event from members push notification",
                        LogLevel.ERROR,
                        mapOf("Page data" to pageData)
                    )
                }
                return
            }
            GlobalState.logger.log(
                "Unable to get OV topic",
                LogLevel.ERROR,
                mapOf("OV reference" to "OVInPlay_${GlobalState.user.languageId} _ ${GlobalState.user.zoneId}")
            )
        }

        GlobalState.messageHandler.subscribe(
            "OVInPlay_${GlobalState.user.languageId}_${GlobalState.user.zoneId}",
            handler = ::subscriptionReady
        )
    }

    /**
     * Depth-first and pre-order, so the first child whose event id matches wins over deeper or
     * later ones. A matching child with no id attribute yields just "OV".
     */
    private fun findOvTopic(current: TopicStem, pageData: String): String? {
        for (child in current.getChildren()) {
            if (pageData == "#IP#EV${child.stemData.getString(ComponentRegistry.eventId)}") {
                val ovCode = child.stemData.getString(ComponentRegistry.idAttribute) ?: ""
                return "OV$ovCode"
            }
            val result = findOvTopic(child, pageData)
            if (result != null) return result
        }
        return null
    }

    /**
     * Drops the spinner, enables clear-all, queues the row build on the validator, then fades the
     * list in 0.5 seconds later.
     */
    private fun getEventsAlertResponded(response: EventAlertsResponse) {
        spinner.removeFromParent()
        clearAllPanel.clearAllButton.setUserInteractionEnabled(true)

        GlobalState.validator.postCallback { buildRows(response, this) }

        after(0.5f) {
            startEntrance(this)
        }
    }

    /**
     * Builds one flat list in which each header is followed by its subscription rows;
     * runRowRemoval and onRowRemoved both depend on that order and on the shared classification
     * id.
     */
    private fun buildRows(response: EventAlertsResponse, c: AlertsViewPopup) {
        for (classification in response.classifications) {
            val id = classification.id

            val classificationItem = ClassificationItem(c.context)

            classificationItem.percentWidth = ScreenMetrics.fullWidth
            classificationItem.classificationId = id
            classificationItem.text = classification.name
            c.alertsList.addChild(classificationItem)

            for (subscription in classification.subscriptions) {
                val item =
                    EventAlertSubscriptionView(c.context, c)

                item.classificationId = id
                item.subscription = subscription

                c.alertsList.addChild(item)
                // A layout update is requested after each subscription row is added.
                c.alertsList.requestChildUpdate()
            }
        }
    }

    /**
     * Raises alertsList from the alpha 0 set on first attach to 1, over 0.2 seconds.
     */
    private fun startEntrance(c: AlertsViewPopup) {
        createTween({ c.alertsList.alpha = it }, { 0f }, { 1f }, 0.2f)
    }
}

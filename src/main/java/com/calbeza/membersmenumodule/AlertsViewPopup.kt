package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.view.children
import com.calbeza.gen6.data.AttributeKey
import com.calbeza.gen6.data.DataHub
import com.calbeza.gen6.data.DataNode
import com.calbeza.gen6.data.EventNode
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.ui.Animation
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BaseView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Font
import com.calbeza.gen6.ui.Graphics
import com.calbeza.gen6.ui.Percent
import com.calbeza.gen6.ui.PopupContent
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenObserver
import com.calbeza.gen6.ui.ScrollContainer
import com.calbeza.gen6.ui.StackContainer
import com.calbeza.gen6.ui.TextAlignment
import com.calbeza.gen6.ui.TextFormat
import com.calbeza.gen6.ui.TextLabel
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.animate
import com.calbeza.gen6.util.ModuleId as ModuleName
import com.calbeza.gen6.util.CountdownTimer as Timer
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.pushnotificationslib.EventAlertsResponse
import com.calbeza.pushnotificationslib.EventAlertsResponse.EventAlertClassification.EventAlertSubscription
import logging.LogLevel
import theme.Palette

internal class AlertsViewPopup(context: Context) : StackContainer(context),
    PopupContent, FooterViewDelegate, EventAlertSubscriptionViewDelegate {

    var delegate: MembersMenuListener? = null


    /**
     * Removed subscriber ids are buffered here and sent in one call when the popup is dismissed,
     * closed or a subscription is opened.
     */
    private var subscriberIdsByClassification: MutableMap<String, MutableList<Long>> = mutableMapOf()

    private val listContainer = ScrollContainer(context)
    private val clearAllPanel = FooterView(context, this)
    private val alertsList = StackContainer(context)
    private var spinner = SpinnerButton(context)

    companion object {
        private const val POPUP_WIDTH = 450f
        private const val POPUP_HEIGHT = 535f

        // Lazy so the palette is read on first use and the format is shared by all instances.
        private val textStyleLazy = lazy {
            TextFormat(Font.Default(13f), Palette.noAlertsText(), TextAlignment.center)
        }

        private val textStyle
            get() = textStyleLazy.value
    }


    override fun backgroundStyle(): PopupManager.BackgroundStyle {
        return PopupManager.BackgroundStyle.None
    }

    override fun popupRemoved() {
    }

    override fun clearAllPressed() {
        AlertsAPI.getInstance().clearAll()
        for (child in alertsList.children) {
            if (child is EventAlertSubscriptionView) {
                prepareItemAnimation(child)
            }
            if (child is ClassificationItem) {
                animateRowOut(child) { onRowRemoved() }
            }
        }
        delegate?.onAllAlertsRemoved()
    }

    override fun popupShown() {
        // No-op
    }

    override fun popupDismissed() {
        clearSubscriptions()
    }

    override fun popupClosed() {
        clearSubscriptions()
    }

    override fun subscriptionRemoved(item: EventAlertSubscriptionView) {
        val sub = item.subscription
        val classificationId = item.classificationId

        if (sub != null && classificationId != null) {

            // Keyed by the classification id as a string. Ids are appended without checking for
            // duplicates.
            val subscriberIds = subscriberIdsByClassification[classificationId.toString()] ?: mutableListOf()
            subscriberIds.add(sub.subscriberId)
            subscriberIdsByClassification[classificationId.toString()] = subscriberIds


            prepareItemAnimation(item)

            runRowRemoval(classificationId, item) { onRowRemoved() }
        }
    }

    override fun subscriptionSelected(subscription: EventAlertSubscription) {
        // Pending removals are sent before closing. The later dismiss or close call finds the map
        // empty, so removeSubscriptions is not sent twice.
        clearSubscriptions()
        membersMenu()?.close()
        after(0.5f) { openSubscription(subscription, this) }
    }

    // Sends the removed subscriber ids, grouped by classification, and resets the pending list
    private fun clearSubscriptions() {
        delegate?.onAlertsChanged()
        // Skips the API call when nothing was removed, but onAlertsChanged still fires.
        if (subscriberIdsByClassification.size > 0) {
            AlertsAPI.getInstance().removeSubscriptions(subscriberIdsByClassification)
        }
        subscriberIdsByClassification.clear()
    }

    // Removes the classification header once its last subscription row has gone
    private fun runRowRemoval(classificationId: Int, item: EventAlertSubscriptionView, cb: () -> Unit) {
        // The row being removed is still a child until its collapse animation finishes, so it is
        // filtered out before checking for other rows in the same classification.
        val hasRemainingForClassification = alertsList.children
            .filter { (it as? EventAlertSubscriptionView) != item }
            .any { (it as? EventAlertSubscriptionView)?.classificationId == classificationId }

        // While other rows of this classification remain, the header stays and the callback is
        // never invoked.
        if (hasRemainingForClassification) {
            return
        }

        // buildRows always adds a header before its rows, so a match exists; first would throw if
        // none did.
        val group = alertsList.children
            .first { (it as? ClassificationItem)?.classificationId == classificationId } as? ClassificationItem

        if (group != null) {
            animateRowOut(group, cb)
        }
    }

    private fun onRowRemoved() {
        if (alertsList.children.count() == 0) {
            delegate?.onAllAlertsRemoved()
            showNoAlerts()
        }
    }

    private fun prepareItemAnimation(
        item: EventAlertSubscriptionView,
    ) {
        AnimationGroup(
            Easing.standard(), 0.3f, animations = arrayOf(
                animate({
                    item.height = it
                    item.requestChildUpdate()
                }, { item.height }, { 0f }, 0.3f, Easing.standard()).also {
                    // The row leaves the list only once its height reaches 0. The fade runs
                    // alongside.
                    it.onComplete { item.removeFromParent() }
                },
                animate({ item.alpha = it }, { 1f }, { 0f }, 0.3f),
            )
        )
    }

    private fun animateRowOut(item: ClassificationItem, cb: (() -> Unit)?) {
        AnimationGroup(
            Easing.standard(), 0.3f, 0.3f, arrayOf(
                animate({
                    item.height = it
                    item.requestChildUpdate()
                }, { item.height }, { 0f }, 0.3f, Easing.standard()).also {
                    it.onComplete {
                        item.removeFromParent()
                        // The callback runs after removal, so onRowRemoved sees the updated child
                        // count.
                        cb?.invoke()
                    }
                },
                animate({ item.alpha = it }, { 1f }, { 0f }, 0.3f),
            )
        )
    }

    private fun showNoAlerts() {
        val text = TextLabel(context).apply {
            textFormat = textStyle
            setLocalisedText("noalerts", ModuleName.MembersMenuModule)
            alpha = 0f

            // Takes the list out of layout and gives the label the list's height, so the popup
            // keeps its size.
            listContainer.includeInLayout = false

            height = listContainer.height
            percentWidth = Percent.hundred()
        }
        // Index 1 places the label directly after the footer, which was added first.
        insertChild(text, 1)
        AnimationGroup(
            Easing.standard(), 0.3f, 0f, arrayOf(
                animate({ text.alpha = it }, { 0f }, { 1f }),
                animate({ clearAllPanel.clearAllButton.alpha = it }, { 1f }, { 0f }),
            )
        )
    }

    override fun createChildren() {
        prepareView()

        layout = verticalStack()

        var parentWidth = 0f
        var parentHeight = 0f

        ScreenObserver.addObserver(this) {
            // Starts the popup at screen height, where showAnimation begins.
            y = it.height
            // Leaves a 20 margin. For example, a 400-wide screen gives 380, which is then capped
            // at POPUP_WIDTH.
            parentWidth = it.width - 20
            // For example, a 1000-tall screen gives 800, capped to 535 below.
            parentHeight = it.height - 200
        }

        clearAllPanel.percentWidth = Percent.hundred()
        // Clear-all stays disabled until alerts have loaded.
        clearAllPanel.clearAllButton.setUserInteractionEnabled(false)
        addChild(clearAllPanel)



        alertsList.percentWidth = Percent.hundred()
        alertsList.layout = verticalStack()
        // Hidden until startEntrance fades it in.
        alertsList.alpha = 0f

        addChild(listContainer)
        listContainer.percentWidth = Percent.hundred()
        listContainer.addChild(alertsList)

        width = parentWidth.coerceAtMost(POPUP_WIDTH)
        if(parentHeight > POPUP_HEIGHT){
            parentHeight = POPUP_HEIGHT
        }
        listContainer.height = parentHeight

        // The response is shown no earlier than the minimum delay; the spinner only appears if loading takes longer
        var eventAlerts: EventAlertsResponse? = null
        // A response that arrives within 0.5s is stored and shown when this timer fires. One that
        // arrives later finds the timer stopped and is shown at once.
        val minimumDelay = Timer(0.5f)
        minimumDelay.addListener {
            Handler(Looper.getMainLooper()).post {
                eventAlerts?.let { getEventsAlertResponded(it) }
            }
            // Stopped after the first tick so it fires only once.
            minimumDelay.stop()
        }
        minimumDelay.start()

        val spinnerDelay = Timer(0.8f)
        spinnerDelay.addListener {
            Handler(Looper.getMainLooper()).post {
                spinner.alpha = 0f
                addChild(spinner)
                BaseView.constraints().centerX(this@AlertsViewPopup, spinner)
                BaseView.constraints().centerY(this@AlertsViewPopup, spinner)
                animate({ spinner.alpha = it }, { 0f }, { 1f }, 0.25f)
            }
        }
        spinnerDelay.start()

        AlertsAPI.getInstance().getEventAlerts { response ->
            eventAlerts = response
            // The spinner is added only if no response has come within 0.8s.
            spinnerDelay.stop()
            if (!minimumDelay.active) {
                getEventsAlertResponded(response)
            }
        }
    }

    override fun drawBackground(rect: ScaledRect, graphics: Graphics) {
        graphics.fillRoundedRect(rect, Palette.popupBackground(), 4f)
    }

    override fun didLayout() {
        super.didLayout()
        val _superview = superview
        if (_superview is BaseView) {
            val offset = -_superview.contentOffset().y
            // -0f equals 0f in Float comparison, so this only skips a zero scroll offset.
            if (offset != -0f) {
                _superview.y = offset
            }
            val screenArea = _superview.width
            // Centres horizontally. For example, an 800-wide superview and width 450 give x = 175.
            x = (screenArea / 2) - (width / 2)
        }
    }

    override fun hideAnimation(): Animation {
        var parentHeight = 0f

        ScreenObserver.addObserver {
            parentHeight = it.height
        }

        ScreenObserver.removeObserver(this, "")
        return animate(
            { y = it },
            { (parentHeight - height) / 2 },
            { parentHeight },
            easing = Easing.popup()
        )
    }

    override fun showAnimation(): Animation {
        var parentHeight = 0f

        ScreenObserver.addObserver {
            parentHeight = it.height
        }

        detachScreenObservers()

        // Height is still 0 before the first layout, so POPUP_HEIGHT is used. For example,
        // parentHeight 1000 gives a final y of 232.5.
        val targetHeight = if(height == 0f) POPUP_HEIGHT else height
        return animate(
            { y = it },
            { parentHeight },
            { (parentHeight - targetHeight) / 2 },
            easing = Easing.popup()
        )
    }

    private fun openSubscription(subscription: EventAlertSubscription, c: AlertsViewPopup) {
        if (subscription.isInPlay) {
            c.switchTo(subscription.pageData)
        } else {
            Navigator.current().navigate(subscription.pageData)
        }
    }

    private fun switchTo(pageData: String) {
        // Used when pageData has no 'C'. Otherwise it is replaced by everything after the first
        // 'C'.
        var classificationId: String = "1"
        val charIndex = pageData.indexOf('C')

        if(charIndex == -1){
            DataHub.logger().log(
                "Unable to get Classification ID for In-Play event from members push notification",
                LogLevel.ERROR,
                mapOf("Page data" to pageData)
            )
        }else{
            classificationId = pageData.substring(charIndex+1)
        }

        fun subscriptionReady(topic: String) {
            val root = DataHub.dataTree().findTopic(topic)
            if (root != null) {
                for (child in root.children) {
                    // Only the child whose identifier equals the parsed classification id is
                    // searched.
                    if (child.properties().valueFor(AttributeKey.identifier()) != classificationId) {
                        continue
                    }
                    val ovTopic = findOvTopic(child, pageData)
                    if (ovTopic != null) {
                        // Every "/" in the target is sent as "#".
                        Navigator.navigateTo("$pageData+OC;IT=$ovTopic;".replace("/", "#"))
                        return
                    }
                    // Logged for each matching classification in which the event is not found.
                    DataHub.logger().log(
                        "Unable to send user to In-Play event from members push notification",
                        LogLevel.ERROR,
                        mapOf("Page data" to pageData)
                    )
                }
                // The tree was found, so the OV-topic error below is not logged even if nothing
                // matched.
                return
            }
            DataHub.logger().log(
                "Unable to get OV topic",
                LogLevel.ERROR,
                mapOf("OV reference" to "OVInPlay_${DataHub.sessionInfo().languageId()} _ ${DataHub.sessionInfo().zoneId()}")
            )
        }

        DataHub.subscriptions().subscribe(
            "OVInPlay_${DataHub.sessionInfo().languageId()}_${DataHub.sessionInfo().zoneId()}",
            onReady = ::subscriptionReady
        )
    }

    private fun findOvTopic(current: DataNode, pageData: String): String? {
        for (child in current.children) {
            // Depth-first search. pageData must equal "#IP#EV" plus the event id exactly. A
            // missing identifier yields "OV".
            if (child is EventNode && pageData == "#IP#EV${child.eventId()}") {
                val ovCode = child.properties().valueFor(AttributeKey.identifier()) ?: ""
                return "OV$ovCode"
            }
            val result = findOvTopic(child, pageData)
            if (result != null) return result
        }
        return null
    }

    private fun getEventsAlertResponded(response: EventAlertsResponse) {
        spinner.removeFromParent()
        clearAllPanel.clearAllButton.setUserInteractionEnabled(true)

        // Rows are built on the update queue, and the list fades in 0.5s later.
        DataHub.updateQueue().post { buildRows(response, this) }

        after(0.5f) {
            startEntrance(this)
        }
    }

    private fun buildRows(response: EventAlertsResponse, c: AlertsViewPopup) {
        for (classification in response.classifications) {
            val id = classification.id

            val classificationItem = ClassificationItem(c.context)

            classificationItem.percentWidth = Percent.hundred()
            classificationItem.classificationId = id
            classificationItem.updateTitle(classification.name)
            c.alertsList.addChild(classificationItem)

            for (subscription in classification.subscriptions) {
                val item =
                    EventAlertSubscriptionView(c.context, c)

                item.classificationId = id
                item.subscription = subscription

                c.alertsList.addChild(item)
                c.alertsList.requestChildUpdate()
            }
        }
    }

    private fun startEntrance(c: AlertsViewPopup) {
        animate({ c.alertsList.alpha = it }, { 0f }, { 1f }, 0.2f)
    }
}

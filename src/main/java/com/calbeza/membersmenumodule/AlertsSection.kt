/*
 * Manages the alert settings section of the menu. It is a vertical container whose child rows are
 * built from topic stems by style, and it keeps a bitmask of global alert categories in step with
 * the server. On first attach it loads global alerts through AlertsAPI, stores the active flag and
 * category list, and passes the response to every child that is a GlobalAlertListener; only after
 * that does it fade in. Switch rows report taps to onToggled, which changes one bit and sends the
 * new mask with setGlobalAlerts. Match alert changes reach onAlertsUpdated, and a reload is
 * triggered when they flip the active state; the section stays a match alerts delegate from first
 * attach until recursiveDetachStem.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import com.calbeza.pushnotificationslib.AlertCategory
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.pushnotificationslib.ClassificationSubscription
import com.calbeza.pushnotificationslib.GlobalAlertsResponse
import com.calbeza.pushnotificationslib.MatchAlertsBridge
import com.calbeza.pushnotificationslib.MatchAlertsDelegate
import com.calbeza.pushnotificationslib.PushNotificationsManager
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.PermissionType
import kotlin.reflect.full.primaryConstructor
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

class AlertsSection(context: Context) : StemContainerView(context), ToggleListener, MatchAlertsDelegate {

    /**
     * True when the last global alerts response or match alert update reported at least one active
     * alert. onAlertsUpdated compares against it to decide whether to reload.
     */
    private var hasActiveAlerts = false
    /**
     * Categories currently on, decoded from the server mask. onToggled recombines it into a mask
     * before flipping one bit, so it must hold the latest response for the sent mask to keep the
     * other categories as they are.
     */
    private var flagSettings: List<AlertCategory> = listOf()

    /*
    Fetches global alerts before updating the view
    */
    private fun refreshAlerts(callback: (() -> Unit)? = null) {
        // The response arrives asynchronously, and the optional callback runs only after the state
        // and the children have been updated from it.
        AlertsAPI.instance.getGlobalAlerts { response -> onAlertsLoaded(callback, response) }
    }

    /*
    Builds flagSettings from the server's 'flag' bitmask —
    present flag = true/on,
    absent flag = false/off
    Called on window creation and updated when notifying of changes to alerts subscriptions
    */
    private fun onAlertsLoaded(callback: (() -> Unit)?, result: GlobalAlertsResponse) {
        hasActiveAlerts = result.hasActiveAlerts
        flagSettings = AlertCategory.alertsForMask(result.flag)
        // Subviews that don't implement GlobalAlertListener are skipped. Every listener gets the
        // same response object, so the switch rows and the alerts list item all update from one
        // fetch.
        subviews.forEach { (it as? GlobalAlertListener)?.onGlobalAlertsReceived(result) ?: return@forEach }
        callback?.invoke()
    }

    private fun onAlertsRefresh() = refreshAlerts()

    private fun animateIn() {
        // Tweens alpha from the value given by zeroAlpha to the one given by fullAlpha, with a
        // duration argument of 0.2f and quartic ease in-out. Each step is written through
        // applyAlpha.
        createTween(::applyAlpha, ::zeroAlpha, ::fullAlpha, 0.2f, QuartEasing.easeInOutFunction)
    }

    private fun applyAlpha(alpha: Float) {
        this@AlertsSection.alpha = alpha
    }

    private fun zeroAlpha() = 0f

    private fun fullAlpha() = 1f

    /**
     * An alert counts as active when its alertTypes is non-zero. If nothing was active before, the
     * first active one sets hasActiveAlerts true and ends both loops. If something was active, the
     * flag becomes whether any alert checked is non-zero: for alertTypes 0, 2, 0 it stays true,
     * and for 0, 0 it becomes false. An empty list sets it false directly.
     */
    override fun onAlertsUpdated(data: List<ClassificationSubscription>) {
        val currentlyHasActive = hasActiveAlerts
        if(data.isEmpty()) hasActiveAlerts = false
        var anyActive = false
        loop@ for(classificationSubscription in data) {
            for (subscribedAlert in classificationSubscription.subscriptions) {
                if(!currentlyHasActive && subscribedAlert.alertTypes != 0) {
                    hasActiveAlerts = true
                    break@loop
                }
                if (currentlyHasActive) {
                    anyActive = anyActive || subscribedAlert.alertTypes != 0
                    hasActiveAlerts = anyActive
                }
            }
        }
        // Reload the global alerts once the active state has changed
        if(currentlyHasActive != hasActiveAlerts) after(1f) { onAlertsRefresh() }
    }

    /**
     * A switch row with no category returns before anything is changed or sent.
     */
    override fun onToggled(to: Boolean, on: GlobalAlertSwitchItem) {
        val alertCategory = on.globalAlertsSetting ?: return
        val newFlag = alertCategory.getAlertId()
        // Switching on sets the category's bit and switching off clears it, and alertsForMask
        // turns the result back into a category list. For example, a mask of 5 with an alertId of 4
        // switched off gives 1.
        flagSettings = AlertCategory.alertsForMask(AlertCategory.run { flagSettings.combineMask() }.let { if(to) it or newFlag else it and newFlag.inv() })
        // The mask is recombined from the decoded list rather than taken from the bit arithmetic,
        // so what is sent matches what flagSettings now holds.
        val mask = AlertCategory.run { flagSettings.combineMask() }
        AlertsAPI.instance.setGlobalAlerts(mask)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        layout = verticalStack()
        // Starts invisible so that the section appears, through animateIn, only once the first
        // response has filled in the children.
        alpha = 0f
        refreshAlerts(::animateIn)
        // Registration lets the section receive onAlertsUpdated; recursiveDetachStem removes it
        // again.
        MatchAlertsBridge.MatchAlertsDelegates.register(this)
    }

    // The menu drops its cached tab views this way (at logout): the section leaves the global list it joined.
    override fun recursiveDetachStem() {
        super.recursiveDetachStem()
        MatchAlertsBridge.MatchAlertsDelegates.instance.removeDelegate(this)
    }

    override fun onDeviceIdChanged(deviceId: String) {
    }

    /**
     * Builds a child for a stem by reading its style string, looking the style up in typeMap to
     * get a class, and calling that class's primary constructor. At each missing step it logs an
     * error and returns null, so no child is added for that stem.
     */
    override fun createChildInstance(stem: TopicStem): ComponentView? {
        val style: String = stem.stemData.getString(ComponentRegistry.STYLE) ?: return null.also {
            GlobalState.logger.log(
                "STYLE missing in stem",
                LogLevel.ERROR)
        }
        val resolvedType = typeMap[style] ?: return null.also {
            GlobalState.logger.log(
                "No list item exists",
                LogLevel.ERROR,
                LogFieldFactory.create(
                    "Style ID",
                    style
                ))
        }
        val constructor = resolvedType.primaryConstructor
        // The arguments are fixed to the context and this section as the ToggleListener, so every
        // mapped class needs a primary constructor taking exactly those two.
        val item = constructor?.call(context, this) ?: return null.also {
            GlobalState.logger.log(
                "No list item exists",
                LogLevel.ERROR,
                LogFieldFactory.create(
                    "Style ID",
                    style
                ))}
        // If the created object is neither a GlobalAlertSwitchItem nor a LayoutView, this cast
        // throws ClassCastException instead of returning null.
        val newChild = item as? GlobalAlertSwitchItem ?: item as LayoutView
        newChild.percentWidth = ScreenMetrics.fullWidthPercent()
        return newChild
    }

    /**
     * Row shown while alerts exist, with a tappable column of two subscribed labels on the left
     * and a clear-all button on the right. Tapping the column calls listener.onHide and tapping
     * the button calls listener.onShow. In AlertsListItem, onHide opens the alerts popup and
     * onShow clears the alerts.
     */
    class EventAndViewAlertsRow(context: Context) : LayoutView(context), WidthListener {
        private companion object {
            val eventAlertsFormat = TextStyle(
                font = FontCache.Default(14f),
                color = ThemePresets.PresetRose0,
                alignment = Gravity.left
            )

            val viewAlertsFormat = TextStyle(
                font = FontCache.Default(12f),
                color = ThemePresets.PresetBlack1Third,
                alignment = Gravity.left
            )
        }

        /**
         * Set by AlertsListItem in its onFirstAttach; while it is null, taps do nothing.
         */
        var listener: MenuItemVisibilityListener? = null
        private val container = LayoutView(context)
        private val eventAlertsLabel = SimpleView(context)
        private val viewAlertsLabel = SimpleView(context)
        private val clearAllButton = ClearAlertsButton(context, this)

        private fun onClearAlertsTap(tap: Tap) {
            clearAlerts(tap)
        }

        private fun onShowDialogTap(tap: Tap) {
            showAlertsDialog(tap)
        }

        /**
         * ClearAlertsButton calls this before it stores its new width, so the width has to come
         * from the argument and not from the button. A 300 wide row with an 85 wide button gives
         * the column 195.
         */
        override fun onWidthChanged(newWidth: Float) {
            container.width = width - newWidth - 20f
        }

        override fun onFirstAttach() {
            layout = horizontalFill(0f, 15f, 11f, 0f, false)
            percentWidth = ScreenMetrics.fullWidthPercent()
            container.layout = verticalStack(3f)
            container.tapHandler = ::onShowDialogTap
            addChild(container)

            eventAlertsLabel.autosizeToTextHeight = true
            eventAlertsLabel.autosizeToTextWidth = true
            // The identity transform shows the subscribed value unchanged.
            eventAlertsLabel.subscribe("eventalerts", ModuleId.MembersMenuModule) { it }
            eventAlertsLabel.textFormat = eventAlertsFormat
            container.addChild(eventAlertsLabel)
            viewAlertsLabel.autosizeToTextWidth = true
            viewAlertsLabel.autosizeToTextHeight = true
            viewAlertsLabel.subscribe("viewalerts", ModuleId.MembersMenuModule) { it }
            viewAlertsLabel.textFormat = viewAlertsFormat
            container.addChild(viewAlertsLabel)
            clearAllButton.delegate = this
            clearAllButton.tapHandler = ::onClearAlertsTap
            addChild(clearAllButton)
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            // Repeats the onWidthChanged calculation on every child pass, keeping 20 between the
            // column and the button.
            container.width = width - clearAllButton.width - 20f
        }

        fun clearAlerts(tap: Tap) {
            listener?.onShow()
        }

        fun showAlertsDialog(tap: Tap) {
            listener?.onHide()
        }

    }

    /**
     * Row shown while no alerts exist: a left label takes the remaining width, and a right-aligned
     * value label is sized to its text.
     */
    class NoneSetAlertsRow(context: Context) : LayoutView(context) {

        private companion object {
            const val MARGIN_RIGHT = 22
            val labelFormat = TextStyle(
                font = FontCache.Default(14f),
                color = ThemePresets.PresetRose0,
                alignment = Gravity.left
            )
            val valueFormat = TextStyle(
                font = FontCache.Default(14f),
                color = ThemePresets.PresetRose0,
                alignment = Gravity.right
            )
        }

        private val eventAlertsLabel = SimpleView(context)
        private val noneSetLabel = SimpleView(context)

        /**
         * Transform for the noneset subscription. It returns the text unchanged but first asks for
         * a child update, so onChildrenUpdate re-measures the left label after the text changes.
         */
        private fun onNoneSet(value: String): String {
            return onNoneSetSelected(value)
        }

        private fun onNoneSetSelected(value: String): String {
            requestChildUpdate()
            return value
        }

        override fun onFirstAttach() {
            layout = horizontalFill(0f, 15f, 11f, 0f, false)
            percentWidth = ScreenMetrics.fullWidthPercent()
            eventAlertsLabel.autosizeToTextHeight = true
            eventAlertsLabel.subscribe("eventalerts", ModuleId.MembersMenuModule) { it }
            eventAlertsLabel.textFormat = labelFormat
            noneSetLabel.autosizeToTextWidth = true
            noneSetLabel.autosizeToTextHeight = true
            noneSetLabel.subscribe("noneset", ModuleId.MembersMenuModule, ::onNoneSet)
            noneSetLabel.textFormat = valueFormat
            addChild(eventAlertsLabel)
            addChild(noneSetLabel)
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            // The left label gets whatever the value text leaves, minus MARGIN_RIGHT. A 320 wide
            // row with 60 wide text gives 238.
            eventAlertsLabel.width = width - noneSetLabel.getTextStyle().width - MARGIN_RIGHT
        }
    }

    /*
     List item that shows either the active alerts row or the none-set row
     */
    class AlertsListItem(context: Context, toggleableListItemDelegate: ToggleListener) : LayoutView(context), StemObserver, GlobalAlertListener, MenuItemVisibilityListener, MembersMenuListener {

        override var stem: TopicStem? = null
        /**
         * Popup currently shown, kept so that onMenuClosed can remove it.
         */
        private var dialog: AlertsViewPopup? = null
        /**
         * True only while a popup is being added or removed, so a nested onHide or onMenuClosed
         * made during that call returns without acting.
         */
        private var dialogShowing = false
        // Possible views
        private var alertsRow = EventAndViewAlertsRow(context)
        private var emptyRow = NoneSetAlertsRow(context)

        /**
         * Set by every assignment to hasAlerts, even of the same value, and consumed by
         * onLayoutChildren, which swaps rows only while it is set.
         */
        private var alertsChanged = false
        var hasAlerts = false
            set(value) {
                field = value
                alertsChanged = true
                requestChildUpdate()
            }

        /**
         * Reached from the clear-all button. While alerts are showing, it switches to the empty
         * row and asks AlertsAPI to remove all event alerts; otherwise it does nothing.
         */
        override fun onShow() {
            if(!hasAlerts) return
            hasAlerts = false
            requestChildUpdate()
            AlertsAPI.instance.removeAllEventAlerts()
        }

        override fun onLayoutChildren() {
            // The row chosen by hasAlerts replaces the shown one once hasAlerts is set: adding it asks for another pass.
            if (!alertsChanged) return
            alertsChanged = false
            // toList iterates a snapshot, so changes to subviews during the onLayoutPass calls
            // can't disturb the loop.
            subviews.toList().forEach { (it as ComponentView).onLayoutPass() }
            addChild(if (hasAlerts) alertsRow else emptyRow)
        }

        override fun onFirstAttach() {
            layout = verticalStack()
            percentWidth = ScreenMetrics.fullWidthPercent()
            // Routes taps in the alerts row to onShow and onHide here.
            alertsRow.listener = this
        }

        override fun onReset() {
        }

        /**
         * Switches to the empty row like onShow but makes no API call.
         */
        override fun onItemSelected() {
            if(!hasAlerts) return
            hasAlerts = false
            requestChildUpdate()
        }

        override fun onGlobalAlertsReceived(globalAlerts: GlobalAlertsResponse) {
            // The assignment happens even when the value is unchanged, which still marks
            // alertsChanged and re-adds a row on the next layout pass.
            hasAlerts = globalAlerts.hasActiveAlerts
        }

        /**
         * Reached by tapping the alerts text column. A popup with a darkwash of 0.5 is created
         * only while alerts are showing and no add or remove is in progress, and it replaces any
         * earlier reference held in dialog.
         */
        override fun onHide() {
            if(hasAlerts && !dialogShowing) {
                dialog = AlertsViewPopup(context).also {
                    dialogShowing = true
                    it.delegate = this
                    PopupManager.addPopupWithDarkwash(it, 0.5f)
                    dialogShowing = false
                }
            }
        }

        /**
         * The reference is cleared before removal, so a nested call finds nothing left to remove.
         */
        override fun onMenuClosed() {
            if(dialogShowing) return
            dialog?.let {
                dialogShowing = true
                dialog = null
                PopupManager.removePopup(it, 0.5f)
                dialogShowing = false
            }
        }
    }

    /**
     * Fixed-size outlined button that reports a width change to its WidthListener before storing
     * the new width.
     */
    class ClearAlertsButton(context: Context, delegate: WidthListener) : ComponentView(context) {
        private companion object {
            val labelFormat = TextStyle(
                font = FontCache.DefaultBold(12f),
                color = ThemePresets.PresetRose0,
                alignment = Gravity.center
            )
        }
        var delegate: WidthListener = delegate
        val label = SimpleView(context)
        override var width: Float = 0f
            set(value) {
                // Equal values don't notify. The 85 assigned in onFirstAttach differs from the
                // initial 0, so the delegate hears the starting width.
                if (value != field) {
                    delegate.onWidthChanged(value)
                }
                field = value
            }

        override fun onFirstAttach() {
            markTransparent()
            width = 85f
            height = 25f
            label.autosizeToTextWidth = true
            label.subscribe("clearall", ModuleId.MembersMenuModule) { it }
            addChild(label)
        }

        override fun onChildrenUpdate() {
            // On each child pass, stretches the label to the button's height, applies the bold
            // format and centres it horizontally.
            label.height = height
            label.textFormat = labelFormat
            label.getTextStyle()
            ComponentView.alignment.centerHorizontally(this, label)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetPaleGrey2, ThemePresets.PresetPaleGrey1, 1f, 2f)
        }
    }

    /**
     * Implemented by EventAndViewAlertsRow so it can resize its column when the clear-all button's
     * width changes.
     */
    interface WidthListener {
        fun onWidthChanged(newWidth: Float)
    }

    // Switch rows for the global alert categories

    open class GlobalAlertSwitchItem(context: Context, delegate: ToggleListener) :
        LabeledSwitchRow(context), GlobalAlertListener {

        /**
         * Category this switch controls, assigned by each subclass in onFirstAttach after the base
         * setup. While it is null, onGlobalAlertsReceived leaves the switch alone and onToggled
         * sends nothing.
         */
        var globalAlertsSetting: AlertCategory? = null
        /**
         * Last server mask applied. It starts at 0, so a first response whose flag is 0 is skipped
         * and the switch keeps its initial off state.
         */
        private var lastFlag: Int = 0
        /**
         * Local switch state; subclasses read and change it, as PaymentNotificationsAlertItem does
         * when it hides itself.
         */
        @JvmField protected var enabled: Boolean = false
        var delegate: ToggleListener = delegate
        private val toggleTapHandler: (Tap) -> Unit = { tap -> onToggleTapped(context, tap) }

        override fun onFirstAttach() {
            super.onFirstAttach()
            switchButton.tapHandler = toggleTapHandler
        }

        private fun onToggleTapped(context: Context, tap: Tap) {
            handleToggleTap(context, tap)
        }

        /**
         * With system notifications enabled, a tap just flips the switch and reports it. With them
         * disabled, switching off still works directly, but switching on first runs an
         * asynchronous check and turns on only through enable once permission is confirmed.
         */
        private fun handleToggleTap(context: Context, tap: Tap) {
            val mgr = PushNotificationsManager.Companion
            if (mgr.areNotificationsEnabled) {
                enabled = !enabled
                if (enabled) {
                    switchButton.toggleOn()
                } else {
                    switchButton.toggleOff()
                }
                delegate.onToggled(enabled, this)
            } else {
                if (!enabled) {
                    val enable: () -> Unit = { enableAlerts() }
                    mgr.checkNotificationsEnabled { permissionsEnabled ->
                        onPermissionCheck(context, enable, permissionsEnabled)
                    }
                } else {
                    enabled = false
                    switchButton.toggleOff()
                    delegate.onToggled(enabled, this)
                }
            }
        }

        private fun onPermissionCheck(context: Context, enable: () -> Unit, permissionsEnabled: Boolean) {
            requestNotificationPermission(context, enable, permissionsEnabled)
        }

        private fun enableAlerts() {
            enabled = true
            switchButton.toggleOn()
            delegate.onToggled(enabled, this)
        }

        /**
         * If permission is already given, enable runs at once. Otherwise Android 13 and later
         * request the POST_NOTIFICATIONS runtime permission; earlier versions lack it, so they
         * only show the permission dialog and the switch stays off.
         */
        private fun requestNotificationPermission(context: Context, enable: () -> Unit, permissionsEnabled: Boolean) {
            if (!permissionsEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    MainActivity.requestPermission(
                        context,
                        PermissionType.POST_NOTIFICATIONS
                    ) { results -> onPermissionResultCallback(enable, context, results) }
                } else {
                    PushNotificationsManager.showPermissionDialog(context)
                }
            } else {
                enable()
            }
        }

        private fun onPermissionResultCallback(enable: () -> Unit, context: Context, results: IntArray) {
            handlePermissionResult(enable, context, results)
        }

        /**
         * Only the first result is read. An empty array, as when the request is cancelled, leaves
         * the switch off, and a denial shows the permission dialog.
         */
        private fun handlePermissionResult(enable: () -> Unit, context: Context, results: IntArray) {
            if (results.isNotEmpty()) {
                when (results[0]) {
                    PackageManager.PERMISSION_GRANTED -> {
                        enable()
                    }
                    PackageManager.PERMISSION_DENIED -> {
                        PushNotificationsManager.showPermissionDialog(context)
                    }
                }
            }
        }

        /**
         * Applies a server mask without calling the delegate, so state that came from the server
         * is not sent back. lastFlag is recorded before the category check. With a flag of 6, a
         * category id of 4 gives 6 and 4 = 4, so the switch is on; an id of 1 gives 0, so it is
         * off.
         */
        override fun onGlobalAlertsReceived(globalAlerts: GlobalAlertsResponse) {
            if (globalAlerts.flag == lastFlag) return
            lastFlag = globalAlerts.flag
            val alert = globalAlertsSetting ?: return
            val alertActive = (lastFlag and alert.getAlertId()) != 0
            // A set bit turns the switch on. A cleared bit turns it off.
            if (alertActive) {
                switchButton.snapToOn()
                enabled = true
            } else {
                switchButton.toggleOff()
                enabled = false
            }
        }
    }

    class AutoCashoutAlertItem(context: Context, delegate: ToggleListener) : GlobalAlertSwitchItem(context, delegate) {

        override fun onFirstAttach() {
            super.onFirstAttach()
            // Set after super.onFirstAttach, so the base switch is already wired to its tap
            // handler when the category arrives.
            globalAlertsSetting = AlertCategory.AUTO_CASHOUT
        }
    }

    class FreeBetsAlertItem(context: Context, delegate: ToggleListener) : GlobalAlertSwitchItem(context, delegate) {

        override fun onFirstAttach() {
            super.onFirstAttach()
            globalAlertsSetting = AlertCategory.FREE_BETS
        }
    }

    /**
     * Payment notifications switch, shown only while the session's PaymentNotifications value is
     * "1".
     */
    class PaymentNotificationsAlertItem(context: Context, delegate: ToggleListener) : GlobalAlertSwitchItem(context, delegate), LifecycleListener {

        override fun onFirstAttach() {
            super.onFirstAttach()
            globalAlertsSetting = AlertCategory.PAYMENT_NOTIFICATIONS
            val config = GlobalState.session
            // With no session, the subscription is skipped.
            config?.subscribe(ConfigKey.PaymentNotifications, this)
        }

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            val config = GlobalState.session
            // A missing session or any value other than "1" hides the row.
            if(config?.getValue(ConfigKey.PaymentNotifications) == "1") {
                includeInLayout = true
                visible = true
            } else {
                includeInLayout = false
                visible = false
                // When hidden while on, the switch is turned off and reported so this category's
                // bit is removed from the mask sent by onToggled.
                if (enabled) {
                    enabled = false
                    switchButton.toggleOff()
                    delegate.onToggled(enabled, this)
                }
            }
            onInvalidated()
        }
    }

    class WinningBetsAlertItem(context: Context, delegate: ToggleListener) : GlobalAlertSwitchItem(context, delegate) {

        override fun onFirstAttach() {
            super.onFirstAttach()
            // Binds this row to WINNING_BETS in the same way as the other category rows.
            globalAlertsSetting = AlertCategory.WINNING_BETS
        }
    }
}

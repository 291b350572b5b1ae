/*
 * Builds a modal panel, hosted by a ModalDialog, that shows the username, the current balance, the
 * last login date and time, a deposit button and a continue button, plus extra rows built from the
 * "#LLM#" topic stem. onFirstAttach does all setup: it registers for balance changes and creates
 * the children. A balance change calls requestChildUpdate, and onLayoutChildren writes the
 * formatted balance when the user is logged in. The balance listener is removed in
 * unregisterAndHide, which both buttons call, and again on detach. onLifecycleEvent rebuilds the
 * summary line from the date, connector and time fields.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TextFormatter
import logging.EntryType
import logging.LogLevel
import app.modal.ModalDialog
import kotlin.reflect.full.primaryConstructor
import app.theme.ThemePresets
import java.lang.ref.WeakReference
import java.util.Date
import java.util.TimeZone
import kotlin.time.Duration.Companion.hours
import kotlin.time.DurationUnit

/**
 * Last login modal displays the last time the user logged in and the current balance
 * of their account.
 */
class LastLoginModal(
    context: Context,
    private val modal: ModalDialog,
    private val lastLoginTime: String
) : LayoutView(context), BalanceListener, LifecycleListener {

    private val balanceText: SimpleView = SimpleView(context)
    private val usernameText: SimpleView = SimpleView(context)
    /**
     * Holds the connector word placed between date and time in the summary; its listener is this
     * modal, which receives onLifecycleEvent.
     */
    private val atText: BoundTextView = BoundTextView(context)
    /**
     * dateText and timeText are never added as children; they only hold the parts joined into
     * summaryText.
     */
    private val dateText = AttributedTextField(context)
    private val timeText = AttributedTextField(context)
    private val summaryText = AttributedTextField(context)

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Keeps the balance 15 units below the username inside the balance indicator every time
        // children update.
        balanceText.setY(usernameText.y + 15f)
    }

    override fun onFirstAttach() {
        // Setup the balance text
        val balanceModel: BalanceModel? = GlobalState.getLazyHandlerTwo().balanceModel
        balanceModel?.addListener(this)

        atText.listener = this

        // The one-time action centres this modal horizontally and vertically in its superview, but
        // only when that superview is a ComponentView.
        layout = verticalStack().withAfterOnce { removeFromSuperviewImpl(this) }

        val username: AttributedTextField = AttributedTextField(getContext())
        username.textFormat = TextStyles.exposeHeaderStyle()
        username.autosizeToTextHeight = true
        username.setPercentWidth(1f)
        username.unsubscribe("lastlogin", ModuleId.MainModule)
        addChild(username)

        summaryText.textFormat = TextStyles.exposeBodyStyle()
        summaryText.autosizeToTextHeight = true
        summaryText.setPercentWidth(1f)

        // An empty or non-numeric lastLoginTime logs an error, and the summary row is never added.
        if (lastLoginTime.isNotEmpty()) {
            lastLoginTime.toLongOrNull()?.let { time: Long ->
                // Server offset is given in minutes
                val serverOffset = GlobalState.getLazyHandlerTwo().offsetMinutes
                // The time is read as seconds and converted to milliseconds, then the offset
                // minutes are added; e.g. time 1000 with offset 60 gives 1,000,000 + 3,600,000 =
                // 4,600,000 ms.
                val mTime = (time * 1000) + (serverOffset * 60_000)
                var date = Date(mTime)

                // When the device's default time zone is in daylight time at that instant, one
                // hour (3,600,000 ms) is subtracted.
                if (TimeZone.getDefault().inDaylightTime(date)) {
                    date = Date(date.time - 1.hours.toLong(DurationUnit.MILLISECONDS))
                }

                val formattedDate = TextFormatter.formatDate(date)

                dateText.text = formattedDate
                atText.unsubscribe("at", ModuleId.MainModule)

                // Passes true to formatTime and appends a space and the session's time-zone label,
                // e.g. formatted time + " " + label.
                val formattedTime = TextFormatter.formatTime(date, true) + " " + GlobalState.getLazyHandlerTwo().timeZoneLabel
                timeText.text = formattedTime

                // Joined with single spaces; onLifecycleEvent repeats this join so a later change
                // to atText's text reaches the summary.
                val summary = dateText.text + " " + atText.text + " " + timeText.text
                summaryText.text = summary
                addChild(summaryText)
            } ?: run {
                GlobalState.getLogger().log(
                    "Unable to parse last login time for the user",
                    LogLevel.ERROR,
                    mapOf(
                        "Username" to GlobalState.getLazyHandlerTwo().getUsername(),
                        "Time" to lastLoginTime
                    )
                )
            }
        } else {
            GlobalState.getLogger().log(
                "No last login time for the user",
                LogLevel.ERROR,
                mapOf("Username" to GlobalState.getLazyHandlerTwo().getUsername())
            )
        }

        // A 14-unit-high row laid out with 20-unit gaps, holding the balance block at 65% width
        // and the deposit button at 35%.
        val lastLoginDetailsView: LayoutView = LayoutView(getContext())
        lastLoginDetailsView.setPercentWidth(1f)
        lastLoginDetailsView.setHeight(14f)
        lastLoginDetailsView.layout = horizontalFill(horizontalGap = 20f, verticalMargin = 10f)

        addChild(lastLoginDetailsView)

        val userBalanceIndicator: ComponentView = ComponentView(getContext())
        userBalanceIndicator.setPercentWidth(0.65f)
        userBalanceIndicator.setHeight(45f)


        lastLoginDetailsView.addChild(userBalanceIndicator)

        usernameText.autosizeToTextWidth = true
        usernameText.autosizeToTextHeight = true
        usernameText.textFormat = TextStyles.exposeTitleStyle()
        usernameText.text = GlobalState.getLazyHandlerTwo().getUsername()
        userBalanceIndicator.addChild(usernameText)

        balanceText.autosizeToTextWidth = true
        balanceText.autosizeToTextHeight = true
        balanceText.textFormat = TextStyles.exposeLabelStyle()
        userBalanceIndicator.addChild(balanceText)


        val depositButton: DepositButton = DepositButton(getContext())
        depositButton.setPercentWidth(0.35f)
        // Both tap handlers pass this modal, so each button hides it through unregisterAndHide.
        depositButton.setTapHandler { this.openDepositLink(this) }
        lastLoginDetailsView.addChild(depositButton)

        val continueButton: ContinueButton = ContinueButton(getContext())
        continueButton.setPercentWidth(1f)
        continueButton.setTapHandler { this.dismissModal(this) }
        addChild(continueButton)

        // If the stem is already cached its items are added at once; otherwise a subscription to
        // "#LLM#" with this URL adds them when its callback runs and the stem is found. If the
        // stem is still absent, no items are added.
        val stem = GlobalState.lazyHandlerOne.findStem("#LLM#")

        stem?.let { this.addStemItems(it) } ?: run {
            GlobalState.getMessageHandler().subscribe(
                "#LLM#",
                url = "/apploginapi/getdata?a=1&"
            ) { _ ->
                GlobalState.lazyHandlerOne.findStem("#LLM#")?.let {
                    this.addStemItems(it)
                }
            }
        }
    }

    private fun removeFromSuperviewImpl(modal: LastLoginModal) {
        val indexer = WeakReference(modal).get() ?: return
        // Returns without centring when the modal has no superview or the superview is not a
        // ComponentView.
        val viewComponent = indexer.superview as? ComponentView ?: return
        ComponentView.alignment.centerHorizontally(viewComponent, modal)
        ComponentView.alignment.centerVertically(viewComponent, modal)
    }

    private fun dismissModal(modal: LastLoginModal) {
        modal.unregisterAndHide()
    }

    /**
     * The modal is hidden before the deposit URL is looked up, so an empty link logs an error and
     * leaves the user with no modal and no navigation.
     */
    private fun openDepositLink(modal: LastLoginModal) {
        modal.unregisterAndHide()
        val depositLink = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)

        if (depositLink.isNotEmpty()) {
            AppNavigationManager.navigateTo(depositLink)
        } else {
            GlobalState.getLogger().log(
                "Deposit link in LastLoginModal failed to get URL",
                LogLevel.ERROR
            )
        }
    }

    /**
     * Removes the balance listener before hiding so that later balance changes no longer request
     * updates; onDetachedFromWindow removes it again.
     */
    fun unregisterAndHide() {
        val balanceModel = GlobalState.getLazyHandlerTwo().balanceModel
        balanceModel?.removeListener(this)
        modal.hide()
    }

    override fun onBalanceChanged(model: BalanceModel) {
        requestChildUpdate()
    }

    override fun onLifecycleEvent() {
        val summary = dateText.text + " " + atText.text + " " + timeText.text
        summaryText.text = summary
    }

    /**
     * Writes the balance only when logged in, with a non-empty currency code and a non-null
     * balance; otherwise balanceText keeps its previous text.
     */
    override fun onLayoutChildren() {
        if (GlobalState.getLazyHandlerTwo().isLoggedIn) {
            val str = GlobalState.getLazyHandlerTwo().currencyCode

            if (str.isNotEmpty()) {
                val balanceModel = GlobalState.getLazyHandlerTwo().balanceModel

                if (balanceModel?.balance != null) {
                    balanceText.text = this.userCurrentBalance
                }
            }
        }
    }

    /**
     * Returns the signed, formatted balance when logged in and a balance exists. Otherwise it
     * returns the formatter's empty placeholder, or, when that is null, an empty string after
     * logging a warning.
     */
    private val userCurrentBalance: String
        get() {

            val balance = GlobalState.getLazyHandlerTwo().balanceModel

            balance?.balance?.let {
                if (GlobalState.getLazyHandlerTwo().isLoggedIn) {
                    return CurrencyFormatter.formatWithSign(
                        CurrencyFormatter.formatCurrency(it)
                    )
                }
            }

            val placeholder = CurrencyFormatter.getEmptyPlaceholder()
            if (placeholder != null) return placeholder


            GlobalState.getLogger().log("Currency Symbol does not exist", LogLevel.WARN, entryType = EntryType.GENERAL_ENTRY)
            return ""
        }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The fill colour has alpha 0, so only the 2-unit PresetWhite25 border is visible.
        graphics.drawRectWithBorder(rect, Color2(0x000000, 0f), ThemePresets.PresetWhite25, 2f)
    }

    override fun onDetachedFromWindow() {
        // Marks the dialog as shown and detaches this view from UiState and the balance model
        // before the superclass runs.
        LastLoginDialog.wasShown = true
        UiState.unregisterObserver(this)
        GlobalState.getLazyHandlerTwo().balanceModel?.removeListener(this)
        super.onDetachedFromWindow()
    }


    /**
     * For each child stem, the type string under typeKey selects a class from the screen-type
     * table; a missing key is looked up as "". Unknown types and classes without a primary
     * constructor are skipped. Each layout is constructed reflectively with the context, given its
     * stem and added. Its own child stems become StemLabel widgets through the widget-type table
     * in the same way and are added to that layout.
     */
    private fun addStemItems(modalStem: TopicStem) {
        for (stem in modalStem.childList) {
            val layoutType = TextStyles.exposeScreenTypes()[stem.stemData.getString(ComponentRegistry.typeKey) ?: ""]
            layoutType?.let { clazz ->
                val constructor = clazz.primaryConstructor
                if (constructor != null) {
                    val layout = constructor.call(this.getContext()) as StemLayout?

                    layout?.let {
                        it.stem = stem
                        this.addChild(it)

                        for (stemWidget in stem.childList) {
                            val widgetType =
                                TextStyles.exposeWidgetTypes()[stemWidget.stemData.getString(ComponentRegistry.typeKey) ?: ""]
                            widgetType?.let { widgetClass ->
                                val widgetConstructor = widgetClass.primaryConstructor
                                if (widgetConstructor != null) {
                                    val widget =
                                        widgetConstructor.call(this.getContext()) as StemLabel?

                                    widget?.let {
                                        it.stem = stemWidget
                                        layout.addChild(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}

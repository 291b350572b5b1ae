package com.calbeza.mainmodule

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.afterOnce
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
import reflection.ConstructorResolver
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
    private val atText: BoundTextView = BoundTextView(context)
    private val dateText = AttributedTextField(context)
    private val timeText = AttributedTextField(context)
    private val summaryText = AttributedTextField(context)

    override fun layoutSubviews() {
        super.layoutSubviews()
        balanceText.setY(usernameText.y + 15f)
    }

    override fun onFirstAttach() {
        // Setup the balance text
        val balanceModel: BalanceModel? = GlobalState.getLazyHandlerTwo().getBalanceModel()
        balanceModel?.addListener(this)

        atText.setListener(this)

        setLayout(afterOnce(verticalStack()) { removeFromSuperviewImpl(this) })

        val componentView = getContext()
        val username: AttributedTextField = AttributedTextField(componentView)
        username.setTextFormat(TextStyles.exposeHeaderStyle())
        username.setAutosizeToTextHeight(true)
        username.setPercentWidth(1f)
        username.unsubscribe("lastlogin", ModuleId.MainModule)
        addChild(username)

        summaryText.setTextFormat(TextStyles.exposeBodyStyle())
        summaryText.setAutosizeToTextHeight(true)
        summaryText.setPercentWidth(1f)

        if (lastLoginTime.isNotEmpty()) {
            lastLoginTime.toLongOrNull()?.let { time: Long ->
                // Server offset is given in minutes
                val serverOffset = GlobalState.getLazyHandlerTwo().getServerTimeOffset()
                val mTime = (time * 1000) + (serverOffset * 60_000)
                var date = Date(mTime)

                if (TimeZone.getDefault().inDaylightTime(date)) {
                    date = Date(date.time - 1.hours.toLong(DurationUnit.MILLISECONDS))
                }

                val formattedDate = TextFormatter.formatDate(date)

                dateText.setText(formattedDate)
                atText.unsubscribe("at", ModuleId.MainModule)

                val formattedTime = TextFormatter.formatTime(date, true) + " " + GlobalState.getLazyHandlerTwo().getTimeZoneLabel()
                timeText.setText(formattedTime)

                val summary = dateText.getText() + " " + atText.getText() + " " + timeText.getText()
                summaryText.setText(summary)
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

        val componentView2 = getContext()
        val lastLoginDetailsView: LayoutView = LayoutView(componentView2)
        lastLoginDetailsView.setPercentWidth(1f)
        lastLoginDetailsView.setHeight(14f)
        lastLoginDetailsView.setLayout(horizontalFill(spacing = 20f, paddingLeft = 10f, paddingRight = 10f))

        addChild(lastLoginDetailsView)

        val componentView3 = getContext()
        val userBalanceIndicator: ComponentView = ComponentView(componentView3)
        userBalanceIndicator.setPercentWidth(0.65f)
        userBalanceIndicator.setHeight(45f)


        lastLoginDetailsView.addChild(userBalanceIndicator)

        usernameText.setAutosizeToTextWidth(true)
        usernameText.setAutosizeToTextHeight(true)
        usernameText.setTextFormat(TextStyles.exposeTitleStyle())
        usernameText.setText(GlobalState.getLazyHandlerTwo().getUsername())
        userBalanceIndicator.addChild(usernameText)

        balanceText.setAutosizeToTextWidth(true)
        balanceText.setAutosizeToTextHeight(true)
        balanceText.setTextFormat(TextStyles.exposeLabelStyle())
        userBalanceIndicator.addChild(balanceText)


        val componentView4 = getContext()
        val depositButton: DepositButton = DepositButton(componentView4)
        depositButton.setPercentWidth(0.35f)
        depositButton.setTapHandler { this.openDepositLink(this) }
        lastLoginDetailsView.addChild(depositButton)

        val componentView5 = getContext()
        val continueButton: ContinueButton = ContinueButton(componentView5)
        continueButton.setPercentWidth(1f)
        continueButton.setTapHandler { this.dismissModal(this) }
        addChild(continueButton)

        val stem = GlobalState.getLazyHandlerOne().getStem("#LLM#")

        stem?.let { this.addStemItems(it) } ?: run {
            GlobalState.getMessageHandler().subscribe(
                "#LLM#",
                path = "/apploginapi/getdata?a=1&"
            ) { _ ->
                GlobalState.getLazyHandlerOne().getStem("#LLM#")?.let {
                    this.addStemItems(it)
                }
            }
        }
    }

    private fun removeFromSuperviewImpl(modal: LastLoginModal) {
        val indexer = WeakReference(modal).get() ?: return
        val viewComponent = indexer.superview as? ComponentView ?: return
        ComponentView.alignment.removeChild(viewComponent, modal)
        ComponentView.alignment.detachChild(viewComponent, modal)
    }

    private fun dismissModal(modal: LastLoginModal) {
        modal.unregisterAndHide()
    }

    private fun openDepositLink(modal: LastLoginModal) {
        modal.unregisterAndHide()
        val depositLink = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)

        if (depositLink.isNotEmpty()) {
            AppNavigationManager.getInstance().openLink(depositLink)
        } else {
            GlobalState.getLogger().log(
                "Deposit link in LastLoginModal failed to get URL",
                LogLevel.ERROR
            )
        }
    }

    fun unregisterAndHide() {
        val balanceModel = GlobalState.getLazyHandlerTwo().getBalanceModel()
        balanceModel?.removeListener(this)
        modal.hide()
    }

    override fun onBalanceChanged(model: BalanceModel) {
        invalidateContent()
    }

    override fun onTextUpdated() {
        val summary = dateText.getText() + " " + atText.getText() + " " + timeText.getText()
        summaryText.setText(summary)
    }

    override fun onLayoutChildren() {
        if (GlobalState.getLazyHandlerTwo().isLoggedIn()) {
            val str = GlobalState.getLazyHandlerTwo().getCurrencyCode()

            if (str.isNotEmpty()) {
                val balanceModel = GlobalState.getLazyHandlerTwo().getBalanceModel()

                if (balanceModel?.getBalance() != null) {
                    balanceText.setText(this.userCurrentBalance)
                }
            }
        }
    }

    private val userCurrentBalance: String
        get() {

            val balance = GlobalState.getLazyHandlerTwo().getBalanceModel()

            balance?.getBalance()?.let {
                if (GlobalState.getLazyHandlerTwo().isLoggedIn()) {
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

    override fun drawContent(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.strokeRect(rect, ThemePresets.PresetWhite25, 2f)
    }

    override fun onDetachedFromWindow() {
        LastLoginDialog.setShown(true)
        UiState.unregister(this)
        super.onDetachedFromWindow()
    }


    private fun addStemItems(modalStem: TopicStem) {
        for (stem in modalStem.children) {
            val layoutType = TextStyles.screenTypes[stem.stemData.getAttribute(ComponentRegistry.getTypeKey()) ?: ""]
            layoutType?.let { clazz ->
                val constructor = ConstructorResolver.findConstructor(clazz)
                if (constructor != null) {
                    val layout = constructor.call(this.getContext()) as StemLayout?

                    layout?.let {
                        it.setStem(stem)
                        this.addChild(it)

                        for (stemWidget in stem.children) {
                            val widgetType =
                                TextStyles.widgetTypes[stemWidget.stemData.getAttribute(ComponentRegistry.getTypeKey()) ?: ""]
                            widgetType?.let { widgetClass ->
                                val widgetConstructor = ConstructorResolver.findConstructor(widgetClass)
                                if (widgetConstructor != null) {
                                    val widget =
                                        widgetConstructor.call(this.getContext()) as StemLabel?

                                    widget?.let {
                                        it.setStem(stemWidget)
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

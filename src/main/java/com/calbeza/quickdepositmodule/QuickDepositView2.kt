/*
 * Drives a quick-deposit form in which the user enters an amount, and sometimes a CVV, then
 * submits it to either a card processor or a Google Pay processor depending on
 * repository.isEnabled. onFirstAttach builds the view tree, resetDepositForm reconfigures it for
 * the current repository, and isCancellable validates the inputs and starts the deposit. Processor
 * callbacks come back through the listener methods: failures open an animated error panel, and
 * completions refresh balances. errorState, depositAmount and minimumDeposit are shared between
 * validation and error display, and repository must be assigned before any of them read it.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel
import payment.PaymentSettings
import app.theme.ThemePresets

/**
 * Acts as its own listener for the amount field, both processors and the deposit input row, so
 * every callback from them ends up in this class.
 */
internal class QuickDepositView2(context: Context) : ProfileViewBase(context), QuickDepositListener, AmountChangeListener, DepositProcessorListener, GooglePayDepositListener, DepositDelegate {

    /**
     * Lower bound checked by validateAmount; it stays 0.0 until resetDepositForm sets it, so
     * before that any parsed amount of zero or more passes.
     */
    private var minimumDeposit = 0.0
    /**
     * Created lazily on the first card submission in isCancellable, which then sets its delegate
     * to this view.
     */
    private val depositProcessor: QuickDepositProcessor by lazy { QuickDepositProcessor(this@QuickDepositView2, context) }
    private val googlePayDepositProcessor: GooglePayDepositProcessor by lazy { GooglePayDepositProcessor(this@QuickDepositView2, repository, context) }

    /**
     * The title and description currently shown in errorPanel; each is passed to onLayoutPass
     * before a new label takes its place.
     */
    private var errorTitleLabel: AttributedTextField? = null
    private var errorDescriptionLabel: AttributedTextField? = null
    /**
     * Holds the last panel tween; the stored tween is started only when the next one is about to
     * replace it.
     */
    private var spinnerAnimation: Tween? = null
    /**
     * Only a value above 0.0 here lets isCancellable submit a deposit.
     */
    private var depositAmount: Double = 0.0
    lateinit var repository: PaymentSettings
    private val topContainer = LayoutView(context)
    private val bottomContainer = LayoutView(context)
    private val last4Label: SimpleView = SimpleView(context)
    private val amountField = AmountInputField(context, this@QuickDepositView2)
    private val cvvField = CvvInputField(repository, context)
    private var errorPanel: QuickDepositRowLayout? = QuickDepositRowLayout(context)
    /**
     * Chooses the message in showDepositError; it is set by the validation paths in validateAmount
     * and isCancellable.
     */
    private var errorState: ErrorState = ErrorState.NO_ERROR
    private val secureNoticeView = CardIssuerView(context)
    private val amountErrorLabel = TrianglePointer(context)
    private val cvvErrorLabel = TrianglePointer(context)
    /**
     * Either a GooglePayDepositRow or a plain QuickDepositView3; resetDepositForm swaps it
     * whenever the type no longer matches repository.isEnabled.
     */
    private var depositInputView = createDepositInputView()
    var delegate: QuickDepositListener2? = null

    /**
     * Shared text styles that differ only in font size, weight, colour, gravity and wrapping;
     * errorTextFormat and wrappedTextFormat are the only ones that word-wrap.
     */
    companion object {
        val primaryTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(15.0F),
                ThemePresets.PresetCarbon0,
                Gravity.center
            )
        }

        val secondaryTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(15.0F),
                ThemePresets.PresetCarbon0,
                Gravity.natural
            )
        }

        val headingTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(15.0F),
                ThemePresets.PresetDeepNavy50,
                Gravity.natural
            )
        }

        val labelTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(22.0F),
                ThemePresets.PresetWhite,
                Gravity.center
            )
        }

        val captionTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(13.0F),
                ThemePresets.PresetOrchid0,
                Gravity.center
            )
        }

        val boldTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(15.0F),
                ThemePresets.PresetOrchid0,
                Gravity.center
            )
        }

        val errorTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(13.0F),
                ThemePresets.PresetWine1,
                Gravity.center,
                LineBreakMode.byWordWrapping
            )
        }

        val wrappedTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(13.0F),
                ThemePresets.PresetCarbon0,
                Gravity.center,
                LineBreakMode.byWordWrapping
            )
        }

        val bodyTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(15.0F),
                ThemePresets.PresetDeepNavy50,
                Gravity.natural
            )
        }

        val smallTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(11.0F),
                ThemePresets.PresetDeepNavy50,
                Gravity.natural
            )
        }

        val tinyTextFormat: TextStyle by lazy {
            TextStyle(
                FontCache.Default(12.0F),
                ThemePresets.PresetDeepNavy50,
                Gravity.center
            )
        }
    }

    internal enum class ErrorState {
        INVALID_VALUE, AMOUNT_LESS_THAN_MIN, DEPOSIT_FAILED, NO_ERROR
    }

    /**
     * Called on each submit attempt, so a panel left open from an earlier error shrinks while the
     * new input is checked.
     */
    private fun restartErrorAnimation() {
        this.spinnerAnimation?.start()

        // Collapse the error panel and remove it once the animation completes
        val animation = createTween(
            {
                errorPanel?.setHeight(it)
                topContainer.onInvalidated()
            },
            { errorPanel?.height ?: 0.0F },
            { 0.0F },
            0.2F
        )
        animation.onComplete { errorPanel?.onLayoutPass() }
        this.spinnerAnimation = animation
    }

    /**
     * A non-null increaseNetDepositButtonText locks both inputs until enableInput or
     * resetDepositForm unlocks them. The text is also handed to the deposit row, which receives
     * null when it is absent.
     */
    private fun showErrorMessage(errorTitleLabel: AttributedTextField, errorTextFormat: TextStyle, errorDescriptionLabel: AttributedTextField? = null, increaseNetDepositButtonText: String? = null) {
        Haptics.playError(errorTitleLabel)
        depositInputView.showDepositValue(increaseNetDepositButtonText)

        if (increaseNetDepositButtonText != null) {
            amountField.allowInput = false
            cvvField.allowInput = false
            clearInputErrors()
        }

        this.errorTitleLabel?.onLayoutPass()
        this.errorTitleLabel = errorTitleLabel
        this.errorDescriptionLabel?.onLayoutPass()
        this.errorDescriptionLabel = errorDescriptionLabel
        val panel = errorPanel ?: return

        // A zero-height panel is set to 1.0 so that it matches the 1.0 start value of the grow
        // tween built in postLayout.
        if (panel.height == 0.0F) {
            panel.setHeight(1.0F)
        }

        panel.onLayoutPass()
        topContainer.addChild(panel)
        panel.addChild(errorTitleLabel)
        this.errorDescriptionLabel?.let {
            panel.addChild(it)
            it.setPercentWidth(1.0F)
            it.autosizeToTextHeight = true
            it.textFormat = errorTextFormat
            it.getTextStyle()
        }
        errorTitleLabel.setPercentWidth(1.0F)
        errorTitleLabel.autosizeToTextHeight = true
        errorTitleLabel.textFormat = errorTextFormat
        errorTitleLabel.getTextStyle()

        // Runs once after the next layout, since it clears itself. It reads the height the labels
        // produced and animates the panel from 1.0 up to that height. For example, a laid-out
        // height of 48.0 gives a tween from 1.0 to 48.0 over 0.2.
        panel.postLayout = {
            val jawn = panel.height
            panel.postLayout = null
            panel.setWidth(
                this@QuickDepositView2.topContainer.width
            )
            spinnerAnimation?.start()
            // Animate the panel's height towards the height it was laid out at
            spinnerAnimation =
                createTween(
                    {
                        panel.setHeight(it)
                        topContainer.onInvalidated()
                    },
                    {
                        1.0F
                    },
                    {
                        jawn
                    },
                    0.2F
                )
        }
        panel.onInvalidated()
        errorPanel = panel
    }

    /**
     * Reads repository.isEnabled, so the row type is decided from the repository's state at the
     * moment this is called.
     */
    private fun createDepositInputView(): QuickDepositView3 {
        return if (repository.isEnabled) GooglePayDepositRow(context, this) else QuickDepositView3(context, this)
    }

    /**
     * Builds a fresh title label keyed by the current errorState. NO_ERROR shows nothing, and only
     * AMOUNT_LESS_THAN_MIN also reveals the pointer under the amount field.
     */
    private fun showDepositError() {
        val errorLabel = AttributedTextField(context)

        when (errorState) {
            ErrorState.DEPOSIT_FAILED -> {
                errorLabel.unsubscribe("depositfailed", ModuleId.QuickDepositModule)
                showErrorMessage(errorLabel, errorTextFormat)
            }

            ErrorState.INVALID_VALUE -> {
                errorLabel.unsubscribe("completehighlightedfields", ModuleId.QuickDepositModule)
                showErrorMessage(errorLabel, wrappedTextFormat)
            }

            ErrorState.AMOUNT_LESS_THAN_MIN -> {
                errorLabel.unsubscribe("amountlessthanminimum", ModuleId.QuickDepositModule)
                showErrorMessage(errorLabel, wrappedTextFormat)
                amountErrorLabel.setVisible(true)
            }

            else -> Unit

        }
    }

    private fun validateAmount() {
        depositAmount = 0.0 // only the amount now in the field may be deposited
        amountField.text?.toDoubleOrNull()?.let {
            val amount = it

            if (amount >= minimumDeposit) {
                depositAmount = amount
                amountField.borderColor = ThemePresets.PresetPaleGrey1
                amountField.borderWidth = 1.0F
            } else {
                amountField.borderColor = ThemePresets.PresetWine1
                amountField.borderWidth = 2.0F
                errorState = ErrorState.AMOUNT_LESS_THAN_MIN
                cvvErrorLabel.setVisible(false)
            }
        } ?: run {
            amountField.borderColor = ThemePresets.PresetWine1
            amountField.borderWidth = 2.0F
            // If the CVV pointer is already showing for an invalid value, only that pointer is
            // hidden. Otherwise the amount pointer appears only when Google Pay is not enabled.
            when {
                (cvvErrorLabel.visible && (errorState == ErrorState.INVALID_VALUE)) -> cvvErrorLabel.setVisible(false)
                else -> {
                    amountErrorLabel.setVisible(!repository.isEnabled)
                    cvvErrorLabel.setVisible(false)
                }
            }
            errorState = ErrorState.INVALID_VALUE
        }
    }

    /**
     * Updates the row's displayed value on every edit; for non-empty text it applies
     * formatCurrency first and then formatWithSign.
     */
    override fun onAmountChanged(newValue: String) {
        if (newValue.isNotEmpty()) {
            depositInputView.depositValue = CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(newValue))
        } else {
            depositInputView.depositValue = ""
        }
    }

    override fun onDepositFailed() {
        depositProcessorFailed(null, null)
    }

    /**
     * Undoes the input lock set by showErrorMessage and moves focus back to the amount field.
     */
    fun enableInput() {
        amountField.allowInput = true
        cvvField.allowInput = true
        amountField.showKeyboard()
    }

    override fun googlePayDepositProcessorFailed(resultDescription: String?, increaseNetDepositLimitText: String?) {
        depositProcessorFailed(resultDescription, increaseNetDepositLimitText)
    }

    fun resetDepositForm() {
        // Load the stored balance preferences: cache first, then shared preferences, else a new instance
        val preferencesKey = BalancePreferences::class.simpleName
        // The class simple name serves as the preferences key. When it is null, a new instance is
        // built through the first constructor and nothing is cached.
        val balancePreferences: BalancePreferences = if (preferencesKey == null) {
            BalancePreferences::class.constructors.first().call()
        } else {
            // A cached instance is reused, so the balance change below applies to the same object
            // that later readers of additionalPrefs get.
            val cached = UserPreferences.additionalPrefs[preferencesKey]
            if (cached != null) {
                cached as BalancePreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                val loaded: BalancePreferences = if (json != null) {
                    // Unreadable JSON falls back to a fresh instance instead of throwing, and the
                    // result is cached either way.
                    try {
                        JsonUtil.fromStringWithType<BalancePreferences>(json, object : TypeToken<BalancePreferences>() {}.type)
                    } catch (e: Exception) {
                        BalancePreferences::class.constructors.first().call()
                    }
                } else {
                    BalancePreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = loaded
                loaded
            }
        }
        balancePreferences.balance = 0.0
        cvvField.text = ""
        cvvField.borderWidth = 1.0F
        cvvErrorLabel.setVisible(false)
        cvvField.borderColor = ThemePresets.PresetPaleGrey1
        amountField.text = ""
        amountField.borderWidth = 1.0F
        amountErrorLabel.setVisible(false)
        amountField.borderColor = ThemePresets.PresetPaleGrey1
        depositInputView.depositValue = ""
        depositInputView.resetState()
        depositInputView.increaseNetDepositActive = false
        depositInputView.requestChildUpdate()
        depositInputView.inProgress = false
        amountField.allowInput = true
        cvvField.allowInput = true
        // The position is read from topContainer, and the row is later inserted into
        // bottomContainer one slot after that index.
        val depositInputViewIndex = topContainer.indexOfChild(depositInputView)
        depositInputView.onLayoutPass()
        // Width updates are posted through the validator callback rather than applied immediately.
        // The amount field gets ScreenMetrics.percentWidth with Google Pay, or 0.7 otherwise.
        if (repository.isEnabled) {
            GlobalState.validator.postCallback {
                amountField.setPercentWidth(ScreenMetrics.percentWidth)
            }
            if (depositInputView !is GooglePayDepositRow) depositInputView = GooglePayDepositRow(context, this@QuickDepositView2)
        } else {
            GlobalState.validator.postCallback {
                amountField.setPercentWidth(0.7F)
            }
            if (depositInputView is GooglePayDepositRow) depositInputView = QuickDepositView3(context, this@QuickDepositView2)
        }
        // With Google Pay the bound is repository.minAmount; otherwise it is repository.maxAmount.
        // The field is prefilled with the value as text, for example 10.0 becomes "10.0".
        minimumDeposit = if (repository.isEnabled) repository.minAmount else repository.maxAmount
        amountField.amount = minimumDeposit.toString()
        amountField.requestChildUpdate()
        depositInputView.delegate = this
        // The CVV field is visible only when Google Pay is disabled and googlePayCapable is
        // exactly true; a null value hides it.
        cvvField.setVisible(!repository.isEnabled && repository.googlePayCapable == true)
        secureNoticeView.setIncludeInLayout(!repository.isEnabled && repository.countryState != null)
        secureNoticeView.setVisible(!repository.isEnabled && repository.countryState != null)
        repository.country?.let { secureNoticeView.cardType = it }
        cvvField.setIncludeInLayout(!repository.isEnabled)
        last4Label.setVisible(!repository.isEnabled)
        last4Label.setIncludeInLayout(!repository.isEnabled)
        // Fill the "{0}" placeholder of the localized text with the card's last digits
        last4Label.subscribe("last4digits", ModuleId.QuickDepositModule) {
            it.replace("{0}", repository.platform ?: "", false)
        }
        // Reinserts the row after a possible swap so that the new instance is the one in the tree.
        bottomContainer.insertChild(depositInputView, depositInputViewIndex + 1)
        bottomContainer.requestLayoutIfNeeded()
        topContainer.markLayoutPending()
        errorPanel?.let {
            it.onInvalidated()
            it.onLayoutPass()
        }
    }

    /**
     * Both success callbacks end here: balances are refreshed first, then the row is told its
     * response has arrived.
     */
    override fun onDepositCompleted() {
        GlobalState.user.balanceModel.refreshBalances()
        depositInputView.markResponseReceived()
    }

    /**
     * Replaces the description with a fresh label keyed "highernetdeposit" and styled like the
     * other error labels, appended to the existing panel.
     */
    override fun onPopupClosed() {
        errorTitleLabel?.onLayoutPass()
        errorDescriptionLabel?.onLayoutPass()
        val label = AttributedTextField(context)
        errorDescriptionLabel = label
        label.unsubscribe("highernetdeposit", ModuleId.QuickDepositModule)
        errorPanel?.addChild(label)
        label.setPercentWidth(1.0F)
        label.autosizeToTextHeight = true
        label.textFormat = errorTextFormat
        label.getTextStyle()
    }

    override fun onDepositSucceeded() {
        onDepositCompleted()
    }

    override fun onGooglePayCompleted() {
        onDepositCompleted()
    }

    /**
     * Returns true only when a deposit was handed to a processor; otherwise it shows the error for
     * errorState and returns false. The CVV counts only when its length equals allowedCvvSize, so
     * with a size of 3, "12" is rejected.
     */
    override fun isCancellable(): Boolean {
        amountErrorLabel.setVisible(false)
        var cvv = ""
        if (!cvvField.text.isNullOrEmpty() && cvvField.text?.length == cvvField.allowedCvvSize) {
            cvv = cvvField.text.toString()
            cvvField.borderColor = ThemePresets.PresetPaleGrey1
            cvvField.borderWidth = 1.0F
        } else {
            // A hidden CVV field is never flagged, and in that case cvv stays empty.
            if (cvvField.visible) {
                cvvField.borderColor = ThemePresets.PresetWine1
                cvvField.borderWidth = 2.0F
                cvvErrorLabel.setVisible(true)
                errorState = ErrorState.INVALID_VALUE
            }
        }
        // Amount validation runs after the CVV check, so its errorState assignment overrides the
        // one the CVV branch set.
        validateAmount()
        restartErrorAnimation()
        if (depositAmount > 0.0) {
            if (repository.isEnabled) {
                googlePayDepositProcessor.delegate = this
                googlePayDepositProcessor.startDeposit(depositAmount)
                return true
            } else {
                // A card deposit needs a CVV unless googlePayCapable is exactly false.
                if (cvv.isNotEmpty() || repository.googlePayCapable == false) {
                    depositProcessor.delegate = this
                    depositProcessor.submitQuickDeposit(depositAmount, cvv)
                    return true
                }
            }
        }
        showDepositError()
        return false
    }

    override fun onFirstAttach() {
        // Builds the fixed tree once: topContainer holds the last-digits row, the amount field and
        // the CVV field; bottomContainer holds the deposit row and the change-method label; the
        // secure notice comes last.
        layout = verticalStack(21.0F, 10.0F, 10.0F, 20.0F)
        topContainer.layout = verticalStack(10.0F, 10.0F)
        bottomContainer.layout = horizontalFill(10.0F)
        // Fill the "{0}" placeholder of the localized text with the card's last digits
        last4Label.subscribe("last4digits", ModuleId.QuickDepositModule) {
            it.replace("{0}", repository.platform ?: "", false)
        }
        topContainer.setPercentWidth(1.0F)
        bottomContainer.setPercentWidth(1.0F)
        depositInputView.delegate = this
        val changeMethodLabel = SimpleView(context)
        changeMethodLabel.setPercentWidth(1.0F)
        changeMethodLabel.autosizeToTextHeight = true
        changeMethodLabel.textFormat = primaryTextFormat
        changeMethodLabel.unsubscribe("changemethod", ModuleId.QuickDepositModule)
        // Tapping this label only forwards a cancellation to the delegate, if one is set.
        changeMethodLabel.setTapHandler {
            delegate?.onCancelled()
        }
        addChild(topContainer)
        addChild(bottomContainer)
        val innerLabel = LayoutView(context).apply {
            layout = horizontalFill()
            percentWidth = ScreenMetrics.fullWidth
        }
        topContainer.addChild(innerLabel)
        topContainer.addChild(amountField)
        amountField.addChild(amountErrorLabel)
        // Clipping is turned off so the error pointer, placed at the field's bottom edge (y equals
        // the field height), can draw outside the field.
        amountField.setClipsToBounds(false)
        amountErrorLabel.setX(10.0F)
        amountErrorLabel.setY(amountField.height)
        last4Label.textFormat = bodyTextFormat
        last4Label.setHeight(22.0F)
        last4Label.autosizeToTextWidth = true
        last4Label.paddingLeft = 10.0F
        innerLabel.addChild(last4Label)
        topContainer.addChild(cvvField)
        depositInputView.onLayoutPass()
        bottomContainer.addChild(depositInputView)
        bottomContainer.addChild(changeMethodLabel)
        addChild(secureNoticeView)
        repository.country?.let { secureNoticeView.cardType = it }
        // The CVV pointer is attached only if the field is visible at attach time.
        if (cvvField.visible) {
            cvvField.addChild(cvvErrorLabel)
            cvvField.setClipsToBounds(false)
            cvvErrorLabel.setX(10.0F)
            cvvErrorLabel.setY(cvvField.height)
        }
        if (repository.countryState == null) {
            secureNoticeView.setVisible(false)
            secureNoticeView.setIncludeInLayout(false)
        }
    }

    /**
     * Opens the challenge popup only when countryState, locale and token are all non-null, passing
     * them as url, threeDS2SecureGUID and membersHost along with the CVV and amount text.
     */
    override fun onSecureRetryRequired() {

        val countryState = repository.countryState
        val locale = repository.locale
        val token = repository.token
        if (countryState != null && locale != null && token != null) {
            val challengeView = ThreeDS2ChallengeView(context, this)
            challengeView.url = countryState
            challengeView.threeDS2SecureGUID = locale
            challengeView.membersHost = token
            challengeView.cv2 = cvvField.text
            challengeView.depositAmount = amountField.text ?: ""
            // The popup is added with URGENT priority; the parent is the superview when it is a
            // ComponentView, and null otherwise.
            PopupManager.addPopup(
                challengeView,
                0.0F,
                Priority.URGENT,
                superview as? ComponentView
            )
            return
        }
        // Logs the three values, with an empty string for each null, and then reports the outcome
        // as a failure with no description.
        GlobalState.logger.log("3DS2 challenge requested but missing required parameters in MOS preferences", LogLevel.ERROR, mapOf(
            "ThreeDS2 URL" to (repository.countryState ?: ""),
            "ThreeDS2 GUID" to (repository.locale ?: ""),
            "Members Host URL" to (repository.token ?: "")
        ))
        depositProcessorFailed(null, null)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCharcoal0)
    }

    /**
     * Forwards a timeout to the delegate as finished; no form state changes here.
     */
    override fun onTimeout() {
        delegate?.onFinished()
    }

    /**
     * Shared failure path: a fixed "depositfailed" title plus a description holding the
     * processor's text, which may be null, forwarded together with any limit-increase button text.
     */
    override fun depositProcessorFailed(resultDescription: String?, increaseNetDepositLimitText: String?) {
        val titleLabel = AttributedTextField(context)
        titleLabel.unsubscribe("depositfailed", ModuleId.QuickDepositModule)
        val descriptionLabel = AttributedTextField(context)
        descriptionLabel.text = resultDescription
        showErrorMessage(titleLabel, errorTextFormat, descriptionLabel, increaseNetDepositLimitText)
    }

    /**
     * Hides only the two keyboards; borders, pointers and errorState are left as they are.
     */
    fun clearInputErrors() {
        amountField.hideKeyboard()
        cvvField.hideKeyboard()
    }
}

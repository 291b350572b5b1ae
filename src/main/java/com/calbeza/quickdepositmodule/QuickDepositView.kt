/*
 * Shows a quick deposit header and, when opened, a deposit panel that slides down from behind it
 * as a popup. onDeposit either adds a web view popup, when the session config enables it, or moves
 * this view into the popup manager and slides the panel in after the next layout pass.
 * toggleDepositSection slides the panel back up, and onDepositPanelClosed returns the view to the
 * remembered parent. Keyboard callbacks shrink the scroller to the space left above the keyboard
 * and restore it afterwards; the height getter follows these sizes. The repository must be set
 * before anything reads it.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SineEasing
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.googlepaymodule.SupportedParams
import com.calbeza.membersmenumodule.MembersMenuRegistry
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import logging.EntryType
import logging.LogLevel
import payment.PaymentSettings
import googlepay.GooglePaySupportStatus
import googlepay.PaymentService

/**
 * Quick deposit header with a deposit section that slides in below it.
 */
class QuickDepositView(context: Context, var delegate: QuickDepositDelegate) : DepositViewBase(context), QuickDepositDelegate2, QuickDepositListener2, AnimatedVisibility, KeyboardDelegate {

    /**
     * Parent remembered before this view moves into a popup, so onDepositPanelClosed and
     * openDeposit can add it back.
     */
    private var parentPanel: ComponentView? = null
    /**
     * Built on first use; it holds the deposit panel and is resized to keep the panel above the
     * keyboard.
     */
    internal val scroller: ValidatedScrollView by lazy { ValidatedScrollView(context) }
    private var header = QuickDepositPanel(context)
    private var depositPanel = QuickDepositView2(context)
    /**
     * Read only in onFirstAttach and onChildrenUpdate, so it has to be set before attach to take
     * effect.
     */
    var showDepositSection = false
    /**
     * The running slide tween, cancelled before a new slide starts so the open and close slides
     * don't both drive depositPanel.y.
     */
    private var pendingAnimation: Tween? = null
    private var keyboardVisible = false
    /** While hide runs (see hide). */
    private var hiding = false
    private var keyboardHeight = 0f
    /**
     * Free height stored by updateKeyboardOffset; it stays 0 until a viewport observer has run.
     */
    private var keyboardOffset = 0f

    var headerHeight = 0f
    /**
     * Accessing it before assignment throws, so it must be set before requestSupportedParams,
     * openDeposit or onDeposit.
     */
    lateinit var repository: PaymentSettings

    /**
     * Only clears input errors; nothing is animated or removed here.
     */
    fun collapseDepositSection() {
        depositPanel.clearInputErrors()
    }

    /**
     * The deposit section counts only while attached. Once the keyboard leaves less than the
     * section's height free, the scroller's height is used instead.
     */
    override var height: Float
        get() {
            return if (depositPanel.parent != null) {
                // Example: header 60, section 400, keyboard offset 250; since 250 < 400 the height
                // is 60 plus the scroller's height.
                if (keyboardVisible && keyboardOffset < depositPanel.height) {
                    header.height + scroller.height
                } else {
                    header.height + depositPanel.height
                }
            } else {
                header.height
            }
        }
        set(value) {
            // The assigned value is discarded; setting only invalidates the frame so the getter is
            // read again.
            markFrameInvalidated()
        }

    /**
     * Resets the form, then, if the repository is enabled, asks PaymentService whether Google Pay
     * works with the configured networks and card types. Missing settings give null networks and
     * false flags, and the answer goes to handleSupportedResponse.
     */
    fun requestSupportedParams() {
        depositPanel.resetDepositForm()
        requestChildUpdate()
        if(repository.isEnabled) {
            val supportedParams = SupportedParams(
                repository.googlePaySupported?.PaymentNetworks?.toList(),
                repository.googlePaySupported?.AllowCreditCards ?: false,
                repository.googlePaySupported?.AllowPrePaidCards ?: false,
            )

            PaymentService.instance.checkSupported(
                supportedParams,
                context
            ) { response -> handleSupportedResponse(response) }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        if(showDepositSection) {
            // Enables the form only after a second validation pass.
            GlobalState.getValidator().postCallback {
                GlobalState.getValidator().postCallback { enableDepositForm() }
            }
        }
    }

    /**
     * Registers for keyboard height changes and builds a vertical stack, while keeping this view
     * out of its parent's layout.
     */
    override fun onFirstAttach() {
        KeyboardHeightNotifier.getInstance().addDelegate(this)
        setIncludeInLayout(false)
        layout = verticalStack()

        header.setPercentWidth(ScreenMetrics.fullWidth)
        header.setIncludeInLayout(showDepositSection)
        header.delegate = this
        header.defaultActive = showDepositSection
        addChild(header)

        depositPanel.delegate = this
        depositPanel.setIncludeInLayout(showDepositSection)
        depositPanel.setPercentWidth(ScreenMetrics.fullWidth)
        // Height depends on depositPanel.height, so every relayout of the section invalidates this
        // frame. With no keyboard up the scroller shows the whole section, as onKeyboardHidden sets it.
        depositPanel.postLayout = { if (!keyboardVisible) scroller.height = depositPanel.height; markFrameInvalidated() }

        if(showDepositSection) {
            scroller.percentWidth = ScreenMetrics.fullWidth
            scroller.addChild(depositPanel)
            addChild(scroller)
        }
    }

    /**
     * Records the parent and returns early while the delegate reports the section open. Otherwise
     * it removes the popup and starts the slide-up, whose completion detaches the panel.
     */
    fun toggleDepositSection() {
        val parent = parentPanel ?: parent as? ComponentView
        parentPanel = parent
        if(delegate.isDepositSectionOpen()) {
            if(depositPanel.hasFocus()) {
                depositPanel.clearInputErrors()
            }
            return
        }
        if(hasFocus()) {
            collapseDepositSection()
        }
        PopupManager.removePopup(this, 0f)

        header.deactivateDepositButton()
        pendingAnimation?.cancel()
        // Slides the deposit section up behind the header.
        val animation = createTween({ depositPanel.y = it }, { depositPanel.y }, { header.height - depositPanel.height }, 0.2f)
        animation.onComplete { onDepositPanelClosed() }
        pendingAnimation = animation
    }

    override fun show() {
    }

    override fun hide() {
        // PopupManager calls this as it takes the panel away, and the delegate's close takes it away again: while a
        // darkwash fades the panel stays listed, so that close would call this again for ever; once is enough
        if (hiding) return
        // The flag is cleared once the delegate call returns, so a later hide runs normally.
        hiding = true
        toggleDepositSection()
        delegate.onCollapsed()
        hiding = false
    }

    /**
     * Re-adds the view under the remembered parent if it is detached. Then isTestMode, set by
     * handleSupportedResponse, picks onDeposit or onWithdraw, which only reports a collapse.
     */
    fun openDeposit() {
        if(superview == null) {
            parentPanel?.addChild(this)
        }
        header.activateDepositButton()
        if(repository.isTestMode) {
            onDeposit()
        } else {
            onWithdraw()
        }
    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun onReset() {

    }

    override fun onWithdraw() {
        delegate.onCollapsed()
    }

    override fun onDeposit() {
        // Comparing with "1" means a missing session or key takes the native panel branch.
        if(GlobalState.getSession()?.getConfigValue(ConfigKey.QuickDepositIframeEnabled) == "1") {
            GlobalState.getLogger().log("Opening iFrame quick deposit from members menu", LogLevel.INFO, entryType = EntryType.QUICK_DEPOSIT_ENTRY)
            MembersMenuRegistry.registry?.closeMenu()
            // The two lambdas pass layout changes on to the delegate and open the external deposit
            // link.
            PopupManager.addPopup(QuickDepositWebView(
                context,
                0.0,
                3,
                repository.retryCount,
                { delegate.onLayoutChanged() },
                { openDepositLink() }
            ))
            delegate.onOpened()
        } else {
            // The parent is kept before removal because onDepositPanelClosed adds the view back to
            // it.
            val parent = parentPanel ?: parent as? ComponentView
            parentPanel = parent
            if(superview != null) {
                removeFromParent()
            }
            MembersMenuRegistry.registry?.closeMenu()
            PopupManager.addPopup(this)
            depositPanel.resetDepositForm()

            markFrameInvalidated()
            addSubviewAt(depositPanel, 0)
            // The slide waits for the next layout pass, once the panel's height is known; with no
            // layout set, nothing slides.
            layout?.let { current ->
                layout = current.withAfterOnce { slideInDepositPanel() }
            }
            delegate.onOpened()
        }
    }

    override fun onClose() {
        toggleDepositSection()
    }

    override fun onCancelled() {
        delegate.isDepositSectionOpen()
    }

    /**
     * Acts on the first show or on a height change. It sets the scroller to keyboardOffset and
     * tweens it from the section's full height down to that offset, then invalidates.
     */
    override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        if (!keyboardVisible || heightChanged) {
            keyboardVisible = true
            this.keyboardHeight = keyboardHeight

            UiState.registerObserver { viewport ->
                updateKeyboardOffset(keyboardHeight, viewport)
            }

            scroller.height = keyboardOffset
            // applyScrollerHeight skips NaN, infinite and non-positive steps, so an offset at or
            // below zero keeps the last valid height.
            tween({ applyScrollerHeight(it) }, depositPanel.height, scroller.height, duration, SineEasing.inOutFunction)
                .onComplete {
                    onInvalidated()
                }
        }
    }

    /**
     * Restores the scroller to the panel's full height; the tween starts and ends at that same
     * value before invalidating.
     */
    override fun onKeyboardHidden(duration: Float) {
        if (keyboardVisible) {
            keyboardVisible = false
            scroller.height = depositPanel.height
            tween({ applyScrollerHeight(it) }, scroller.height, depositPanel.height, duration, SineEasing.inOutFunction)
                .onComplete {
                    onInvalidated()
                }
        }
    }

    override fun onFinished() {
        toggleDepositSection()
    }

    /**
     * Starts the panel one full height above the top, for example y = -400 for a 400-high section.
     * It then slides to y = header.height, so its top meets the header's bottom.
     */
    private fun slideInDepositPanel() {
        depositPanel.y = -depositPanel.height
        depositPanel.visible = true
        pendingAnimation?.cancel()
        // Slides the deposit section down from behind the header.
        val animation = createTween({ depositPanel.y = it }, { depositPanel.y }, { header.height }, 0.2f)
        animation.onComplete { delegate.onLayoutChanged() }
        pendingAnimation = animation
    }

    /**
     * Detaches the panel, then moves this view out of the popup and back under parentPanel, where
     * only the header remains.
     */
    private fun onDepositPanelClosed() {
        depositPanel.removeFromParent()
        markFrameInvalidated()
        removeFromParent()
        parentPanel?.addChild(this)
        delegate.onLayoutChanged()
    }

    private fun applyScrollerHeight(height: Float) {
        if (!height.isInfinite() && !height.isNaN() && height > 0f) {
            scroller.height = height
        }
    }

    /**
     * Space left for the deposit section between the header and the keyboard.
     */
    private fun updateKeyboardOffset(keyboardHeight: Float, value: ViewportMetrics) {
        val viewportHeight = value.height
        val gravityTopValue = value.insetTop
        val insets = value.insetBottom + gravityTopValue
        // Example: viewport 800, insets 40 and 20, header 60 and keyboard 300 give 800 - (60 + 60
        // + 300) = 380.
        val offset = viewportHeight - (header.height + insets + keyboardHeight)
        keyboardOffset = offset
    }

    /**
     * An empty URL from the card config is only logged; otherwise the app navigates to it.
     */
    private fun openDepositLink() {
        delegate.isDepositSectionOpen()
        val url = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)
        if (url.isEmpty()) {
            GlobalState.getLogger().log("Deposit link in QuickDepositModule failed to get URL", LogLevel.ERROR)
        } else {
            AppNavigationManager.navigateTo(url)
        }
    }

    private fun handleSupportedResponse(it: GooglePaySupportStatus) {
        // Any status other than NOT_SUPPORTED turns on isTestMode, which openDeposit reads to
        // choose onDeposit.
        repository.isTestMode = it != GooglePaySupportStatus.NOT_SUPPORTED
        if (!repository.isEnabled) {
            repository.isEnabled = false
            GlobalState.getValidator().postCallback { enableDepositForm() }
        }
    }

    /**
     * Reached through validator callbacks from onChildrenUpdate and handleSupportedResponse.
     */
    private fun enableDepositForm() {
        depositPanel.enableInput()
    }

}

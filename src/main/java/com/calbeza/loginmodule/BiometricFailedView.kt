/*
 * Shows a transparent card, 310 wide with a rounded outline, holding a bold message and a continue
 * button, centred in its superview. On first attach, if GlobalState.lazyHandlerTwo reports logged
 * in, it posts its own popup removal and builds nothing. Otherwise it lays out its children,
 * centres itself after the first layout, and registers with SessionManager. The button removes the
 * popup and then reverts the auth token. onReset removes it only while logged in, and onDismiss
 * always removes it.
 */
package com.calbeza.loginmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId

class BiometricFailedView(context: Context) : LayoutView(context), AnimatedVisibility, LoginStateListener {
    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    private val messageLabel = AttributedTextField(context).apply {
        percentWidth = ScreenMetrics.fullPercent
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetCobalt0, Gravity.center, LineBreakMode.byWordWrapping)
        unsubscribe(BIOMETRIC_FAILED_TEXT, ModuleId.LoginModule)
    }

    /**
     * Centres this view both ways within its superview. If the view has no superview, nothing
     * happens.
     */
    private fun removeFromSuperview() {
        superview?.let {
            ComponentView.alignment.centerHorizontally(it, this)
            ComponentView.alignment.centerVertically(it, this)
        }
    }

    private fun showFailureBanner() {
        PopupManager.removePopup(this)
    }

    private val retryButton = ContinueButton(context).apply {
        percentWidth = ScreenMetrics.fullPercent
        tapHandler = {
            PopupManager.removePopup(this@BiometricFailedView)
            SessionManager.instance.revertAuthTokenIfNeeded()
        }
    }

    override fun onFirstAttach() {
        if (GlobalState.lazyHandlerTwo.isLoggedIn) {
            // Removal is posted through validator and not run inline during attach.
            GlobalState.validator.postCallback { showFailureBanner() }
        } else {
            // The callback centres the card once, after the stack has been laid out.
            layout = withAfterOnce(verticalStack(20f, 20f, 20f, 10f)) { removeFromSuperview() }
            width = 310f
            markTransparent()

            addChild(messageLabel)
            addChild(retryButton)

            // Registration happens only in the not-logged-in branch.
            SessionManager.instance.addDelegate(this)
        }
    }

    override fun hide() {}
    override fun show() {}

    var authNotAllowed: Boolean = false

    /**
     * This differs from onDismiss, which removes the view with no login check.
     */
    override fun onReset() {
        if (GlobalState.lazyHandlerTwo.isLoggedIn) {
            PopupManager.removePopup(this)
        }
    }

    fun onReset3() {}

    override fun onDismiss() {
        PopupManager.removePopup(this)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25, 2f)
    }

    companion object {
        private const val BIOMETRIC_FAILED_TEXT = "biometricloginwasunsuccessful"
    }
}

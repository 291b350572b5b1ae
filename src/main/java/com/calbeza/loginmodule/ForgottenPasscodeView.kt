/*
 * A full-width panel that tells the user the passcode was forgotten and that logging in is needed
 * to set a new one, with a button to go on. On first attach it builds its labels and button, parks
 * itself far above the screen and registers with SessionManager as a LoginStateListener. After the
 * first layout pass it tweens down into place and then joins the layout. Tapping the button or a
 * session reset slides it back up, removes it from PopupManager and unregisters it. Only the
 * button path also asks SessionManager to revert the auth token.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class ForgottenPasscodeView(context: Context) : LayoutView(context), AnimatedVisibility, LoginStateListener {

    /**
     * This is set only by the reset button, and finishDismiss reads it to decide whether the auth
     * token is reverted.
     */
    private var resetRequested = false

    private val forgottenLabel = AttributedTextField(context).apply {
        setPercentWidth(1f)
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(15f), ThemePresets.PresetOrchid0, Gravity.center)
        unsubscribe((FORGOTTEN_PASSCODE_TEXT), ModuleId.LoginModule)
    }

    private val needLoginLabel = AttributedTextField(context).apply {
        setPercentWidth(1f)
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(12f), ThemePresets.PresetOrchid0, Gravity.center)
        unsubscribe((NEED_LOGIN_TEXT), ModuleId.LoginModule)
    }

    private val resetButton = ContinueButton(context).apply {
        setPercentWidth(1f)
        tapHandler = {
            resetRequested = true
            this@ForgottenPasscodeView.slideOut()
        }
    }

    override fun onFirstAttach() {
        // Slides the view down into place once the layout has run
        layout = verticalStack(24f).withAfterOnce {
            // y tweens from -height to 0 over 0.3; reveal runs only once the tween completes.
            createTween({ y = it }, { -height }, { 0f }, 0.3f, QuartEasing.easeInOutFunction).onComplete { reveal() }
        }
        // The panel is kept out of layout and far offscreen until the slide-in ends, so it neither
        // pushes siblings nor flashes at its final spot.
        includeInLayout = false
        y = -1000f
        setPercentWidth(1f)

        addChild(forgottenLabel)
        val container = LayoutView(context).apply {
            layout = verticalStack(19f, bottomMargin = 43f)
            setPercentWidth(1f)
        }
        addChild(container)
        container.addChild(needLoginLabel)

        addChild(resetButton)

        // This registration is undone only in finishDismiss, which runs at the end of slideOut.
        SessionManager.instance.addDelegate(this)
    }

    /**
     * A session reset dismisses the panel but leaves resetRequested false, so the token is not
     * reverted.
     */
    override fun onReset() {
        slideOut()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCharcoal0)
    }

    /**
     * No popup position is reported, and show and hide do nothing; visibility comes from the
     * tweens alone.
     */
    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    override fun show() {}

    fun onDismiss2() {}

    fun onReset3() {}

    override fun hide() {}

    private fun reveal() {
        this.includeInLayout = true
        markLayoutPending()
    }

    // Slides the view up out of sight, then detaches it from session updates
    private fun slideOut() {
        includeInLayout = false
        markLayoutPending()
        PopupManager.removePopup(this, 0f)
        // The tween starts from the current y, so a slide-out that interrupts the slide-in moves
        // on from wherever the panel is, reaching -height over 0.2.
        createTween({ y = it }, { y }, { -height }, 0.2f, QuartEasing.easeInOutFunction).onComplete { finishDismiss() }
    }

    private fun finishDismiss() {
        markLayoutPending()
        SessionManager.instance.removeDelegate(this)
        // True only when the user tapped the reset button, not after a session reset.
        if (resetRequested) {
            SessionManager.instance.revertAuthTokenIfNeeded()
        }
    }

    companion object {
        private const val FORGOTTEN_PASSCODE_TEXT = "forgottenpasscode"
        private const val NEED_LOGIN_TEXT = "youneedtologintosetanewpasscode"
    }

}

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
import com.calbeza.gen6.ui.afterOnce
import com.calbeza.gen6.ui.animate
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

/**
 * Starts off-screen and out of layout; reveal() adds it back only after the slide-in ends.
 */
class ForgottenPasscodeView(context: Context) : LayoutView(context), AnimatedVisibility, LoginStateListener {

    /**
     * Set only by the reset button tap; decides whether dismissal opens the login screen.
     */
    private var resetRequested = false

    private val forgottenLabel = AttributedTextField(context, 0).apply {
        setPercentWidth(1f)
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(15f), ThemePresets.orchid0, Gravity.center)
        unsubscribe((FORGOTTEN_PASSCODE_TEXT), ModuleId.LoginModule)
    }

    private val needLoginLabel = AttributedTextField(context, 0).apply {
        setPercentWidth(1f)
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(12f), ThemePresets.orchid0, Gravity.center)
        unsubscribe((NEED_LOGIN_TEXT), ModuleId.LoginModule)
    }

    private val resetButton = ContinueButton(context).apply {
        setPercentWidth(1f)
        // The flag must be set before hiding, because dismiss() reads it when the slide-up
        // finishes.
        tapHandler = {
            resetRequested = true
            this@ForgottenPasscodeView.show()
        }
    }

    override fun onFirstAttach() {
        // Slides the view down into place once the layout has run
        layout = verticalStack(space = 24f).afterOnce {
            animate({ y = it }, { -height }, { 0f }, 0.3f, QuartEasing.getEaseInOutFunction()).onComplete { reveal() }
        }
        includeInLayout = false
        y = -1000f
        setPercentWidth(1f)

        addChild(forgottenLabel)
        val container = LayoutView(context).apply {
            layout = verticalStack(space = 19f, bottomPadding = 43f)
            setPercentWidth(1f)
        }
        addChild(container)
        container.addChild(needLoginLabel)

        addChild(resetButton)

        // Paired with the removal in dismiss(), so the view stops hearing session changes once
        // hidden.
        SessionManager.instance.addDelegate(this)
    }

    /**
     * A session reset hides the view without opening login, since resetRequested stays false
     * unless the button was tapped.
     */
    override fun onReset() {
        show()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.charcoal0)
    }

    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    override fun show2() {}

    override fun onDismiss2() {}

    override fun onReset3() {}

    override fun hide2() {}

    private fun reveal() {
        this.includeInLayout = true
        invalidateLayout()
    }

    // Slides the view up out of sight, then detaches it from session updates
    private fun show() {
        // Leaves layout before the slide-up starts, so the rest of the layout reflows at once.
        includeInLayout = false
        invalidateLayout()
        PopupManager.closePopups(this, 0f)
        animate({ y = it }, { y }, { -height }, 0.2f, QuartEasing.getEaseInOutFunction()).onComplete { dismiss() }
    }

    private fun dismiss() {
        invalidateLayout()
        SessionManager.instance.removeDelegate(this)
        // Login opens only after the listener is removed, and only when the hide came from the
        // reset button.
        if (resetRequested) {
            SessionManager.instance.revertAuthTokenIfNeeded()
        }
    }

    companion object {
        private const val FORGOTTEN_PASSCODE_TEXT = "forgottenpasscode"
        private const val NEED_LOGIN_TEXT = "youneedtologintosetanewpasscode"
    }

}

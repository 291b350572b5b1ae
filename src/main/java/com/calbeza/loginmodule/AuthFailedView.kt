/*
 * Shows a full-width banner on a charcoal background with a header label, a nested stack holding
 * the message label, and a continue button. On first attach it builds a vertical stack, parks
 * itself off-screen and out of layout, and once laid out slides down into place and rejoins
 * layout. A tap on the button, or onReset, slides it back up and removes it as a popup. After that
 * slide ends it unregisters from SessionManager, and it reverts the auth token only when the tap
 * set authNotAllowed.
 */
package com.calbeza.loginmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId

class AuthFailedView(context: Context) : LayoutView(context), AnimatedVisibility, LoginStateListener {
    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    private val headerLabel = SimpleView(context).apply {
        percentWidth = 1f
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(15f), ThemePresets.PresetOrchid0, Gravity.center, LineBreakMode.byWordWrapping)
        unsubscribe(AUTH_FAILED_TEXT, ModuleId.LoginModule)
    }

    private val messageLabel = SimpleView(context).apply {
        percentWidth = 1f
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(12f), ThemePresets.PresetSlateGrey0, Gravity.center, LineBreakMode.byWordWrapping)
        unsubscribe(PLEASE_LOGIN_TEXT, ModuleId.LoginModule)
    }

    /**
     * Runs only when the exit tween ends. It drops the delegate that onFirstAttach added, and
     * checks the flag at this point, so a tap always wins over onReset.
     */
    private fun finishDismiss() {
        markLayoutPending()
        SessionManager.instance.removeDelegate(this)
        if (authNotAllowed) {
            SessionManager.instance.revertAuthTokenIfNeeded()
        }
    }

    // Slides the banner down from just above its own height to the top edge.
    private fun runOpenTween() {
        // For example, a 120-high banner moves from y = -120 to y = 0 over 0.3 s, and only then
        // rejoins layout.
        createTween({ y = it }, { -height }, { 0f }, 0.3f, QuartEasing.easeInOutFunction).onComplete {
            showLayout()
        }
    }

    /**
     * This is the exit path. It leaves layout and the popup list with no delay, then slides from
     * the current y to -height in 0.2 s before finishDismiss runs.
     */
    private fun animateIn() {
        includeInLayout = false
        markLayoutPending()
        PopupManager.removePopup(this, 0f)
        createTween({ y = it }, { y }, { -height }, 0.2f, QuartEasing.easeInOutFunction).onComplete {
            finishDismiss()
        }
    }

    /**
     * Undoes the includeInLayout = false set in onFirstAttach, once the banner sits at y = 0.
     */
    private fun showLayout() {
        includeInLayout = true
        markLayoutPending()
    }

    private val tapButton = ContinueButton(context).apply {
        percentWidth = 1f
        tapHandler = {
            authNotAllowed = true
            animateIn()
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCharcoal0)
    }

    override fun onFirstAttach() {
        layout = withAfterOnce(verticalStack(25f)) { runOpenTween() }
        includeInLayout = false
        // Keeps the banner out of sight until the open tween repositions it from -height.
        y = -1000f
        percentWidth = 1f

        addChild(headerLabel)
        LayoutView(context).apply {
            layout = verticalStack(19f, bottomMargin = 43f)
            percentWidth = 1f

            // The inner stack is added to the banner first and then filled with messageLabel, so
            // it sits between the header and the button.
            this@AuthFailedView.addChild(this)
            addChild(messageLabel)
        }
        addChild(tapButton)

        SessionManager.instance.addDelegate(this)
    }

    override fun hide() {}
    override fun show() {}

    /**
     * Only the tap handler sets this, and nothing sets it back to false.
     */
    private var authNotAllowed = false

    /**
     * This takes the same exit as a tap but leaves authNotAllowed alone, so the token is not
     * reverted unless an earlier tap set it.
     */
    override fun onReset() {
        animateIn()
    }

    fun onReset3() {}

    override fun onDismiss() {}

    companion object {
        private const val AUTH_FAILED_TEXT = "authenticationfailed"
        private const val PLEASE_LOGIN_TEXT = "pleaseloginusingyourusernameandpassword"
    }
}

/*
 * A 310-wide popup that asks the user to confirm a quick exit, with a title and an explanation
 * above a confirm button and a cancel button in a vertical stack. Cancel only removes the popup.
 * Confirm posts a suspend request, and the two listener fields route its outcome, either closing
 * the panel or closing it and logging out. After layout, the panel centres itself horizontally in
 * its parent and ties its vertical position to UiState. show, hide and onReset do nothing, and the
 * animators come unchanged from the superclass.
 */
package unnamed

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.UiState
import com.calbeza.loginmodule.SessionManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId

class QuickExitPanel(context: Context) : LayoutView(context), AnimatedVisibility {

    companion object {
        /**
         * Built on first access and shared by every panel: the default font at size 15, centred,
         * in Orchid0, the same colour the suspend text uses at size 13.
         */
        @JvmField
        val quickExitFormat: Lazy<Any> = lazy { TextStyle(FontCache.Default(15f), ThemePresets.PresetOrchid0, Gravity.center) }
        @JvmField
        val suspendFormat: Lazy<Any> = lazy(ModuleDefaultsSupplier(0))
    }

    var stem: TopicStem? = null

    /** The suspend request failed: the panel closes. */
    @JvmField
    val layoutListener: (String) -> Unit = { PopupManager.removePopup(this) }
    /** The account is suspended: the panel closes and the user is logged out. */
    @JvmField
    val statusListener: (ByteArray) -> Unit = {
        PopupManager.removePopup(this)
        SessionManager.instance.logout()
    }

    override fun show() {}

    override fun onFirstAttach() {
        // centreOnScreen is hooked to the layout so it can use the panel's laid-out height.
        layout = verticalStack(10f, 23f, 10f, 20f).withAfterOnce(::centreOnScreen)
        width = 310f
        val quickExitTitle = AttributedTextField(context)
        quickExitTitle.autosizeToTextHeight = true
        quickExitTitle.percentWidth = ScreenMetrics.fullPercentWidth()
        quickExitTitle.subscribe("quickexit", ModuleId.MembersMenuModule) { it }
        quickExitTitle.textFormat = quickExitFormat.value as TextStyle
        addChild(quickExitTitle)

        val suspendText = AttributedTextField(context)
        suspendText.autosizeToTextHeight = true
        suspendText.percentWidth = ScreenMetrics.fullPercentWidth()
        suspendText.subscribe("quickaccountsuspend", ModuleId.MembersMenuModule) { it }
        suspendText.textFormat = suspendFormat.value as TextStyle
        addChild(suspendText)

        val confirmButton = ConfirmButton(context)
        confirmButton.percentWidth = ScreenMetrics.fullPercentWidth()
        // Tapping confirm only starts the network request; the panel stays open until one of the
        // listener fields removes it.
        confirmButton.tapHandler = { requestSuspend() }
        addChild(confirmButton)

        val cancelButton = CancelButton(context)
        cancelButton.percentWidth = ScreenMetrics.fullPercentWidth()
        cancelButton.tapHandler = { PopupManager.removePopup(this) }
        addChild(cancelButton)
    }

    /** Suspends the account at once (the quick exit): the answer closes the panel. */
    private fun requestSuspend() {
        HttpLoader().apply {
            bytesCallback = statusListener
            // Both outcomes remove the popup. Only a received response body also logs out, and its
            // bytes are never read.
            errorMessageCallback = layoutListener
            // A null sessionId sends an empty csid value.
            executeRequest("${GlobalState.getBaseUrl()}/timeoutapi/suitimeout", HttpLoader.RequestOptions(
                method = HttpLoader.HttpMethod.POST,
                contentType = HttpLoader.ContentType.FORM_ENCODED,
                data = "csid=${GlobalState.sessionId ?: ""}&cid=${GlobalState.user.customerId}"))
        }
    }

    /** Centred in the screen, above the popup inset (the panel's parent spans the screen). */
    private fun centreOnScreen() {
        (superview as? ComponentView)?.let { ComponentView.alignment.centerHorizontally(it, this) }
        // This value is recomputed on each UiState change. For example, with availableHeight 800,
        // height 200 and top offset 50, y = 400 - 100 - 50 = 250.
        UiState.registerObserver { y = it.availableHeight() / 2 - height / 2 - PopupManager.getTopOffsetValue() }
    }

    override fun hide() {}

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetWhite25, ThemePresets.PresetWhite25, 1f, 2f)
    }

    override val showAnimator: Tween get() = super.showAnimator

    override fun onReset() {}

    override val hideAnimator: Tween get() = super.hideAnimator
}

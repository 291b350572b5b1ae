/*
 * Slides a header panel down over the main view to drive the login flow, and slides it back out
 * when the session manager reports a reset. One shared instance keeps the started flag and the
 * current panel, so a showLoginOverlay call must be followed by onReset and its delayed teardown
 * before another panel can be shown. A viewport observer writes the width and top inset into a
 * shared float box, and the show tween reads that box for its target position. The main module
 * passed to attachMainModule is also handed to the quick-deposit overlay.
 */
package app.launcher

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.headermodule.HeaderModule
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager
import com.calbeza.sportsbook.App
import kotlin.jvm.internal.Ref

class LoginModuleHook private constructor() : LoginStateListener {

    companion object {
        private val instance = LoginModuleHook()

        @JvmStatic
        fun getInstance(): LoginModuleHook = instance

        @JvmStatic
        private fun computeHeaderOffset(panel: HeaderModule, headerHeight: Float): Float = -panel.height * 2 - headerHeight

        @JvmStatic
        private fun computeSlideOffset(headerHeight: Float): Float = -PopupManager.getTopOffsetValue() - headerHeight

        @JvmStatic
        private fun computeShownOffset(topOffset: Ref.FloatRef): Float = PopupManager.getTopOffsetValue() - topOffset.element - 50

        @JvmStatic
        private fun applyPanelWidth(panel: HeaderModule, topOffset: Ref.FloatRef, metrics: ViewportMetrics) {
            panel.width = metrics.width
            topOffset.element = metrics.insetTop
        }

        @JvmStatic
        private fun collapsePanel(panel: HeaderModule) = panel.logOutAndResetFlow()

        @JvmStatic
        private fun hideAndReleaseInput(hook: LoginModuleHook, panel: HeaderModule) {
            hook.started = false
            UiState.unregisterObserver(panel)
        }

        @JvmStatic
        private fun dismissPanelAnimated(panel: HeaderModule, hook: LoginModuleHook) {
            panel.onLayoutPass()
            hook.headerPanel = null
            after(0.525f) { hideAndReleaseInput(hook, panel) }
        }

        @JvmStatic
        private fun setPanelYPosition(panel: HeaderModule, y: Float) { panel.y = y }

        @JvmStatic
        private fun getPanelYPosition(panel: HeaderModule): Float = panel.y

        @JvmStatic
        private fun setPanelYAnimated(panel: HeaderModule, y: Float) { panel.y = y }
    }

    /**
     * True from showLoginOverlay until the delayed teardown after onReset, which keeps two panels
     * from stacking.
     */
    private var started = false
    private var headerPanel: HeaderModule? = null
    private var mainModule: ComponentView? = null


    fun attachMainModule(mainModule: ComponentView) {
        this.mainModule = mainModule
        QuickDepositOverlay.getInstance().setMainModule(mainModule)
    }

    fun showLoginOverlay() {
        // With no current activity nothing is started, so a later call can show the overlay.
        if (started) return
        val activityRef = App.currentActivity ?: return
        started = true
        SessionManager.instance.addDelegate(this)

        val panel = HeaderModule(activityRef)
        headerPanel = panel

        // The panel goes in at index 1; if no main module was attached, it is built but added to
        // nothing.
        mainModule?.addSubviewAt(panel, 1)

        panel.includeInLayout = false
        panel.standaloneMode = true
        panel.percentWidth = 1f
        // Mutable box that the viewport observer writes and the show tween reads.
        val topOffset = Ref.FloatRef()

        UiState.registerObserver(panel) { applyPanelWidth(panel, topOffset, it) }

        // Start above the viewport so the panel can slide in
        val panelHeight = if (panel.headerContainer.hasContent) panel.headerContainer.height else 0f
        // For example, top offset 100 and header height 60 place the panel at -160, off screen.
        panel.y = -PopupManager.getTopOffsetValue() - panelHeight
        // Slides from the hidden y to the shown y over 0.1 with ease-in-out.
        createTween(
            { setPanelYAnimated(panel, it) },
            { computeSlideOffset(panelHeight) },
            { computeShownOffset(topOffset) },
            0.1f,
            Easing.easeInOutFunction
        )

        // Once the panel is in, the login itself is asked for.
        after(0.025f) { collapsePanel(panel) }
    }

    override fun onLoginTypeChanged(newLoginType: RemovalHandler) {
        super.onLoginTypeChanged(newLoginType)
    }

    override fun onDismiss() {
    }

    override fun onReset() {
        // The delegate is removed even when no panel is showing.
        SessionManager.instance.removeDelegate(this)
        val panel = headerPanel ?: return
        val height = panel.headerContainer?.let {
            if (it.hasContent) it.height else 0f
        } ?: 0f
        // Slides from the panel's current y to its hidden position, then tears the panel down.
        createTween(
            { setPanelYPosition(panel, it) },
            { getPanelYPosition(panel) },
            { computeHeaderOffset(panel, height) },
            0.1f,
            defaultEase,
            0.2f
        ).onComplete { dismissPanelAnimated(panel, this) }

    }


    /**
     * Stays true until the delayed teardown finishes, not only until onReset.
     */
    fun isStarted(): Boolean = started
}

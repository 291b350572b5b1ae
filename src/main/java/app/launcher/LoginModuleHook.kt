package app.launcher

import app.dispatch.ActionDispatcher
import app.dispatch.BoundReceiverThunk
import app.dispatch.DispatchUnaryFunction
import com.calbeza.atozmenumodule.AtoZSupplierAdapter
import com.calbeza.calltoactionmodule.CallToActionLambda
import com.calbeza.cardstack.CardPairFunction0
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.afterDelay
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.getDefaultEase
import com.calbeza.headermodule.HeaderModule
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.FloatProvider
import com.calbeza.openaccountmodule.OpenAccountHeaderAction
import com.calbeza.racingswitcher.SwitcherMultiConsumer
import com.calbeza.sportsbook.App
import kotlin.jvm.internal.Ref

/**
 * One process-wide instance; `started` stops a second overlay from being built while one is
 * active.
 */
class LoginModuleHook private constructor() : LoginStateListener {

    companion object {
        private val instance = LoginModuleHook()

        @JvmStatic
        fun getInstance(): LoginModuleHook = instance

        @JvmStatic
        private fun computeHeaderOffset(panel: HeaderModule, headerHeight: Float): Float = -panel.height * 2 - headerHeight

        @JvmStatic
        private fun computeSlideOffset(headerHeight: Float): Float = -PopupManager.topOffset - headerHeight

        @JvmStatic
        private fun computeShownOffset(topOffset: Ref.FloatRef): Float = PopupManager.topOffset - topOffset.element - 50

        @JvmStatic
        private fun applyPanelWidth(panel: HeaderModule, topOffset: Ref.FloatRef, metrics: ViewportMetrics) {
            panel.width = metrics.width
            // The inset goes into the shared ref, so later reads of `topOffset` see the latest
            // viewport value.
            topOffset.element = metrics.insetTop
        }

        @JvmStatic
        private fun collapsePanel(panel: HeaderModule) = panel.logOutAndResetFlow()

        @JvmStatic
        private fun hideAndReleaseInput(hook: LoginModuleHook, panel: HeaderModule) {
            // Clearing `started` lets `showLoginOverlay` run again.
            hook.started = false
            UiState.unregisterObserver(panel)
        }

        @JvmStatic
        private fun dismissPanelAnimated(panel: HeaderModule, hook: LoginModuleHook) {
            panel.onLayoutPass()
            // `headerPanel` is cleared before the delayed callback, so a reset during the 0.525 s
            // wait returns early.
            hook.headerPanel = null
            afterDelay(0.525f, CardPairFunction0(6, hook, panel))
        }

        @JvmStatic
        private fun setPanelYPosition(panel: HeaderModule, y: Float) { panel.y = y }

        @JvmStatic
        private fun getPanelYPosition(panel: HeaderModule): Float = panel.y

        @JvmStatic
        private fun setPanelYAnimated(panel: HeaderModule, y: Float) { panel.y = y }
    }

    private var started = false
    private var headerPanel: HeaderModule? = null
    private var mainModule: ComponentView? = null


    fun attachMainModule(mainModule: ComponentView) {
        this.mainModule = mainModule
        QuickDepositOverlay.getInstance().setMainModule(mainModule)
    }

    fun showLoginOverlay() {
        // `started` is set before the activity check, so with no current activity the listener
        // stays registered and later calls return at once.
        if (started) return
        started = true
        SessionManager.getInstance().addListener(this)

        val activityRef = App.currentActivity ?: return

        val panel = HeaderModule(activityRef)
        headerPanel = panel

        // With no main module attached, the panel is configured but never added to a view.
        mainModule?.addSubviewAt(panel, 1)

        panel.includeInLayout = false
        panel.standaloneMode = true
        panel.percentWidth = 1f
        // One ref is shared by the observer and the tween, so both read the inset the observer
        // writes.
        val topOffset = Ref.FloatRef()

        UiState.registerObserver(panel, callback = CallToActionLambda(panel, topOffset))

        // Start above the viewport so the panel can slide in
        val panelHeight = if (panel.headerContainer.hasContent()) panel.headerContainer.height else 0f
        // Above the viewport by topOffset plus header, e.g. 80 + 120 gives -200.
        panel.y = -PopupManager.topOffset - panelHeight
        createTween(
            DispatchUnaryFunction(panel, 21),
            FloatProvider(panelHeight, 1),
            AtoZSupplierAdapter(topOffset, 2),
            0.1f,
            Easing.easeInOutFunction
        )

        afterDelay(0.025f, BoundReceiverThunk(panel, 15))
    }

    override fun onRemoval(value: RemovalHandler) {
        super.onRemoval(value)
    }

    override fun onDismiss() {
    }

    override fun onReset() {
        // The listener is removed even when no panel exists, so a reset is handled at most once
        // per show.
        SessionManager.getInstance().removeListener(this)
        val panel = headerPanel ?: return
        // A null or empty container counts as zero height.
        val height = panel.headerContainer?.let {
            if (it.hasContent()) it.height else 0f
        } ?: 0f
        createTween(
            SwitcherMultiConsumer(panel, 4),
            ActionDispatcher(panel, 20),
            { computeHeaderOffset(panel, height) },
            0.1f,
            getDefaultEase(),
            0.2f
        ).onComplete(OpenAccountHeaderAction(1, panel, this))

    }


    fun isStarted(): Boolean = started
}

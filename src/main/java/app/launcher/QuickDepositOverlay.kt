/*
 * Opens a quick deposit for a logged-in user and reports the result through an optional callback.
 * When the session config flag equals "1", a new header panel starts the standalone deposit
 * directly and is never added to the view tree. Otherwise the panel is inserted into the main
 * module and slid down from above. It then runs the standalone deposit, slides back up and is
 * unregistered before the callback gets the result. The form path can only insert the panel once
 * setMainModule has been called, which LoginModuleHook.attachMainModule does.
 */
package app.launcher

import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.headermodule.HeaderModule
import com.calbeza.quickdepositmodule.QuickDepositParams
import com.calbeza.sportsbook.App
import kotlin.jvm.internal.Ref

class QuickDepositOverlay private constructor() {

    companion object {
        private val instance = QuickDepositOverlay()

        @JvmStatic
        fun getInstance(): QuickDepositOverlay = instance

        @JvmStatic
        private fun invokeCallback(callback: ((Boolean?) -> Unit)?, result: Boolean?) = callback?.invoke(result)

        @JvmStatic
        private fun openStandaloneQuickDeposit(panel: HeaderModule, params: QuickDepositParams, callback: ((Boolean?) -> Unit)?) {
            panel.startStandaloneQuickDeposit(params) { result -> showPopupAnimatedImpl(panel, callback, result) }
        }

        @JvmStatic
        private fun getHiddenOffset(): Float = -PopupManager.getTopOffsetValue()

        /**
         * For example, top offset 100 and inset 24 give 26; the inset stays 0 until the viewport
         * observer writes it.
         */
        @JvmStatic
        private fun computeShownY(topOffset: Ref.FloatRef): Float = PopupManager.getTopOffsetValue() - topOffset.element - 50

        @JvmStatic
        private fun applyWidth(panel: HeaderModule, topOffset: Ref.FloatRef, metrics: ViewportMetrics) {
            panel.width = metrics.width
            topOffset.element = metrics.insetTop
        }

        @JvmStatic
        private fun computeHeightOffset(panel: HeaderModule): Float = -panel.height * 2

        @JvmStatic
        private fun dismissOverlayAction(panel: HeaderModule, callback: ((Boolean?) -> Unit)?) {
            panel.onLayoutPass()
            UiState.unregisterObserver(panel)
            invokeCallback(callback, null)
        }

        @JvmStatic
        private fun showPopupAnimatedImpl(panel: HeaderModule, onClose: ((Boolean?) -> Unit)?, result: Boolean?) {
            createTween(
                { setPanelY(panel, it) },
                { getPanelY(panel) },
                { computeHeightOffset(panel) },
                0.1f,
                defaultEase,
                0.2f
            ).onComplete {
                dismissOverlayAction(panel, null)
                invokeCallback(onClose, result)
            }
        }

        @JvmStatic
        private fun getPanelY(panel: HeaderModule): Float = panel.y

        @JvmStatic
        private fun setPanelY(panel: HeaderModule, y: Float) {
            panel.y = y
        }
    }

    private var mainModule: ComponentView? = null

    fun setMainModule(mainModule: ComponentView) {
        this.mainModule = mainModule
    }

    fun openQuickDeposit(quickDepositParams: QuickDepositParams, onComplete: ((Boolean?) -> Unit)? = null) {
        // A logged-out user gets a null result at once, and no panel is made.
        if (!GlobalState.user.isLoggedIn) {
            invokeCallback(onComplete, null)
            return
        }

        // Without a current activity the call returns and onComplete is never called.
        val activityRef = App.currentActivity ?: return
        val panel = HeaderModule(activityRef)

        // A missing session or config value leads to the form path.
        val useUrlFlow = GlobalState.session?.getConfigValue(ConfigKey.QuickDepositIframeEnabled) == "1"

        if (useUrlFlow) {
            // This panel is never inserted or animated; the deposit's result goes straight to
            // onComplete.
            panel.startStandaloneQuickDeposit(quickDepositParams) { result -> invokeCallback(onComplete, result) }
        } else {
            showQuickDepositForm(panel, quickDepositParams, onComplete)
        }
    }

    private fun showQuickDepositForm(panel: HeaderModule, params: QuickDepositParams, callback: ((Boolean?) -> Unit)?) {
        // Without a main module the panel is still configured and animated but has no parent.
        mainModule?.insertChild(panel, 1)

        panel.includeInLayout = false
        panel.standaloneMode = true
        panel.percentWidth = 1f

        // Shared between the observer that writes the inset and the tween that reads it.
        val topOffset = Ref.FloatRef()
        UiState.registerObserver(panel) { applyWidth(panel, topOffset, it) }

        // Start above the viewport so the form can slide in
        panel.y = getHiddenOffset()
        // When the slide-in completes, the deposit starts on the same panel.
        createTween(
            { setPanelY(panel, it) },
            { getHiddenOffset() },
            { computeShownY(topOffset) },
            0.1f
        ).onComplete { openStandaloneQuickDeposit(panel, params, callback) }
    }
}

package app.loadingbar

import androidx.core.view.children
import app.cardstack.CardStackRefreshView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.mainmodule.MainModule
import com.calbeza.tabbarmodule.TabBarModule
import logging.LogLevel

/**
 * Single shared instance. It holds at most one active bar and one pending bar, and clears each
 * only when that bar's removal animation calls back.
 */
class LoadingBarPresenter private constructor() {
    companion object {
        @JvmStatic
        val instance: LoadingBarPresenter = LoadingBarPresenter()
    }

    private var tabIndex: Int = 0

    var presentationContext: LoadingBarPresentationContext? = null

    // active loading bar
    var activeBar: LoadingBar? = null
        private set

    private val hasActiveBar: Boolean
        get() = activeBar != null

    // pending loading bar
    var pendingBar: LoadingBar? = null
        private set

    private val hasPendingBar: Boolean
        get() = pendingBar != null

    private fun layoutBar(loadingBar: LoadingBar,
                          presentationContext: LoadingBarPresentationContext) {
        // Width is 0 when the context is not a ComponentView.
        loadingBar.width = presentationContext.let { it as? ComponentView }?.width ?: 0f

        // With a baseline of 600 and defaultHeight of 50, y is 550. The bar is kept out of layout
        // because the presenter places it itself.
        loadingBar.y = presentationContext.loadingBarPresentationYBaseline - loadingBar.defaultHeight
        loadingBar.includeInLayout = false
    }

    /**
     * Applies the same rule as layoutBar to both bars. Call it when the context's size or baseline
     * changes.
     */
    fun updateLayout() {
        presentationContext?.let { presentationContext ->
            activeBar?.let {
                it.width = presentationContext.width
                it.y = presentationContext.loadingBarPresentationYBaseline - it.defaultHeight
            }
            pendingBar?.let {
                it.width = presentationContext.width
                it.y = presentationContext.loadingBarPresentationYBaseline - it.defaultHeight
            }
        }
    }

    private fun dismissActiveBarNow(function: (() -> Unit)?) {
        (presentationContext as? MainModule)?.let {
            var index = -1
            // index is the first TouchableView child, or -1 if there is none. With -1, the check
            // below always picks 2.
            for ((i, view) in it.children.withIndex()) {
                if(view is TouchableView) {
                    index = i
                    break
                }
            }

            // Re-insert at previous tab index, otherwise default to 2
            var tabIndex = this.tabIndex
            if(tabIndex <= -1 || tabIndex >= index) {
                tabIndex = 2
            }

            // The tab module is re-added only when the view is taller than it is wide.
            if (it.width < it.height) {
                it.addSubviewAt(it.getTabModule(), tabIndex)
            }
        }

        // This is cleared before the callback runs, so the callback can present another bar.
        activeBar = null
        function?.invoke()
    }

    private fun clearPendingBar(function: (() -> Unit)?) {
        pendingBar = null
        function?.invoke()
    }

    /**
     * Presents the specified [loadingBar] to the loading bar presentationContext. If
     * [forcePresentation] is true the active loading bar is dismissed first; nothing happens
     * while another loading bar is still shown
     */
    fun present(loadingBar: LoadingBar, forcePresentation: Boolean = false) {
        presentationContext?.let {
            if (forcePresentation && hasActiveBar) {
                // The active bar is cleared only when its removal calls back, so the new bar is
                // presented from that callback.
                dismissActiveBar { present(loadingBar) }
                return
            }

            if (hasActiveBar) {
                return
            }

            // A pending no-network bar also blocks presentation.
            if (hasPendingBar) {
                return
            }

            layoutBar(loadingBar = loadingBar, presentationContext = it)

            activeBar = loadingBar
            (it as? MainModule)?.let {
                it.children.indexOfFirst { it is CardStackRefreshView } .let { betHubIndex ->
                    // Get tab index for later reference when dismissing active bar
                    tabIndex = it.children.indexOfFirst { it is TabBarModule }

                    // If the refresh view is absent or first, the bar goes in at fixed index 2.
                    if (betHubIndex > 0) {
                        // Insert loading bar under refresh view
                        it.addSubviewAt(loadingBar, betHubIndex - 1)

                        // Reposition tab bar below refresh view
                        it.addSubviewAt(it.getTabModule(), betHubIndex + 1)
                        return
                    } else {
                        (it as? ComponentView)?.let { view ->
                            view.addSubviewAt(loadingBar, 2)
                            return
                        }
                    }
                }
            }
        }
        // Reached when there is no context or the bar was not inserted. The returns above skip it.
        GlobalState.logger.log("No Loading Bar Presentation Context provided", LogLevel.ERROR)
    }

    /**
     * Animates out the currently presented loading bar if any.
     */
    fun dismissActiveBar(dismissedCallback: (() -> Unit)? = null) {
        // With no active bar this does nothing, and the callback is never run.
        activeBar?.animateRemoval {
            dismissActiveBarNow(dismissedCallback)
        }
    }

    /**
     * Presents the [loadingBar] in the no network container unless a pending loading bar
     * is already shown
     */
    fun presentNoNetwork(loadingBar: LoadingBar) {
        presentationContext?.let {
            // Only a pending bar blocks this. An active bar does not.
            if (hasPendingBar) {
                return
            }

            layoutBar(loadingBar = loadingBar, presentationContext = it)

            pendingBar = loadingBar
            (it as? MainModule?)?.let {
                it.noNetworkContainer?.let {
                    it.addChild(loadingBar)
                    return
                }
            }
        }
        GlobalState.logger.log("No Loading Bar Presentation Context provided", LogLevel.ERROR)
    }

    /**
     * Animates out the pending loading bar if any.
     */
    fun dismissPendingBar(dismissedCallback: (() -> Unit)? = null) {
        // With no pending bar the callback is never run.
        pendingBar?.animateRemoval {
            clearPendingBar(dismissedCallback)
        }
    }
}

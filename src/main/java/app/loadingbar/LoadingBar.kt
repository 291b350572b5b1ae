package app.loadingbar

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

/**
 * The presenter clears its active or pending slot only inside the animateRemoval callback.
 */
abstract class LoadingBar(context: Context) : ComponentView(context) {

    /**
     * The height used to place the loading bar above the presentation baseline
     */

    var defaultHeight = 50f

    // Hook for subclasses; does nothing by default
    open fun onReset() = Unit

    /**
     * Animates this loading bar's removal from the stage.
     *
     * NOTE: this MUST call the passed in [removalCallback] when the removal is complete to
     * properly reset the loading bar presenter.
     */

    abstract fun animateRemoval(removalCallback: () -> Unit)
}

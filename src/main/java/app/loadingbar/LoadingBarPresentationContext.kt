package app.loadingbar

import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView

/**
 * The presenter sizes bars to this node's width and places them above its baseline.
 */
interface LoadingBarPresentationContext : LayoutNode {

    /**
     * The baseline y position from which to present loading bars
     */

    var loadingBarPresentationYBaseline: Float

    var noNetworkContainer: LayoutView
}

/*
 * A full-screen overlay that points an arrow at a source view and places a bubble just below that
 * arrow. attachToSource gives the bubble its state, sets source and adds the overlay to the
 * nearest SportsbookView ancestor. Setting source and each viewport change both call
 * updateLayout2. That method queues layoutBubble to run once after the bubble's next layout pass,
 * so positions use the bubble's measured width. A tap anywhere on the overlay forwards to the
 * delegate's onClose.
 */
package app.dispatch

import android.content.Context
import android.graphics.RectF
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.sportsbook.SportsbookView
import kotlin.math.max
import kotlin.math.min

class HelpPopupView(context: Context) : LayoutView(context) {

    companion object {
        /**
         * The horizontal overhang, in pixels, of the bubble past the arrow's edge when the bubble
         * is shifted to reach the arrow.
         */
        const val arrowOffset = 8
    }

    private val arrow = TriangleArrowView(context)
    private val bubble = LoginHelpPopupView(context)
    var source: ComponentView? = null
        set(value) { field = value; updateLayout2() }
    /**
     * Has no storage of its own, because it reads and writes the bubble's delegate.
     */
    var delegate: LoginErrorListener?
        get() = bubble.delegate
        set(value) { bubble.delegate = value }

    override fun onFirstAttach() {
        markTransparent()
        addChild(arrow)
        addChild(bubble)
        // Keeps the overlay the size of the viewport and repositions the arrow and bubble on each
        // change.
        UiState.registerObserver(this) { applySize(it) }
        setTapHandler { notifyTap(it) }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetBlack50Alt)
    }

    /**
     * Bounds of [source] in this view's coordinates, summed up its superview chain.
     */
    private fun getSourceBounds(source: ComponentView): RectF {
        // Stops at this view, or at the first superview that is not a ComponentView. If neither is
        // reached, the offsets are summed all the way to the root.
        var x = 0f; var y = 0f
        var v: ComponentView? = source
        while (v != null && v != this) {
            x += v.x; y += v.y
            v = v.superview as? ComponentView
        }
        return RectF(x, y, x + source.width, y + source.height)
    }

    private fun applySize(viewport: ViewportMetrics) {
        width = viewport.width
        height = viewport.height
        updateLayout2()
    }

    private fun notifyTap(tap: Tap) { delegate?.onClose() }

    /**
     * Returns the closest SportsbookView at or above source, or null. With null, attachToSource
     * adds nothing to the view tree.
     */
    private fun findHostContainer(source: ComponentView?): SportsbookView? {
        var v: ComponentView? = source
        while (v != null) {
            if (v is SportsbookView) return v
            v = v.superview as? ComponentView
        }
        return null
    }

    fun attachToSource(source: ComponentView, viewState: PopoverViewState) {
        bubble.viewState = viewState
        this.source = source
        findHostContainer(source)?.addChild(this)
    }

    fun updateLayout2() {
        // The callback is installed before the layout request so that positioning waits for the
        // bubble to be measured.
        bubble.postLayout = { layoutBubble() }
        arrow.onInvalidated()
        bubble.requestLayoutIfNeeded()
    }

    private fun layoutBubble() {
        // Clearing the callback first makes each updateLayout2 call position the bubble only once.
        bubble.postLayout = null
        val source = source ?: return

        val originRect = getSourceBounds(source)

        arrow.y = originRect.bottom
        arrow.x = originRect.centerX() - arrow.width * 0.5f
        bubble.y = arrow.y + arrow.height
        // The bubble is centred horizontally. For example, a 400-wide overlay and a 300-wide
        // bubble give a slack of 100 and x = 50. If the bubble is wider than the overlay, the
        // slack is negative and x is clamped to 0.
        val maxPopupWidth = width - bubble.width
        val targetPopupOrigin = maxPopupWidth * 0.5f
        // If the arrow's centre falls outside the bubble, the bubble is shifted. With an arrow
        // centre of 30 and x = 50, the bubble moves to arrow.x − 8, so it overhangs the arrow by
        // arrowOffset.
        bubble.x = max(0f, min(targetPopupOrigin, maxPopupWidth))

        // Align the bubble as best you can with the arrow
        if ((bubble.x) > (arrow.x + arrow.width * 0.5f)) {
            // Aligning to left, arrow x, & constant 8 px
            bubble.x = arrow.x - arrowOffset.toFloat()
        } else if ((bubble.x + bubble.width) < (arrow.x + arrow.width * 0.5f)) {
            // Aligning to right, arrow x + arrow width, width of bubble, & constant 8 px
            bubble.x = (arrow.x + arrow.width) - bubble.width + arrowOffset.toFloat()
        }

        // Runs last, so it acts on the bubble's final position.
        ComponentView.alignment.padEnd(
            bubble,
            bubble.helpButton,
            10f
        )
    }
}

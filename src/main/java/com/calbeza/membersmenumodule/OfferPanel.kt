/*
 * Renders one offer card as a vertical stack of title and text items plus a tappable stem list,
 * closed by a bottom border line. Setting the stem moves this panel's delegate registration to the
 * new stem, so its updates and detaches arrive here. A status update sets statusChanged. A
 * detached stem asks the delegate to dismiss, and tapping the list asks it to refresh.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce

/**
 * A single offer panel.
 */
internal class OfferPanel(context: Context) : AbstractOfferCard(context) {

    override var delegate: OfferDelegate? = null

    override var stem: TopicStem? = null
        set(value) {
            // An equal stem returns early, so the panel is never registered with the same stem
            // twice.
            if (field == value) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override var statusChanged = false

    override var title = OffersTextView(context)

    override var titleContainer = LayoutView(context)

    override var subHeading = OffersTextItem(context)

    override var offerDesc = OffersTextItem(context)

    override var termsText = OffersTextItem(context)

    private val contentContainer = LayoutView(context)

    private val stemListView = StemTextView(context)

    /** Last captured width of the title container. */
    private var titleWidth = 0f

    /** Local space points for the bottom border line. */
    private val lineRectPoints = arrayOf(
        Point2(0f, this.height),
        Point2(this.width, this.height)
    )

    override fun onFirstAttach() {
        // The block passed to withAfterOnce records the title container's width and flags the
        // status for a first pass.
        layout = withAfterOnce(verticalStack(15f, 10f, 10f, 10f)) {
            titleWidth = titleContainer.width
            statusChanged = true
        }
    }

    override fun onLayoutChildren() {
        val stem = this.stem ?: return

        showKeyboardAction()
        buildLayout()

        contentContainer.layout = verticalStack(5f)
        contentContainer.percentWidth = ScreenMetrics.fullWidth
        addChild(contentContainer)

        stemListView.stem = stem
        stemListView.tapHandler = {
            delegate?.onRefresh()
        }
        contentContainer.addChild(stemListView)
    }

    override fun updateFrame() {
        // The end points are rebuilt from the current frame because the array was filled at
        // construction, when the size may not match the final frame. For example, a 320 by 90
        // frame gives a line from (0, 90) to (320, 90).
        lineRectPoints[0] = Point2(0f, this.height)
        lineRectPoints[1] = Point2(this.width, this.height)
        super.updateFrame()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(
            ThemePresets.PresetCharcoal0,
            1f,
            lineRectPoints[0],
            lineRectPoints[1]
        )
    }

    /**
     * Marks the status as changed when an update carries a status.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.getString(ComponentRegistry.getStatusKey()) != null) {
            statusChanged = true
        }
    }

    override fun onStemDetached() {
        delegate?.onDismiss()
    }
}

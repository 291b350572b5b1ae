/*
 * A NestedScrollView that takes part in deferred validation. Setters for size and position record
 * their values and queue frame, graphics or validation work with ValidationManager.instance; the
 * callbacks updateFrame, validateGraphics, validate and updateLayout apply that work later. All
 * children live in an inner contentLayer, which is attached on the first onLayoutChanged. Adding,
 * inserting or removing a child forwards to that layer and marks the content size dirty.
 * updateContentSize then stretches the layer to the lowest child edge so it can scroll.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.calbeza.gen6.validation.FrameInvalidatable
import com.calbeza.gen6.validation.GraphicsValidatable
import com.calbeza.gen6.validation.GraphicsValidationState
import com.calbeza.gen6.validation.LayoutValidatable
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.gen6.validation.ValidationState
import com.calbeza.gen6.validation.Validatable

open class ValidatedScrollView(context: Context) : NestedScrollView(context), LayoutValidatable, FrameInvalidatable,
    GraphicsValidatable,
    Validatable,
    InvalidationListener,
    NestLeveler,
    LayoutNode, SubviewHost  {
    /**
     * Variables
     */
    // Superview + subviews
    override var superview: LayoutNode? = null
    override var subviews: MutableList<LayoutNode> = mutableListOf()
    private val pendingChildren = mutableListOf<LayoutNode>()

    // State
    override var includeInLayout = true
    override var widthInt: Int = 0
    override var heightInt: Int = 0
    /**
     * While true, queueLayout and onInvalidated do nothing.
     */
    override var needsLayout = false
    override var nestLevel: Int = 0
    override var staticWidth: Int = 0
    override var validationState = ValidationState.Normal
    /**
     * queueFrameInvalidation returns early while this is true. It does not set the flag itself.
     */
    override var frameInvalidated = false
    override var graphicsValidationState: GraphicsValidationState = GraphicsValidationState.Normal
    /**
     * Set by queueGraphicsInvalidation and cleared in validateGraphics, so only one graphics
     * request is queued between validations.
     */
    override var graphicsInvalidated: Boolean = false
    /**
     * True until the first onLayoutChanged attaches contentLayer. While true, queueValidation does
     * nothing.
     */
    private var needsChildrenCreation = true
    /**
     * layoutX and layoutY hold values passed through ComponentView.scaleValue. The x and
     * y getters read them back through divideByDensity.
     */
    private var layoutX = 0f
    private var layoutY = 0f
    /**
     * Unlike layoutX and layoutY, width and height are stored unscaled; updateFrame multiplies
     * them by ComponentView.scale2.
     */
    private var layoutWidth = 0f
    private var layoutHeight = 0f
    override var visible: Boolean = false

    /**
     * Its pixelRect is refreshed by updateFrame and handed to drawGraphics in onDraw.
     */
    private var scaledBounds: ScaledRect = ScaledRect()
    val globalRect: Rect = Rect()
    /**
     * Obtained from GraphicsPool in draw, then consumed and recycled in onDraw of the same pass.
     */
    private var pendingGraphics: ShapeCanvas? = null

    // Percent width variables
    override var percentWidth: Float = -1.0f
    var percentageWidthDistributor: ((LayoutNode, LayoutProperties) -> Unit)? = null

    /**
     * Holds every child added through addChild or insertChild, and is the view this class attaches
     * in onLayoutChanged.
     */
    private val contentLayer = ComponentView(context)
    /**
     * Starts true so the first updateContentSize measures the children.
     */
    private var sizeDirty = true
    var scrollEnabled = true

    private fun queueFrameInvalidation() {
        if (frameInvalidated) {
            return
        }
        com.calbeza.gen6.validation.ValidationManager.instance.invalidateFrame(this)
    }

    fun queueGraphicsInvalidation() {
        if (graphicsInvalidated) {
            return
        }
        graphicsInvalidated = true
        com.calbeza.gen6.validation.ValidationManager.instance.invalidateGraphics(this)
    }

    /**
     * Skipped while validationState is not Normal and before contentLayer exists. The first
     * validation is queued by onLayoutChanged instead.
     */
    private fun queueValidation() {
        if ((this.validationState != ValidationState.Normal) || (this.needsChildrenCreation)) {
            return
        }
        com.calbeza.gen6.validation.ValidationManager.instance.invalidateValidation(this)
    }

    private fun queueLayout() {
        if ((this.needsLayout)) {
            return
        }
        com.calbeza.gen6.validation.ValidationManager.instance.invalidateLayout(this)
    }

    // ──────────────────────────────────────────────────────────────────────────
    // INTERFACE FUNCTIONS
    // ──────────────────────────────────────────────────────────────────────────

    // Child collection
    final override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // Children go into contentLayer so they scroll with it. Marking the size dirty makes the
        // next validate recompute the content height.
        contentLayer.addChild(child)
        markSizeDirty()
    }

    // Child collection
    final override fun <T : ViewGroup> insertChild(child: T, at: Int) where
            T : NestLeveler, T : LayoutNode, T : SubviewHost {
        contentLayer.insertChild(child, at)
        markSizeDirty()
    }

    // Child collection
    final override fun <T> removeSubview(subview: T) where
            T : ViewGroup, T : LayoutNode, T : SubviewHost {
        contentLayer.removeSubview(subview)
        markSizeDirty()
    }

    final override fun layoutChildren() {
        contentLayer.layoutChildren()
    }

    /**
     * nestLevel is one more than a NestLeveler superview's level: a superview at 2 gives this view
     * 3 and contentLayer 4. The first call attaches contentLayer at the end of the child list. It
     * then queues validation directly, bypassing the validationState check in queueValidation.
     */
    final override fun onLayoutChanged() {
        if (superview is NestLeveler) {
            this.nestLevel = (superview as NestLeveler).nestLevel + 1
        }
        if (needsChildrenCreation) {
            needsChildrenCreation = false
            contentLayer.superview = this
            contentLayer.nestLevel = this.nestLevel +1
            contentLayer.needsCreateChildren = false
            addView(contentLayer, -1)
            com.calbeza.gen6.validation.ValidationManager.instance.invalidateValidation(this)
        }
    }


    final override fun onLayoutPass() {
        superview?.removeSubview(this)
    }

    fun onValidationNoop() {
    }

    final override fun onRemoved() {
    }

    /**
     * Forwards to the superview before queuing its own layout. Returning when needsLayout is
     * already set stops a repeated chain upward.
     */
    final override fun onInvalidated() {
        if ((this.needsLayout)) {
            return
        }
        (this.superview as? InvalidationListener)?.onInvalidated()
        queueLayout()
    }

    /**
     * layoutX and layoutY are already scaled, but width and height are not. With layoutX 30, width
     * 100 and scale2 2, the view spans 30 to 230.
     */
    final override fun updateFrame() {
        val scaledX = layoutX
        val scaledY = layoutY
        val scaledWidth = ComponentView.scale2 * width
        val scaledHeight = ComponentView.scale2 * height
        layout(scaledX.toInt(), scaledY.toInt(),
            (scaledWidth + scaledX).toInt(),
            (scaledHeight + scaledY).toInt())

        // Copies the current drawing area into the pixel rect of the scaled bounds
        getDrawingRect(scaledBounds.pixelRect)
    }

    /**
     * The pooled ShapeCanvas must exist before super.draw, because super.draw calls onDraw, which
     * consumes it.
     */
    final override fun draw(canvas: Canvas) {
        pendingGraphics = GraphicsPool.obtain(canvas)
        super.draw(canvas)
    }

    fun drawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

    }

    /**
     * super.onDraw is not called. The pooled canvas is recycled and the graphics state reset after
     * every pass.
     */
    final override fun onDraw(canvas: Canvas) {
        pendingGraphics?.let {
            drawGraphics(scaledBounds, it)
            GraphicsPool.recycle(it)
        }
        pendingGraphics = null
        graphicsValidationState = GraphicsValidationState.Normal
    }

    /**
     * Forcing sizeDirty makes updateContentSize measure even if nothing marked it.
     */
    final override fun updateLayout() {
        sizeDirty = true
        updateContentSize()
    }

    /**
     * Left empty so NestedScrollView does not position its children itself. This view's frame
     * comes from updateFrame.
     */
    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    /**
     * Clearing the flag lets the next queueGraphicsInvalidation queue again. invalidate schedules
     * a redraw.
     */
    final override fun validateGraphics() {
        if (this.graphicsInvalidated) {
            graphicsInvalidated = false
            this.invalidate()
        }
    }


    /**
     * Percent widths are distributed before the content size is measured, using verticalMeasure
     * when none is set.
     */
    final override fun validate() {
        (percentageWidthDistributor ?: verticalMeasure).invoke(this, LayoutProperties())
        // Runs after the percentage widths are distributed, so child sizes are final when the
        // content height is measured.
        updateContentSize()
        this.validationState = ValidationState.Normal
    }
    /**
     * Takes the largest of the container height and each child's bottom edge, with a negative
     * child y counted as 0. With height 300 and children at (y 250, h 120) and (y -20, h 100), the
     * bottoms are 370 and 100, so contentLayer becomes 370 high.
     */
    private fun updateContentSize() {
        if (!sizeDirty) return
        sizeDirty = false

        // Calculate the actual height needed based on children
        var maxHeight = height // Start with container's layout height

        for (child in contentLayer.children) {
            val childMaxY = kotlin.math.max(child.y, 0f) + child.height
            if (childMaxY > maxHeight) maxHeight = childMaxY
        }

        // Set the contentLayer to the calculated height that can scroll
        contentLayer.height = maxHeight
        contentLayer.width = width
    }


    /**
     * Equal values return early so the invalidations below are not queued again.
     */
    override var width: Float
        get() = layoutWidth
        set(value) {
            // Only update if the value changed
            if (value == layoutWidth) {
                return
            }

            layoutWidth = value
            // Sync the integer representation
            this.widthInt = layoutWidth.toInt()

            markSizeDirty()

            queueFrameInvalidation()
            queueGraphicsInvalidation()
            queueValidation()
        }


    /**
     * Applies the same early return, truncation and dirty marking as width.
     */
    override var height: Float
        get() = layoutHeight
        set(value) {
            if (value == layoutHeight) {
                return
            }
            layoutHeight = value
            this.heightInt = layoutHeight.toInt()
            markSizeDirty()
            queueValidation()
            queueFrameInvalidation()
            queueGraphicsInvalidation()
        }


    override fun getX(): Float {
        return ComponentView.divideByDensity(layoutX)
    }

    /**
     * The scaled value is compared, so a setX call that maps to the stored value queues nothing. A
     * move queues only frame work, not graphics or validation.
     */
    override fun setX(x: Float) {
        if (ComponentView.scaleValue(x) == layoutX) {
            return
        }
        layoutX = ComponentView.scaleValue(x)
        queueFrameInvalidation()
    }

    override fun getY(): Float = ComponentView.divideByDensity(layoutY)

    override fun setY(y: Float) {
        if (ComponentView.scaleValue(y) == layoutY) {
            return
        }
        layoutY = ComponentView.scaleValue(y)
        queueFrameInvalidation()
    }

    final override fun addView(child: View) {
        super.addView(child)
    }

    /**
     * Checks only the direct children of contentLayer.
     */
    fun containsChild(child: ViewGroup): Boolean {
        return contentLayer.indexOfChild(child) != -1
    }

    /**
     * Queuing validation makes validate call updateContentSize, which acts only because sizeDirty
     * is true.
     */
    fun markSizeDirty() {
        sizeDirty = true
        queueValidation()
    }

    override val children: List<LayoutNode>
        get() = contentLayer.children

    var clipsToBounds: Boolean
        get() = clipChildren
        set(value) {
            clipChildren = value
        }

    /**
     * With scrolling disabled this never intercepts, so touches stay with the children.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    /**
     * Only ACTION_DOWN is gated. Returning false on the down event means this view does not
     * receive the rest of that gesture.
     */
    final override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (ev.action == MotionEvent.ACTION_DOWN) {
            scrollEnabled && super.onTouchEvent(ev)
        } else {
            super.onTouchEvent(ev)
        }
    }

    /**
     * The constructor values are read once at creation. The overridden x and y read and write
     * scrollX and scrollY live, and setting a value passes it through scaleValue and truncates it.
     */
    val contentOffset: ScrollOffset = object : ScrollOffset(
        ComponentView.divideByDensity(scrollX.toFloat()),
        ComponentView.divideByDensity(scrollY.toFloat())
    ) {
        override var x: Float
            get() = ComponentView.divideByDensity(scrollX.toFloat())
            set(value) {
                scrollX = ComponentView.scaleValue(value).toInt()
            }

        override var y: Float
            get() = ComponentView.divideByDensity(scrollY.toFloat())
            set(value) {
                scrollY = ComponentView.scaleValue(value).toInt()
            }
    }

    /**
     * Ignores the requested mode and always uses OVER_SCROLL_NEVER.
     */
    override fun setOverScrollMode(overScrollMode: Int) {
        super.setOverScrollMode(OVER_SCROLL_NEVER)
    }


}

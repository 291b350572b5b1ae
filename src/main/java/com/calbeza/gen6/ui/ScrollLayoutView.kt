/*
 * Fits a horizontally scrolling Android view into the layout tree that ValidationManager drives,
 * keeping its children list in step with the Android child views. Size or position changes flag
 * the frame or graphics and queue the view with ValidationManager. updateFrame later applies the
 * scaled frame through layout(), and validateGraphics triggers invalidate(). Drawing borrows a
 * ShapeCanvas in draw() and returns it in onDraw(), so those two must run in that order.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.calbeza.gen6.validation.FrameInvalidatable
import com.calbeza.gen6.validation.GraphicsValidatable
import com.calbeza.gen6.validation.GraphicsValidationState
import com.calbeza.gen6.validation.LayoutValidatable
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.gen6.validation.ValidationManager
import com.calbeza.gen6.validation.ValidationState
import com.calbeza.gen6.validation.Validatable

open class ScrollLayoutView(context: Context) : HorizontalScrollView(context),
    LayoutValidatable,
    FrameInvalidatable,
    GraphicsValidatable,
    Validatable,
    InvalidationListener,
    NestLeveler,
    LayoutNode,
    SubviewHost {

    /**
     * Returns early while needsLayout is true, so a pending layout is not queued twice.
     */
    private fun scheduleLayout() {
        if (this.needsLayout) return
        ValidationManager.instance.invalidateLayout(this)
    }

    /**
     * Walks the subtree depth-first, queuing frame and graphics work for each node that implements
     * the matching interface and is not already flagged. Children are still visited when their
     * parent was already flagged. graphicsInvalidated is set here before queuing, but
     * frameInvalidated is left unchanged.
     */
    private fun propagateInvalidation(view: LayoutNode) {
        // Invalidate the frame and graphics of the view and all of its descendants
        if (view is FrameInvalidatable) {
            if (!(view as FrameInvalidatable).frameInvalidated)
                ValidationManager.instance.invalidateFrame(view)
        }
        if (view is GraphicsValidatable) {
            if (!(view as GraphicsValidatable).graphicsInvalidated) {
                (view as GraphicsValidatable).graphicsInvalidated = true
                ValidationManager.instance.invalidateGraphics(view)
            }
        }
        for (v in view.children)
            propagateInvalidation(v)
    }

    override var visible: Boolean = true

    override var staticWidth: Int = 0

    override val children: MutableList<LayoutNode> = mutableListOf()

    override var superview: LayoutNode? = null

    override var nestLevel: Int = 0

    override var needsLayout: Boolean = false

    override var validationState: ValidationState = ValidationState.Normal

    override var includeInLayout: Boolean = true

    override var subviews: MutableList<LayoutNode> = mutableListOf()

    /**
     * Stops at a node that already needs layout. Otherwise the notice climbs through each
     * InvalidationListener superview before this view schedules its own layout.
     */
    final override fun onInvalidated() {
        if (this.needsLayout) return

        // Notify the parent view that we've been invalidated
        (superview as? InvalidationListener)?.onInvalidated()

        // Schedule a layout if we don't already have one
        scheduleLayout()
    }

    /**
     * Runs percentageWidthDistributor when one is set, else verticalMeasure, on this view with a
     * fresh LayoutProperties, then marks the view Normal.
     */
    final override fun validate() {
        (percentageWidthDistributor ?: verticalMeasure)
            .invoke(this, LayoutProperties())
        validationState = ValidationState.Normal
    }

    final override fun updateLayout() {
        // Do nothing
    }

    var clipsToBounds: Boolean
        get() = clipChildren
        set(value) {
            clipChildren = value
        }

    override var percentWidth: Float = -1.0f

    private var scaledBounds: ScaledRect = ScaledRect()

    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Do nothing. Children are not laid out here
    }

    /**
     * Drops every child from both the layout tree list and the Android view hierarchy.
     */
    final override fun layoutChildren() {
        children.clear()
        removeAllViews()
    }

    final override fun onRemoved() {

    }

    val globalRect: Rect = Rect()

    fun onHidden() {

    }

    fun onShown() {

    }

    override var graphicsValidationState: GraphicsValidationState =
        GraphicsValidationState.Normal

    override var widthInt: Int = 0
        set(value) {
            if (field == value) return
            field = value
        }

    override var heightInt: Int = 0
        set(value) {
            if (field == value) return
            field = value
        }

    /**
     * A changed width updates widthInt by truncation (12.7 becomes 12), flags frame and graphics,
     * and queues a validation pass. The height setter does the same but queues no validation pass.
     */
    override var width: Float = 0f
        set(value) {
            if (value == field) return
            field = value

            widthInt = value.toInt()

            invalidateFrame()
            invalidateGraphics()

            // Schedule a validation pass
            ValidationManager.instance.invalidateValidation(this)
        }

    override var height: Float = 0f
        set(value) {
            if (value == field) return
            field = value

            heightInt = value.toInt()

            invalidateFrame()
            invalidateGraphics()
        }

    /**
     * The borrowed canvas is used and recycled in onDraw.
     */
    final override fun draw(canvas: Canvas) {
        graphics = GraphicsPool.obtain(canvas)
        super.draw(canvas)
    }

    /**
     * Draws into scaledBounds with the borrowed canvas, returns it to the pool and clears the
     * reference. Graphics state returns to Normal even when no canvas was set.
     */
    final override fun onDraw(canvas: Canvas) {
        graphics?.let {
            drawScaled(scaledBounds, it)
            GraphicsPool.recycle(it)
        }
        graphics = null
        graphicsValidationState = GraphicsValidationState.Normal
    }

    fun drawScaled(rect: ScaledRect, graphics: ShapeCanvas) {}

    override var frameInvalidated: Boolean = false

    override var graphicsInvalidated: Boolean = false

    // Set in draw() and released in onDraw()
    private var graphics: ShapeCanvas? = null

    /**
     * The flag is cleared before invalidate(), so a later invalidateGraphics can queue this view
     * again.
     */
    final override fun validateGraphics() {
        if (graphicsInvalidated) {
            graphicsInvalidated = false
            invalidate()
        }
    }

    /**
     * Queues frame work only when the view is not already flagged. Unlike invalidateGraphics, this
     * method does not set the flag itself.
     */
    fun invalidateFrame() {
        if (this.frameInvalidated) return
        ValidationManager.instance.invalidateFrame(this)
    }

    fun invalidateGraphics() {
        if (this.graphicsInvalidated) return

        graphicsInvalidated = true
        ValidationManager.instance.invalidateGraphics(this)
    }

    private var xPos: Float = 0f
    private var yPos: Float = 0f

    private var registered: Boolean = true
    /**
     * Takes its nest level from a NestLeveler superview, one level deeper. A validation pass is
     * queued only on the first call, because registered then stays false.
     */
    final override fun onLayoutChanged() {
        (superview as? NestLeveler)?.let {
            nestLevel = it.nestLevel + 1
        }
        if (registered) {
            registered = false
            ValidationManager.instance.invalidateValidation(this)
        }

    }

    /**
     * Positions are stored in scaled pixels. getX converts back with divideByDensity, and setX
     * compares scaled values so that an unchanged position does no work.
     */
    override fun getX() = ComponentView.divideByDensity(xPos)

    override fun setX(x: Float) {
        if (ComponentView.scaleValue(x) == xPos) return

        xPos = ComponentView.scaleValue(x)
        invalidateFrame()
    }

    override fun getY() = ComponentView.divideByDensity(yPos)

    override fun setY(y: Float) {
        if (ComponentView.scaleValue(y) == yPos) return

        yPos = ComponentView.scaleValue(y)
        invalidateFrame()
    }

    /**
     * Width and height are dp scaled by ComponentView.scale, and the origin is already px. With
     * scale 2, width 100 and xPos 10, right is 210.
     */
    final override fun updateFrame() {
        layout(
            xPos.toInt(),
            yPos.toInt(),
            (ComponentView.scale * width + xPos).toInt(),
            (ComponentView.scale * height + yPos).toInt()
        )
        getDrawingRect(scaledBounds.pixelRect)
    }

    var percentageWidthDistributor: ((LayoutNode, LayoutProperties) -> Unit)? = null
    var scrollEnabled: Boolean = true

    /**
     * Detaches subview from a ComponentView parent and adopts it one nest level deeper. It is then
     * inserted at index in both the children list and the Android views, or appended when index is
     * not below childCount; for example, index 5 with 3 child views appends.
     */
    final override fun <T> insertChild(
        subview: T,
        index: Int,
    ) where T : ViewGroup,
            T : NestLeveler,
            T : LayoutNode,
            T : SubviewHost {
        val superview = subview.superview
        if (superview is ComponentView)
            superview.removeSubview(subview)

        subview.superview = this
        subview.nestLevel = nestLevel + 1

        subview.onLayoutChanged()

        if (childCount > index) { // childCount is the Android child view count, not the children list
            children.add(index, subview)
            addView(subview, index)
        }
        else {
            children.add(subview)
            addView(subview, -1)
        }

        subview.onRemoved()
    }

    /**
     * Performs the same adoption as insertChild, but always appends.
     */
    final override fun <T> addChild(
        subview: T,
    ) where T : ViewGroup,
            T : NestLeveler,
            T : LayoutNode,
            T : SubviewHost {
        val superview = subview.superview
        if (superview is ComponentView)
            superview.removeSubview(subview)

        subview.superview = this
        subview.nestLevel = nestLevel + 1

        subview.onLayoutChanged()

        children.add(subview)
        addView(subview, -1)

        subview.onRemoved()
    }

    /**
     * Has no effect unless this view is the subview's superview.
     */
    final override fun <T> removeSubview(
        subview: T,
    ) where T : ViewGroup,
            T : LayoutNode,
            T : SubviewHost {
        if (subview.superview == this) {
            subview.superview = null
            children.remove(subview)
            removeView(subview)
            subview.onRemoved()
        }
    }

    final override fun onLayoutPass() {
        superview?.removeSubview(this)
    }

    override fun setOverScrollMode(overScrollMode: Int) {
        super.setOverScrollMode(View.OVER_SCROLL_NEVER)
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * A touch-down is refused while scrollEnabled is false, so the rest of that gesture is not
     * delivered here. Other actions pass straight through.
     */
    final override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN)
            return scrollEnabled && super.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }

    /**
     * Every scroll change re-queues frame and graphics work for this view and all of its
     * descendants.
     */
    final override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        propagateInvalidation(this)
    }

    /**
     * While scrolling is disabled, touches are never intercepted and stay with the children.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    /**
     * Exposes the scroll position in unscaled units. The getters divide scrollX or scrollY by
     * density, and the setters scale the value and truncate it to whole pixels. The constructor
     * arguments only hold the offset at creation.
     */
    val contentOffset: ScrollOffset =
        object : ScrollOffset(
            ComponentView.divideByDensity(scrollX.toFloat()), ComponentView.divideByDensity(scrollY.toFloat())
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

    @Deprecated("Use addChild")
    final override fun addView(child: View?) {
        super.addView(child)
    }
}

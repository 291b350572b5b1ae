package com.calbeza.gen6.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.calbeza.gen6.validation.FrameInvalidatable
import com.calbeza.gen6.validation.GraphicsValidatable
import com.calbeza.gen6.validation.GraphicsValidationState
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.gen6.validation.Validatable
import com.calbeza.gen6.validation.ValidationManager
import com.calbeza.gen6.validation.ValidationState

/**
 * Base view of the framework: a view group whose size and position are kept in dp and applied as a
 * frame by the validation passes (validate, then layout, then frame, then graphics), the same way
 * ScrollLayoutView and ValidatedScrollView work. Children are added with addChild and positioned
 * by the parent; Android's own layout pass moves nothing.
 *
 * Validation runs onFirstAttach once, then onLayoutChildren and onChildrenUpdate. Drawing hands a
 * pooled ShapeCanvas to onDrawGraphics. A set tapHandler makes the view take the touches that land
 * on it and calls the handler when the finger lifts inside it.
 */
@Suppress("LeakingThis")
open class ComponentView(context: Context) : ViewGroup(context),
    LayoutNode,
    SubviewHost,
    NestLeveler,
    Validatable,
    FrameInvalidatable,
    GraphicsValidatable,
    InvalidationListener {

    init {
        // onDraw must run for onDrawGraphics.
        setWillNotDraw(false)
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Tree
    // ──────────────────────────────────────────────────────────────────────────

    override var superview: LayoutNode? = null

    override val children: MutableList<LayoutNode> = mutableListOf()

    override val subviews: List<LayoutNode>
        get() = children

    /**
     * Children are always one level deeper, so a change reaches the whole subtree.
     */
    override var nestLevel: Int = 0
        set(value) {
            field = value
            for (child in children)
                (child as? NestLeveler)?.nestLevel = value + 1
        }

    /**
     * True until the first validation has run onFirstAttach.
     */
    var needsCreateChildren: Boolean = true

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        insertChild(child, children.size)
    }

    /**
     * Takes the child from its old superview first, so it is never held by two containers. A child
     * of this view only moves to the new index, counted before it is taken out (at a sibling's index,
     * it goes just below that sibling): it stays attached to the window.
     */
    override fun <T> insertChild(child: T, at: Int) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        val moving = child.parent === this
        val from = children.indexOf(child)
        if (moving) {
            children.remove(child)
            detachViewFromParent(child)
        } else {
            child.superview?.removeSubview(child)
            (child.parent as? ViewGroup)?.removeView(child)
        }

        child.superview = this
        child.nestLevel = nestLevel + 1

        val index = (if (moving && from < at) at - 1 else at).coerceIn(0, children.size)
        children.add(index, child)
        if (moving) {
            attachViewToParent(child, index, child.layoutParams)
            invalidate()
        } else addView(child, index)

        child.onLayoutChanged()
        child.onRemoved()
        addSubviewListener(child)
    }

    fun <T> addSubview(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost = addChild(child)

    fun <T> addSubviewAt(child: T, index: Int) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost = insertChild(child, index)

    /**
     * Does nothing if the subview belongs to another host.
     */
    override fun <T> removeSubview(subview: T) where T : ViewGroup, T : LayoutNode, T : SubviewHost {
        if (subview.superview != this) return
        subview.superview = null
        children.remove(subview)
        removeView(subview)
        subview.onRemoved()
        addSubviewListener(subview)
    }

    /**
     * Removes this view from its superview.
     */
    override fun onLayoutPass() {
        superview?.removeSubview(this)
    }

    fun removeFromParent() = onLayoutPass()

    /**
     * Removes every child.
     */
    override fun layoutChildren() {
        val removed = children.toList()
        children.clear()
        removeAllViews()
        for (child in removed) {
            child.superview = null
            (child as? SubviewHost)?.onRemoved()
        }
        requestChildUpdate()
    }

    /**
     * A child taken off with the plain ViewGroup calls (removeView...) leaves children too.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (child is LayoutNode && children.remove(child)) child.superview = null
    }

    /**
     * Called on this view once its superview has added it: takes the next nest level and queues
     * the first validation.
     */
    override fun onLayoutChanged() {
        (superview as? NestLeveler)?.let { nestLevel = it.nestLevel + 1 }
        if (needsCreateChildren)
            forceValidation()
    }

    /**
     * A child was added, removed or changed its size: the children are updated again.
     */
    override fun addSubviewListener(subview: View) {
        requestChildUpdate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (needsCreateChildren)
            forceValidation()
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Hooks
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Runs once, in the first validation: sets the size and adds the children.
     */
    open fun onFirstAttach() {}

    /**
     * Runs in every validation, before onChildrenUpdate: applies changed properties to children.
     */
    open fun onLayoutChildren() {}

    /**
     * Runs in every validation: sizes and aligns the children.
     */
    open fun onChildrenUpdate() {}

    /**
     * Draws the view; rect is its bounds, in px in rect.pixelRect and in dp in the RectF edges.
     */
    open fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {}

    // ──────────────────────────────────────────────────────────────────────────
    // Validation
    // ──────────────────────────────────────────────────────────────────────────

    override var validationState: ValidationState = ValidationState.Normal

    override var frameInvalidated: Boolean = false

    override var graphicsValidationState: GraphicsValidationState = GraphicsValidationState.Normal

    override var graphicsInvalidated: Boolean = false

    /**
     * A request made while validating (state back to Invalidated) keeps the view queued for
     * another round.
     */
    override fun validate() {
        if (needsCreateChildren) {
            needsCreateChildren = false
            onFirstAttach()
            // The new children and size are laid out
            onInvalidated()
        }
        onLayoutChildren()
        onChildrenUpdate()
        if (validationState != ValidationState.Invalidated)
            validationState = ValidationState.Normal
    }

    /**
     * Queues a validation, which runs onLayoutChildren and onChildrenUpdate.
     */
    fun requestChildUpdate() {
        if (validationState == ValidationState.Invalidated) return
        ValidationManager.instance.invalidateValidation(this)
    }

    fun forceValidation() {
        ValidationManager.instance.invalidateValidation(this)
    }

    /**
     * Tells the superviews, up the tree, that this view changed (LayoutView queues its layout).
     */
    override fun onInvalidated() {
        (superview as? InvalidationListener)?.onInvalidated()
    }

    fun markFrameInvalidated() {
        if (frameInvalidated) return
        ValidationManager.instance.invalidateFrame(this)
    }

    fun markGraphicsInvalidated() {
        if (graphicsInvalidated) return
        graphicsInvalidated = true
        ValidationManager.instance.invalidateGraphics(this)
    }

    override fun validateGraphics() {
        if (graphicsInvalidated) {
            graphicsInvalidated = false
            invalidate()
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Geometry (dp)
    // ──────────────────────────────────────────────────────────────────────────

    override var widthInt: Int = 0

    override var heightInt: Int = 0

    override var staticWidth: Int = 0

    /**
     * A fraction of the row that the parent's layout gives this view (1 = full row); -1 = fixed.
     */
    override var percentWidth: Float = -1f
        set(value) {
            if (field == value) return
            field = value
            notifySuperview()
        }

    override var includeInLayout: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            notifySuperview()
        }

    override var visible: Boolean = true
        set(value) {
            field = value
            visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    override var width: Float = 0f
        set(value) {
            if (value == field) return
            field = value
            widthInt = value.toInt()
            sizeChanged()
        }

    override var height: Float = 0f
        set(value) {
            if (value == field) return
            field = value
            heightInt = value.toInt()
            sizeChanged()
        }

    private fun sizeChanged() {
        markFrameInvalidated()
        markGraphicsInvalidated()
        requestChildUpdate()
        notifySuperview()
    }

    private fun notifySuperview() {
        (superview as? SubviewHost)?.addSubviewListener(this)
        (superview as? InvalidationListener)?.onInvalidated()
    }

    // Origin in px; read and written in dp.
    private var xPos: Float = 0f
    private var yPos: Float = 0f

    override fun getX(): Float = divideByDensity(xPos)

    override fun setX(x: Float) {
        val px = scaleValue(x)
        if (px == xPos) return
        xPos = px
        markFrameInvalidated()
    }

    override fun getY(): Float = divideByDensity(yPos)

    override fun setY(y: Float) {
        val px = scaleValue(y)
        if (px == yPos) return
        yPos = px
        markFrameInvalidated()
    }

    private val scaledBounds: ScaledRect = ScaledRect()

    /**
     * Applies the dp frame: with scale 2, x 10 and width 100 the view spans 20 to 220 px.
     */
    override fun updateFrame() {
        layout(
            xPos.toInt(),
            yPos.toInt(),
            (scale * width + xPos).toInt(),
            (scale * height + yPos).toInt()
        )
        getDrawingRect(scaledBounds.pixelRect)
        scaledBounds.syncFromPixelRect()
    }

    /**
     * Frames come from updateFrame, so Android's layout pass places nothing.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((scale * width).toInt(), (scale * height).toInt())
    }

    /**
     * The view's bounds on the screen, in px.
     */
    val globalRect: Rect
        get() {
            val location = IntArray(2)
            getLocationOnScreen(location)
            return Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight())
        }

    var clipsToBounds: Boolean
        get() = clipChildren
        set(value) {
            clipChildren = value
        }

    // ──────────────────────────────────────────────────────────────────────────
    // Drawing
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Filled behind onDrawGraphics; transparent by default.
     */
    open var backgroundColor: Color2 = TRANSPARENT
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    fun markTransparent() {
        backgroundColor = TRANSPARENT
    }

    // Set in draw() and handed back to the pool in onDraw()
    private var graphics: ShapeCanvas? = null

    override fun draw(canvas: Canvas) {
        graphics = GraphicsPool.obtain(canvas)
        super.draw(canvas)
        graphics?.let { GraphicsPool.recycle(it) }
        graphics = null
    }

    override fun onDraw(canvas: Canvas) {
        graphics?.let {
            if (backgroundColor.alpha > 0)
                it.fillRect(scaledBounds, backgroundColor)
            onDrawGraphics(scaledBounds, it)
            GraphicsPool.recycle(it)
        }
        graphics = null
        graphicsValidationState = GraphicsValidationState.Normal
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Touch
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Called with the screen point (px) when a touch that began on this view ends inside it.
     */
    open var tapHandler: ((Tap) -> Unit)? = null

    private var userInteraction = true

    /**
     * While false, neither this view nor its children receive touches.
     */
    open fun setUserInteractionEnabled(value: Boolean) {
        userInteraction = value
    }

    open fun isUserInteractionEnabled(): Boolean = userInteraction

    var userInteractionEnabled: Boolean
        @JvmName("userInteractionEnabledValue") get() = isUserInteractionEnabled()
        @JvmName("userInteractionEnabledSet") set(value) = setUserInteractionEnabled(value)

    /**
     * Whether this view takes a touch at [point] (dp, in the superview's space); false lets the
     * touch fall through to the views underneath.
     */
    open fun shouldHandleTouch(point: Point2, event: MotionEvent?): Boolean = true

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isUserInteractionEnabled()) return false
        if (!shouldHandleTouch(Point2(divideByDensity(ev.x) + x, divideByDensity(ev.y) + y), ev)) return false
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handler = tapHandler ?: return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP &&
            event.x >= 0 && event.y >= 0 && event.x <= getWidth() && event.y <= getHeight()
        ) {
            handler(Tap(Point2(event.rawX, event.rawY), event))
        }
        return true
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Setter-style calls (the Kotlin properties keep the JVM names for Java)
    // ──────────────────────────────────────────────────────────────────────────

    @JvmName("setWidthValue")
    fun setWidth(value: Float) { width = value }

    @JvmName("setHeightValue")
    fun setHeight(value: Float) { height = value }

    @JvmName("setPercentWidthValue")
    fun setPercentWidth(value: Float) { percentWidth = value }

    @JvmName("setVisibleValue")
    fun setVisible(value: Boolean) { visible = value }

    @JvmName("setIncludeInLayoutValue")
    fun setIncludeInLayout(value: Boolean) { includeInLayout = value }

    @JvmName("setTapHandlerValue")
    fun setTapHandler(handler: ((Tap) -> Unit)?) { tapHandler = handler }

    @JvmName("setClipsToBoundsValue")
    fun setClipsToBounds(value: Boolean) { clipsToBounds = value }

    companion object {
        /**
         * Pixels per dp of the display.
         */
        val scale: Float
            get() = Resources.getSystem().displayMetrics.density

        val scale2: Float
            get() = scale

        fun scaleValue(value: Float): Float = value * scale

        fun divideByDensity(value: Float): Float = value / scale

        /**
         * Places a child within its parent's bounds (both in dp, the child in the parent's space).
         */
        val alignment: ItemArranger = object : ItemArranger {
            override fun dockLeft(target: LayoutNode, item: LayoutNode, padding: Float) {
                item.x = padding
            }

            override fun dockRight(target: LayoutNode, item: LayoutNode, padding: Float) {
                item.x = target.width - item.width - padding
            }

            override fun centerHorizontally(target: LayoutNode, item: LayoutNode) {
                item.x = (target.width - item.width) / 2
            }

            override fun centerVertically(target: LayoutNode, item: LayoutNode) {
                item.y = (target.height - item.height) / 2
            }

            override fun padTop(target: LayoutNode, item: LayoutNode, padding: Float) {
                item.y = padding
            }

            override fun alignTop(target: LayoutNode, item: LayoutNode) {
                item.y = 0f
            }

            override fun alignBottom(target: LayoutNode, item: LayoutNode) {
                item.y = target.height - item.height
            }

            override fun padBottom(target: LayoutNode, item: LayoutNode, padding: Float) {
                item.y = target.height - item.height - padding
            }

            override fun fillWidth(target: LayoutNode, item: LayoutNode) {
                item.x = 0f
                item.width = target.width
            }

            override fun padEnd(target: LayoutNode, item: LayoutNode, padding: Float) {
                item.width = target.width - item.x - padding
            }
        }
    }
}

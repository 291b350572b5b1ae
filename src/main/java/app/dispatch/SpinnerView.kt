/*
 * A tappable progress control that draws a label over a colour-fading fill and a rotating
 * rectangle, then ends by revealing a check mark. begin() runs once until reset(): it sizes and
 * fades in the rectangle, tweens the fill toward moss and starts a two-second turn. At the end of
 * each turn startAnimation() either starts another turn or, once markFinishing() has set
 * finishing, stretches the rectangle to full width, grows its height through the companion tween
 * and adds the check-mark child. onChildrenUpdate lays out the children and skips the rectangle
 * while finishing, so layout does not undo the finishing tweens.
 */
package app.dispatch

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.ModuleId

class SpinnerView(context: Context) : ComponentView(context) {
    /**
     * Called on every tap once the view is attached; while null, taps do nothing.
     */
    var delegate: ActionListener? = null

    private val label = SimpleView(context)
    private val backgroundView = RectView(context)
    private val colorView = ColorFadeView(context)

    private var rotationTween: Tween? = null
    private var overlayView: RoundedClipView? = null
    private var colorTween: Tween? = null
    private var started = false
    private var finishing = false

    /**
     * Snapshots the colour drawn now and the current target, then builds a 0.2-second tween that
     * blends between those two snapshots and repaints on each step; a later change to targetColor
     * has no effect until this runs again.
     */
    private fun updateColor() {
        val start = colorView.currentColor
        colorTween?.start()
        val target = colorView.targetColor
        colorTween = createTween(
            { t -> colorView.currentColor = Color2.interpolate(start, target, t); colorView.markGraphicsInvalidated() },
            { 1f },
            { 0f },
            0.2f,
            QuartEasing.easeInOutFunction,
        )
    }

    /**
     * One full 0–360 turn over two seconds; each turn is a new tween that replaces rotationTween.
     */
    private fun startRotation() {
        val tween = createTween(
            { backgroundView.setRotation(it) },
            { 0f },
            { 360f },
            2f,
            defaultEase,
        )
        // Chaining back to startAnimation makes the spin repeat, and finishing is only read here,
        // so markFinishing takes effect at the end of the current turn.
        tween.onComplete { startAnimation() }
        rotationTween = tween
    }

    private fun startAnimation() {
        if (!finishing) {
            startRotation()
        } else {
            // Only the target changes here; updateColor is not called in this branch.
            colorView.targetColor = ThemePresets.PresetPewter1
            backgroundView.setX(0f)
            backgroundView.setY(0f)
            // Stretch to full width, then grow the height, then show the check mark.
            createTween(
                { backgroundView.setWidth(it) },
                { backgroundView.width },
                { width },
                0.1f,
                defaultEase,
            ).then { createRotationTweenStatic(this@SpinnerView) }.onComplete {
                // Kept in overlayView so reset can remove it and onChildrenUpdate can position it.
                val overlay = RoundedClipView(context)
                addChild(overlay)
                overlayView = overlay
                // Triggers onChildrenUpdate, which places the check mark at (width + text width) /
                // 2 + 7; for width 300 and text 100 that is x = 207, seven units past the right
                // edge of centred text.
                requestChildUpdate()
            }
        }
    }

    /**
     * Clears both flags so begin() can run again, hides the rectangle, drops the check mark and
     * tweens the fill back toward pewter.
     */
    fun reset() {
        rotationTween?.start()
        colorTween?.start()
        backgroundView.setVisible(false)
        overlayView?.removeFromParent()
        overlayView = null
        started = false
        finishing = false
        colorView.targetColor = ThemePresets.PresetPewter1
        updateColor()
        requestChildUpdate()
    }

    /**
     * Same fade-in and colour change as begin(), but with no started guard and no rotation.
     */
    fun showOverlay() {
        backgroundView.setSize(width, height)
        createTween(
            { backgroundView.setAlpha(it) },
            { 0f },
            { 1f },
            0.2f,
            QuartEasing.easeInOutFunction,
        )
        colorView.targetColor = ThemePresets.PresetMoss2
        updateColor()
    }

    /**
     * A second call is ignored until reset() clears started.
     */
    fun begin() {
        if (started) return
        started = true
        backgroundView.setSize(width, height)
        createTween(
            { backgroundView.setAlpha(it) },
            { 0f },
            { 1f },
            0.2f,
            QuartEasing.easeInOutFunction,
        )
        colorView.targetColor = ThemePresets.PresetMoss2
        requestChildUpdate()
        updateColor()
        startRotation()
    }

    fun markFinishing() {
        finishing = true
    }

    /**
     * The tap handler reads delegate at tap time, so delegate may be assigned after attach.
     */
    override fun onFirstAttach() {
        backgroundView.setVisible(false)
        addChild(backgroundView)
        addChild(colorView)
        label.textFormat = headingBoldAlt
        addChild(label)
        label.unsubscribe("login", ModuleId.LoginModule)
        setTapHandler { delegate?.onAction() }
    }

    /**
     * While spinning the rectangle is half size; for a 200×40 view it becomes 100×20 at (100, 10)
     * with pivot (0, 20).
     */
    override fun onChildrenUpdate() {
        label.setWidth(width)
        label.setHeight(height)

        colorView.setWidth(width)
        colorView.setHeight(height)

        if (!finishing) {
            backgroundView.setPivotX(0f)
            backgroundView.setPivotY(height / 2f)
            backgroundView.setWidth(width / 2f)
            backgroundView.setHeight(height / 2f)
            backgroundView.setX(width / 2f)
            backgroundView.setY(backgroundView.height / 2f)
        }

        alignment.centerVertically(this, label)
        overlayView?.let { overlay ->
            alignment.centerVertically(this, overlay)
            // The label's measured text width is converted with divideByDensity before being
            // combined with this view's width.
            overlay.setX(((width + ComponentView.divideByDensity(label.label.paint.measureText(label.text ?: ""))) / 2f) + 7f)
        }
    }

    /**
     * Fills the whole view in currentColor; updateColor changes that field and asks for a redraw.
     */
    class ColorFadeView(context: Context) : ComponentView(context) {
        var drawingRect: ScaledRect = ScaledRect(1f, 1f, 0f, 0f)
        var currentColor: Color2 = ThemePresets.PresetPewter1
        var targetColor: Color2 = ThemePresets.PresetMoss2

        override fun onFirstAttach() {
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Bounds are recomputed from the current size on every draw, so the fill follows
            // resizes, and the same rect object is reused.
            drawingRect.setScaledBounds(1f, 1f, width - 2f, height - 2f)
            graphics.fillRect(drawingRect, currentColor)
        }
    }

    class RectView(context: Context) : ComponentView(context) {
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, ThemePresets.PresetSlate3)
        }

        /**
         * Rotation and alpha go to zero and position to the origin first, so the caller's alpha
         * tween fades the full-size rectangle in from nothing.
         */
        fun setSize(width: Float, height: Float) {
            setRotation(0f)
            setAlpha(0f)
            setVisible(true)
            setX(0f)
            setY(0f)
            this@RectView.setWidth(width)
            this@RectView.setHeight(height)
        }
    }

    /** Check mark that is revealed left to right once the spinner finishes. */
    class RoundedClipView(context: Context) : ComponentView(context) {
        /**
         * The two strokes meet at (5, 11.5), giving a V shape inside the 16×12 box set in
         * onFirstAttach.
         */
        private val cornerPoints = arrayOf(
            Point2(0f, 6f),
            Point2(5f, 11.5f),
            Point2(5f, 11.5f),
            Point2(16f, 0f),
        )
        /**
         * Its width is animated from 0 to 16 over 0.5 seconds, and clipToOutline hides whatever
         * lies beyond it.
         */
        private val outline = RoundedOutlineProvider()

        override fun onFirstAttach() {
            setWidth(16f)
            setHeight(12f)
            markTransparent()
            outline.width = 0f
            outline.height = height
            outlineProvider = outline; clipToOutline = true
            createTween(
                { outline.width = it; setOutlineProvider(outline) },
                { 0f },
                { width },
                0.5f,
                Easing.easeInOutFunction,
            )
            // The haptic fires 0.2 seconds after attach, while the reveal is still running.
            after(0.2f) { Haptics.playSelection(this) }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(ThemePresets.PresetOrchid0, 1f, cornerPoints[0], cornerPoints[1])
            graphics.drawStrokeLine(ThemePresets.PresetOrchid0, 1f, cornerPoints[2], cornerPoints[3])
        }
    }

    /**
     * Also reachable through ZeroArgDispatcher selector 0; being inside SpinnerView it may read
     * the private backgroundView.
     */
    companion object {
        /** Grows the background's height to twice this view's height. */
        @JvmStatic
        fun createRotationTweenStatic(view: SpinnerView): Tween = createTween(
            { view.backgroundView.setHeight(it) },
            { view.backgroundView.height },
            { view.height * 2f },
            0.1f,
            defaultEase,
        )
    }
}

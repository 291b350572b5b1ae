/*
 * Builds a 110-unit round notification prompt. A bell and a tail hang inside a rotating swing
 * container, a pill shape slides sideways, and a bar fades in below. startIntro scales the whole
 * view up from zero and then fades the bar in, and startOutro scales it back down. startSwingLoop
 * and startPositionLoop each chain short 0.133 tweens and swap their start and end values after
 * every leg using the step counters. On the late legs the swing ends at 0 and the pill ends at
 * 51.5. Children are placed in onFirstAttach, and the bar is moved again on each children update.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import app.theme.ThemePresets

internal class NotificationPromptView(context: Context): ComponentView(context) {

    /**
     * Counts completed swing legs; advanceSwing reads it to pick the leg that ends at 0 and to
     * decide whether to build another tween.
     */
    private var swingStep: Int = 0
    /**
     * Same role as swingStep, for the pill slide in advancePosition.
     */
    private var positionStep: Int = 0

    /**
     * Latest tween built by startSwingLoop; each call replaces it.
     */
    private var swingAnimation: Tween? = null
    private var positionAnimation: Tween? = null

    //Background
    private val background = BackgroundView(context)

    //Tail
    private var tailView: TailView = TailView(context)
    /**
     * Bell and tail both become children of swingView, so rotating swingView moves them together.
     */
    private var bellView: BellView = BellView(context)

    //Pill
    private var pillView: PillView = PillView(context)

    //Swing view
    private var swingView: ComponentView = ComponentView(context)

    //Bar
    private val barView = BarView(context)

    //Values to determine swing rotation
    private var swingStart = 6f
    /**
     * Traced through advanceSwing, the first six legs alternate 6 → -6 → 6 and so on, and the
     * seventh leg runs from 6 to 0.
     */
    private var swingEnd = -6f

    //Values to determine position
    private var positionStart = 65.75f
    /**
     * Pill x alternates between these, and the seventh leg ends at 51.5, the midpoint of 65.75 and
     * 37.25.
     */
    private var positionEnd = 37.25f

    /**
     * The view is shown at full alpha but zero scale, then grows over 0.3 after a 0.2 delay. The
     * bar fade is scheduled at 0.5 (0.2 + 0.3), which is when the growth ends.
     */
    fun startIntro() {

        alpha = 1f
        scaleX = 0f
        scaleY = 0f
        barView.alpha = 0f

        createTween(
            { applyScaleXY(this, it) }, zeroScale(),
            oneScale(), 0.3f,
            delay = 0.2f
        )

        after(0.5f) {

            startBarFade()
        }

    }

    /**
     * Fades only the bar, not the whole view, from 0 to 1 over 0.4.
     */
    private fun startBarFade() {

        createTween(
            { applyBarAlpha(this, it) }, zeroAlpha(),
            oneAlpha(), 0.4f
        )
    }

    /**
     * Reverses the intro's growth over 0.25 with ease-in easing; alpha is left unchanged.
     */
    fun startOutro() {

        createTween(
            { applyScaleXY(this, it) }, oneScale(),
            zeroScale(), 0.25f, Easing.easeInFunction
        )
    }

    /**
     * Start and end values reach createTween as functions returning a number, not as plain
     * numbers.
     */
    private fun zeroScale() = { 0f }

    private fun oneScale() = { 1f }

    /**
     * X and Y get the same value, so the circle keeps its shape while scaling.
     */
    private fun applyScaleXY(view: NotificationPromptView, value: Float) {

        view.scaleX = value
        view.scaleY = value
    }

    private fun zeroAlpha() = { 0f }

    private fun oneAlpha() = { 1f }

    private fun applyBarAlpha(view: NotificationPromptView, value: Float) {

        view.barView.alpha = value
    }

    /**
     * Runs on each children layout and resets the gradient background to hidden every time.
     */
    override fun onLayoutChildren() {

        background.alpha = 0f

    }

    /**
     * The view is 110 by 110. The swingView x works out to 110/2 - 36/2 + 1 = 38, one unit right
     * of centre, the same +1 offset used for the pill and the bar.
     */
    override fun onFirstAttach() {

        width = 110f
        height = 110f

        //Background
        addChild(background)

        //Tail
        swingView.height = 39f
        swingView.width = 36f
        swingView.x = (width/2 - swingView.width/2) + 1
        swingView.y = 27f
        swingView.pivotX = 0.5f
        swingView.pivotY = 0f
        addChild(swingView)

        swingView.addChild(tailView)
        swingView.addChild(bellView)

        //Pill
        addChild(pillView)
        pillView.y = 28f

        //Bar
        addChild(barView)

        // Tail and bell are centred within swingView's width; the y offsets put the tail at the
        // top and the bell 8 below it.
        ComponentView.alignment.centerHorizontally(swingView, tailView)
        tailView.setY(0f)

        ComponentView.alignment.centerHorizontally(swingView, bellView)
        bellView.setY(8f)

        pillView.setX((width/2 - pillView.width/2) + 1)
        // This puts the bar 6 below the pill's bottom edge, but onChildrenUpdate later sets fixed
        // coordinates.
        barView.setY(pillView.getY() + pillView.height + 6)
        barView.setX((width/2 - barView.width/2) + 1)

    }

    /**
     * The explicit setX(37) matches the centred x for a 36-wide bar in a 110-wide view: 110/2 -
     * 36/2 = 37.
     */
    override fun onChildrenUpdate() {

        ComponentView.alignment.centerHorizontally(this, barView)
        barView.setY(83f)
        barView.setX(37f)

    }

    /**
     * Both sides are 110, so the sage oval drawn here is a circle.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        graphics.drawOval(rect, ThemePresets.PresetSage1)

    }

    /**
     * Each call builds one 0.133 leg whose onComplete calls advanceSwing, which calls back here,
     * so the legs chain. The ends are read through lambdas from swingStart and swingEnd.
     */
    fun startSwingLoop() {

        val animation = createTween({ applySwingRotation(this, it) }, {readSwingStart(this)}, { readSwingEnd(this)}, 0.133f)
        animation.onComplete { advanceSwing(this) }
        swingAnimation = animation

    }

    private fun readSwingStart(view: NotificationPromptView) = view.swingStart

    private fun readSwingEnd(view: NotificationPromptView) = view.swingEnd

    /**
     * The old end becomes the new start and the old start becomes the new end, so a 6 → -6 leg is
     * followed by -6 → 6. When swingStep is 5 the new end is 0 instead.
     */
    private fun advanceSwing(view: NotificationPromptView) {

        val previousStart = view.swingStart

        view.swingStart = view.swingEnd

        view.swingEnd = if (view.swingStep == 5) { 0f } else { previousStart }

        swingStep++

        if (view.swingStep <= 6) {

            // While swingStep is 6 or less a new leg is built; past that, the stored tween is
            // started instead.
            view.startSwingLoop()
        } else {

            view.swingAnimation?.start()
        }
    }

    private fun applySwingRotation(view: NotificationPromptView, value: Float) {

        view.swingView.rotation = (value)

    }

    /**
     * Uses the same chaining as startSwingLoop on the pill's x, but each leg has a 0.08 delay.
     */
    fun startPositionLoop() {

        val animation = createTween({ applyPillX(this, it) }, {readPositionStart(this)}, { readPositionEnd(this)}, 0.133f, delay = 0.08f)
        animation.onComplete { advancePosition(this) }
        positionAnimation = animation

    }

    private fun readPositionStart(view: NotificationPromptView) = view.positionStart

    private fun readPositionEnd(view: NotificationPromptView) = view.positionEnd

    private fun advancePosition(view: NotificationPromptView) {

        val previousStart = view.positionStart

        view.positionStart = view.positionEnd

        // At positionStep 5 the end becomes 51.5 instead of the previous start.
        view.positionEnd = if (view.positionStep == 5) { 51.5f } else { previousStart }

        positionStep ++

        if (view.positionStep <=6) {

            view.startPositionLoop()
        } else {

            view.positionAnimation?.start()
        }

    }

    private fun applyPillX(view: NotificationPromptView, value: Float) {

        view.pillView.x = (value)

    }

    /**
     * A 36 by 3 charcoal oval, faded in by startBarFade.
     */
    class BarView(context: Context): ComponentView(context) {

        override fun onFirstAttach() {

            width = 36f
            height = 3f
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawOval(rect, ThemePresets.PresetCharcoal2)
        }


    }

    /**
     * Same 110 size as the prompt, but onLayoutChildren keeps its alpha at 0.
     */
    class BackgroundView(context: Context): ComponentView(context) {

        override fun onFirstAttach() {

            width = 110f
            height = 110f

        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawSweepGradientCircle(
                rect,
                ThemePresets.PresetDusk0,
                ThemePresets.PresetWhite,
                ThemePresets.PresetDarkNavy0
            )

        }

    }

    class TailView(context: Context): ComponentView(context) {

        private val path = PathCommands().apply {

            moveTo(0.5f,7.25f)
            lineTo(6.0f,7.25f)
            lineTo(6.0f,2.0f)
            cubicTo(6.5f,-1.0f,0.5f,2.0f,0.5f,2.0f)
            lineTo(0.5f,7.25f)

        }

        override fun onFirstAttach() {

            markTransparent()

            width = 7f
            height = 8f

        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawStrokedPath(path, ThemePresets.PresetRed1)

        }

    }

    /**
     * A 33 by 31 red bell outline placed 8 below the top of swingView.
     */
    class BellView(context: Context): ComponentView(context) {

        private val path = PathCommands().apply {

            moveTo(18f,30.0f)
            lineTo(29f,30f)
            cubicTo(37.5f,29.75f,30.75f,30.5f,30.5f,24.0f)
            lineTo(30.5f,13.5f)
            cubicTo(27.5f,-3.0f,5.5f,-3.0f,2.5f,13.5f)
            lineTo(2.5f,24f)
            cubicTo(2.25f,30.5f,-4f,29.75f,4.25f,30f)

        }

        override fun onFirstAttach() {

            markTransparent()

            width = 33f
            height = 31f

        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawStrokedPath(path, ThemePresets.PresetRed1)

        }

    }

    /**
     * A 9 by 46 box with one U-shaped curve near its bottom; its x is what the position loop
     * moves.
     */
    class PillView(context: Context): ComponentView(context) {

        private val path = PathCommands().apply {

            moveTo(0f,39.25f)
            cubicTo(0f, 45.75f,8f, 45.75f,8f, 39.25f)

        }

        override fun onFirstAttach() {

            markTransparent()

            width = 9f
            height = 46f

        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawStrokedPath(path, ThemePresets.PresetRed1)

        }

    }

    /**
     * Two 2-wide white diagonals form an X across an 11 by 11 box, which starts at alpha 0.
     */
    class CloseIconView(context: Context): ComponentView(context) {

        private val xStart = Point2(1f,1f)
        private val xEnd = Point2(10f,10f)

        private val yStart = Point2(10f,1f)
        private val yEnd = Point2(1f,10f)

        override fun onFirstAttach() {

            alpha = 0f

            width = 11f
            height = 11f

        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawStrokeLine(ThemePresets.PresetWhite, 2f, xStart, xEnd)

            graphics.drawStrokeLine(ThemePresets.PresetWhite, 2f, yStart, yEnd)

        }

    }

}

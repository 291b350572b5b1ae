/*
 * Builds a 110x110 sage disc holding a rotating gradient ring, a round icon with a downward point,
 * and a thin underline bar, and runs the disc's startup animations. playIntro hides and shrinks
 * everything, fades the ring in, and after 0.5f calls runStartSequence. That sequence scales the
 * disc up, makes the icon hop by an amount derived from the height, and fades the icon in.
 * startEntryAnimation and startMainAnimation each restart themselves from onComplete, and the
 * latest tween is kept in entryAnimation or loopAnimation so cancelAnimations, playOutro and
 * resetAll can stop the current run. primaryOffset and secondaryOffset are shared state: the bob
 * loop swaps them, and the hop reads them through lambdas.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BounceEasing
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase

/**
 * Startup logo: a rotating ring behind a bobbing icon with an underline bar.
 */
internal class StartupLogoView2(context: Context) : ComponentView(context) {
    private val ringView = RingView(context)
    private val iconView = ArrowIconView(context)
    private val barView = UnderlineView(context)

    private var entryAnimation: Tween? = null
    private var loopAnimation: Tween? = null

    /**
     * Icon y positions that the bob loop swaps back and forth. The intro captures primaryOffset as
     * the icon's starting y.
     */
    private var primaryOffset = 23f
    private var secondaryOffset = 20f

    override fun onFirstAttach() {
        setWidth(110f)
        setHeight(110f)

        addChild(ringView)
        addChild(iconView)
        addChild(barView)
    }

    fun playIntro() {
        alpha = 1f
        scaleX = 0f
        scaleY = 0f

        val startY = primaryOffset
        // Depends on the height set in onFirstAttach. With 110 this gives 10 / 110 * 100 ≈ 9.09,
        // so the hop peaks at about 23 - 9.09 = 13.91.
        val endY = 10 / height * 100

        iconView.y = startY
        iconView.alpha = 0f
        barView.alpha = 0f

        // Fades the ring in from the 0 alpha that onLayoutChildren gives it.
        createTween({ setRingAlphaTwo(this, it) }, { 0f }, { 1f }, 0.3f, delay = 0.2f)

        after(0.5f) {
            runStartSequence(this, startY, endY)
        }
    }

    private fun runStartSequence(view: StartupLogoView2, startY: Float, endY: Float) {
        createTween({ s -> applyScale(view, s) }, { 0f }, { 1f }, 0.2f, Easing.easeInFunction)

        // startY was captured when playIntro ran, but the target reads primaryOffset when the
        // tween runs. Both are 23 unless the bob loop has swapped the offsets in between, in which
        // case the icon first settles onto the current offset.
        createTween({ setIconYTwo(view, it) }, { startY }, { getPrimaryOffset(view) }, 0.1f, Easing.easeInFunction)

        // Small hop: up by endY, then back down.
        createTween(
            { setIconYTwo(view, it) },
            { getPrimaryOffset(view) },
            { subtractPrimaryTwo(view, endY) },
            0.1f,
            Easing.easeInFunction,
            0.1f
        )

        createTween(
            { setIconYTwo(view, it) },
            { subtractPrimaryTwo(view, endY) },
            { getPrimaryOffset(view) },
            0.1f,
            Easing.easeInFunction,
            0.2f
        )

        // Runs alongside the scale-up, so the icon is fully visible about 0.2f after the disc
        // reaches full size.
        createTween({ setIconAlphaTwo(view, it) }, { 0f }, { 1f }, 0.4f)
    }

    /**
     * These accessors take the view explicitly so the tween lambdas read the offsets at evaluation
     * time rather than capturing fixed values.
     */
    private fun getPrimaryOffset(view: StartupLogoView2): Float = view.primaryOffset
    private fun getSecondaryOffset(view: StartupLogoView2): Float = view.secondaryOffset
    private fun subtractPrimaryTwo(view: StartupLogoView2, endY: Float): Float = view.primaryOffset - endY
    private fun setBarAlphaTwo(view: StartupLogoView2, alpha: Float) { view.barView.alpha = alpha }

    /**
     * Each run bounces the icon from primaryOffset to secondaryOffset, for example 23 to 20. The
     * swap in onComplete makes the next run go 20 to 23, and this repeats until the callback is
     * replaced or the tween cancelled. entryAnimation always refers to the newest run.
     */
    fun startEntryAnimation() {
        val animation = createTween(
            { setIconYTwo(this, it) },
            { getPrimaryOffset(this) },
            { getSecondaryOffset(this) },
            0.5f,
            BounceEasing.staticDispatchFunction
        )
        animation.onComplete {
            // Swap the offsets so the icon bobs back the other way.
            val previous = primaryOffset
            primaryOffset = secondaryOffset
            secondaryOffset = previous
            startEntryAnimation()
        }
        entryAnimation = animation
    }

    fun startExitAnimation() {
        // Fades the underline in while the ring begins spinning.
        createTween({ setBarAlphaTwo(this, it) }, { 0f }, { 1f }, 0.3f)
        startMainAnimation()
    }

    fun cancelAnimations() {
        entryAnimation?.cancel()
        loopAnimation?.cancel()
    }

    fun playOutro() {
        // Drop the repeat callback before finishing the bob animation.
        entryAnimation?.onComplete { }
        entryAnimation?.finish()
        loopAnimation?.cancel()

        // Shrinks the whole disc to nothing over 0.25f, after both loops have been stopped or
        // finished.
        createTween({ s -> applyScaleTwo(this, s) }, { 1f }, { 0f }, 0.25f, Easing.easeInFunction)
    }

    fun resetAll() {
        entryAnimation?.cancel()
        loopAnimation?.cancel()

        // Starts from the ring's current alpha rather than 1, so a ring that is still fading in
        // does not jump before fading out.
        createTween({ setRingAlphaTwo(this, it) }, { getRingAlpha(this) }, { 0f }, 0.3f)

        iconView.playArrowAnimation()
    }

    private fun startMainAnimation() {
        // One full turn per second. The restart begins again at 0, which matches 360 visually, and
        // loopAnimation is replaced each time so a cancel reaches the turn in progress.
        val animation = createTween({ ringView.rotation = it }, { 0f }, { 360f }, 1f, defaultEase)
        animation.onComplete { startMainAnimation() }
        loopAnimation = animation
    }

    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this, iconView)
        alignment.centerHorizontally(this, barView)
        
        // Set after the horizontal centering, so the fixed x = 37 overrides it; centering a
        // 35-wide bar in 110 would give 37.5.
        barView.y = 83f
        barView.x = 37f
    }

    override fun onLayoutChildren() {
        // Runs on each layout pass, so any later layout hides the ring again until a tween raises
        // its alpha.
        ringView.alpha = 0f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetSage1)
    }

    class UnderlineView(context: Context) : ComponentView(context) {
        override fun onFirstAttach() {
            setWidth(35f)
            setHeight(3f)
        }
        override fun onDrawGraphics(
            rect: ScaledRect,
            graphics: ShapeCanvas
        ) {
            graphics.drawOval(rect, ThemePresets.PresetCharcoal2)
        }
    }

    class ArrowIconView(context: Context) : ComponentView(context) {
        /**
         * Kept mutable because applyColors rewrites both during the color tween.
         */
        private var baseColor = ThemePresets.PresetOchre0
        private var accentColor = ThemePresets.PresetSage1
        private val crossView = CrossIconView(context)

        override fun onFirstAttach() {
            setWidth(35f)
            setHeight(51f)
            addChild(crossView)
        }

        override fun onChildrenUpdate() {
            // Places the 11x11 cross inside the 35-unit circle, 13 units from its top.
            crossView.y = 13f
            alignment.centerHorizontally(this, crossView)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // The circle fills the top 35 units. The triangle starts at y 27, inside the circle,
            // and its apex at (18, 51) reaches the view's full height of 51.
            graphics.drawOval(ScaledRect(0f, 0f, 35f, 35f), baseColor)
            graphics.drawOval(ScaledRect(9f, 10f, 17f, 16f), accentColor)
            graphics.drawPolygon(
                arrayOf(
                    Point2(3f, 27f),
                    Point2(32f, 27f),
                    Point2(18f, 51f)
                ),
                baseColor
            )
        }

        fun playArrowAnimation() {
            // Starts the color fade (progress from 1 to 0) together with the cross fade-in. The
            // horizontal squash starts at the same time, and createPulseAnimation is chained after
            // it to spring scaleX back from 0 to 1.
            AnimationGroup(
                delay = 0.2f,
                list = arrayOf(
                    createTween({ applyColors(this, it) }, { 1f }, { 0f }),
                    createTween({ setCrossAlpha(this, it) }, { 0f }, { 1f })
                )
            )
            // Squash horizontally, then spring back open.
            createTween({ setArrowScale(this, it) }, { 1f }, { 0f }, 0.15f)
                .then { createPulseAnimation(this) }
        }

        companion object {
            private fun setCrossAlpha(c: ArrowIconView, a: Float) { c.crossView.alpha = a }
            private fun applyColors(c: ArrowIconView, progress: Float) {
                c.baseColor = Color2.interpolate(ThemePresets.PresetCarbon1, ThemePresets.PresetTaupe0, progress)
                c.accentColor = Color2.interpolate(ThemePresets.PresetDarkNavy0, ThemePresets.PresetTaupe0, progress)
                // The colors are used only in onDrawGraphics, so the view has to be invalidated
                // for each step to redraw.
                c.markGraphicsInvalidated()
            }

            private fun createPulseAnimation(c: ArrowIconView): Tween {
                return createTween({ setArrowScale(c, it) }, { 0f }, { 1f }, 0.15f)
            }

            private fun setArrowScale(c: ArrowIconView, scale: Float) {
                // Changes only scaleX, so the icon narrows to a vertical line and back without
                // changing height.
                c.scaleX = scale
            }
        }
    }

    class CrossIconView(context: Context) : ComponentView(context) {
        override fun onFirstAttach() {
            // Hidden until setCrossAlpha raises it during playArrowAnimation.
            alpha = 0f
            setWidth(11f)
            setHeight(11f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(ThemePresets.PresetWhite, 2f, Point2(1f, 1f), Point2(10f, 10f))
            graphics.drawStrokeLine(ThemePresets.PresetWhite, 2f, Point2(10f, 1f), Point2(1f, 10f))
        }
    }

    class RingView(context: Context) : ComponentView(context) {
        override fun onFirstAttach() {
            setWidth(110f)
            setHeight(110f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Three-stop sweep gradient; spinning it through ringView.rotation makes the color
            // band circle the logo.
            graphics.drawSweepGradientCircle(rect, ThemePresets.PresetDusk0, ThemePresets.PresetWhite, ThemePresets.PresetDarkNavy0)
        }
    }

    companion object {
        private fun applyScale(view: StartupLogoView2, s: Float) {
            view.scaleX = s
            view.scaleY = s
        }

        private fun applyScaleTwo(view: StartupLogoView2, s: Float) {
            view.scaleX = s
            view.scaleY = s
        }
        private fun setIconYTwo(view: StartupLogoView2, y: Float) { view.iconView.y = y }
        private fun setIconAlphaTwo(view: StartupLogoView2, alpha: Float) { view.iconView.alpha = alpha }
        private fun getRingAlpha(view: StartupLogoView2): Float = view.ringView.alpha
        private fun setRingAlphaTwo(view: StartupLogoView2, alpha: Float) { view.ringView.alpha = alpha }
    }
}

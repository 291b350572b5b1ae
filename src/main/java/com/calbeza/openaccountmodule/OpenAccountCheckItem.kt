/*
 * A full-width row, 44 units tall, that draws a rounded fill behind a bold centred label and
 * animates between three states: text, loading spinner and tick. Callers chain the phases.
 * fadeInSpinnerWithThen fades the text out, then fades the spinner in and keeps it spinning.
 * slideOutCheckTickThen fades the spinner out, then slides the background across the tick.
 * animateTickWidthOut slides the background back and fades the text in. Each kind of animation
 * keeps its Tween in a field, so a new call of that kind cancels the running one. Completion
 * callbacks carry the chain forward.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.ui.tween
import app.theme.ThemePresets

import android.content.Context
import android.graphics.Paint

class OpenAccountCheckItem(context: Context) : LayoutView(context), StemObserver {

    // child views
    private val text: StemTextView = StemTextView(context)
    private val tick: CheckTick = CheckTick(context)
    /**
     * Parented to the tick rather than the row, so its x is relative to the tick and is tweened
     * between 0 and the tick's width.
     */
    private val background: ComponentView = ComponentView(context)
    private val spinner: LoadingSpinner = LoadingSpinner(context)

    // animations
    private var textFadeAnimation: Tween? = null
    private var spinnerFadeAnimation : Tween? = null
    private var tickWidthAnimation : Tween? = null
    private var spinnerRotationAnimation: Tween? = null

    /**
     * Reused on every draw instead of being allocated per frame.
     */
    private val arcRect : ScaledRect = ScaledRect()

    private var fillColor: Color2 = ThemePresets.PresetWhite7

    override var stem: TopicStem? = null

    fun getFillColor(): Color2 = fillColor

    /**
     * Invalidating makes onDrawGraphics repaint the rounded rect; the background child took
     * fillColor only once, in onFirstAttach, so it keeps the old colour.
     */
    fun setFillColor(value: Color2) {
        fillColor = value
        markGraphicsInvalidated()
    }

    fun getText() : StemTextView = text

    fun getTick() : CheckTick = tick

    override fun onFirstAttach() {

        markTransparent()

        // Height is set before the children are sized, because the background and the text copy
        // it.
        setHeight(44f)
        setPercentWidth(ScreenMetrics.fullWidth)

        addChild(tick)
        // the background sits inside the tick and is slid along its width
        background.setIncludeInLayout(false)
        background.setHeight(height)
        background.backgroundColor = fillColor
        background.setWidth(tick.width)

        tick.addChild(background)

        text.textFormat = labelFormat
        text.stemAttributeName = ComponentRegistry.textAttribute
        // The stem is copied at attach time only; a stem assigned later is not passed to the
        // label.
        text.stem = stem
        text.setHeight(height)
        text.setPercentWidth(ScreenMetrics.fullWidth)
        addChild(text)

        spinner.setHeight(20f)
        spinner.setWidth(20f)
        spinner.setIncludeInLayout(false)
        // The spinner starts invisible, and only fadeInSpinner brings its alpha up to 1.
        spinner.setAlpha(0f)
        addChild(spinner)
    }

    override fun onStemDetached() {
    }

    /**
     * The spinner is excluded from layout, so it and the tick are recentred on every pass, and the
     * background's width is kept equal to the tick's width.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        ComponentView.alignment.centerHorizontally(this, spinner)
        ComponentView.alignment.centerVertically(this, spinner)
        ComponentView.alignment.centerHorizontally(this, tick)
        ComponentView.alignment.centerVertically(this, tick)
        background.setWidth(tick.width)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The row is inset by 10 on each side; with a width of 360 the rect spans x 10 to 350 at
        // full height, with corner radius 3.
        arcRect.setScaledBounds(10f, 0f, rect.width() - 20, rect.height())
        graphics.drawRoundedRect(arcRect, fillColor, 3f)
    }

    fun fadeInSpinnerWithThen(then: () -> Unit = {}) {
        fadeOutText { fadeInSpinner(then) }
    }

    // restarts itself on completion until cancelled; then is not invoked
    private fun rotateSpinner(then: () -> Unit = {}) {
        spinnerRotationAnimation?.cancel()
        // Each 0.6 second turn restarts itself from onComplete with an empty callback, so the spin
        // runs until fadeOutSpinner cancels it.
        spinnerRotationAnimation = tween(this::setSpinnerRotation, 0f, 360f, 0.6f, defaultEase).apply { onComplete { rotateSpinner() } }
    }

    private fun fadeOutSpinner(then: () -> Unit = {}) {
        // Rotation is stopped before the fade, so the spinner fades out without spinning.
        spinnerRotationAnimation?.cancel()
        spinnerFadeAnimation = tween(this::setSpinnerAlphaOut, 1f, 0f, 0.3f, Easing.easeInOutFunction).apply { onComplete(then) }
    }


    private fun fadeInSpinner(then: () -> Unit = {}) {
        spinnerFadeAnimation = tween(this::setSpinnerAlpha, 0f, 1f, 0.3f, Easing.easeInOutFunction).apply { onComplete(then) }
        rotateSpinner()
    }

    fun slideOutCheckTickThen(then: () -> Unit = {}) {
        fadeOutSpinner {
            animateTickWidth(then)
        }
    }

    fun cancelAnimations() {
        textFadeAnimation?.cancel()
        spinnerFadeAnimation?.cancel()
        tickWidthAnimation?.cancel()
        // Recovery is animated, not instant: after the other tweens are cancelled, the spinner
        // fades out over 0.3 seconds and the text then fades in over 0.2 seconds.
        fadeOutSpinner { fadeInText() }
    }

    private fun animateTickWidth(then: () -> Unit = {}) {
        tickWidthAnimation?.cancel()
        // The background slides from x 0 to tick.width, which is 20 once CheckTick has attached,
        // over 0.2 seconds.
        tickWidthAnimation = tween(this::setBackgroundX, 0f, tick.width, 0.2f, Easing.easeInOutFunction).apply { onComplete(then) }
    }

    private fun fadeOutText(then: () -> Unit = {}) {
        textFadeAnimation?.cancel()
        textFadeAnimation = tween(this::setTextAlphaOut, 1f, 0f, 0.2f, Easing.easeInOutFunction).apply { onComplete(then) }
    }

    fun fadeInText(then: () -> Unit = {}) {
        textFadeAnimation?.cancel()
        textFadeAnimation = tween(this::setTextAlpha, 0f, 1f, 0.2f, Easing.easeInOutFunction).apply { onComplete(then) }
    }

    fun animateTickWidthOut(then: () -> Unit = {}) {
        tickWidthAnimation?.cancel()
        // Runs the reverse slide, then fades the text in before invoking then, so callers resume
        // only after the label is visible again.
        tickWidthAnimation = tween(this::setBackgroundXOut, tick.width, 0f, 0.2f, Easing.easeInOutFunction).apply { onComplete { fadeInText(then) } }
    }

    private fun setBackgroundX(value: Float) {
        background.setX(value)
    }
    private fun setTextAlpha(value: Float) {
        text.setAlpha(value)
    }
    private fun setSpinnerAlpha(value: Float) {
        spinner.setAlpha(value)
    }

    private fun setBackgroundXOut(value: Float) {
        background.setX(value)
    }
    private fun setTextAlphaOut(value: Float) {
        text.setAlpha(value)
    }
    private fun setSpinnerAlphaOut(value: Float) {
        spinner.setAlpha(value)
    }

    private fun setSpinnerRotation(value: Float) {
        spinner.setRotation(value)
    }

    class LoadingSpinner(context: Context) : ComponentView(context) {

        override fun onFirstAttach() {
            markTransparent()
            setClipsToBounds(false)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawSweepArc(rect, ThemePresets.PresetBlack20, ThemePresets.PresetWhite40, 180f, 2f)
        }

    }

    class CheckTick(context: Context) : ComponentView(context) {

        private val startPoint: Point2 = Point2(0f, 10f)
        private val midPoint: Point2 = Point2(6f, 16f)
        /**
         * The two strokes, (0,10) to (6,16) and (6,16) to (20,0), form a check mark that fits the
         * 20 by 16 size set in onFirstAttach.
         */
        private val endPoint: Point2 = Point2(20f, 0f)

        internal var color: Color2 = ThemePresets.PresetWhite40

        override fun onFirstAttach() {
            setWidth(20f)
            setHeight(16f)
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(color, 1.5f, startPoint, midPoint, Paint.Cap.ROUND)
            graphics.drawStrokeLine(color, 1.5f, midPoint, endPoint, Paint.Cap.ROUND)
        }
    }

    companion object {

        /**
         * A single style shared by every instance; each label's textFormat points to it.
         */
        private val labelFormat: TextStyle = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite40, Gravity.center)

        fun getLabelFormat(): TextStyle {
            return labelFormat
        }
    }
}

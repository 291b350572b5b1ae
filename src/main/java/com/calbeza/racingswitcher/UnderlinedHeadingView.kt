package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import kotlin.math.roundToInt
import app.theme.ThemePresets

/**
 * Heading text view with a child underline that is animated by tweens. startUnderlineAnimation
 * shows a 1-wide line and builds a tween that grows it to the padded text width over 0.5 s.
 * restartUnderlineAnimation builds a tween that shrinks the line back to 1 over 0.25 s and then
 * hides it. Both keep only one pending tween in `tween`: each call starts the previously stored
 * tween before replacing it, and finalize starts the last one. The underline is repositioned after
 * every child update so it follows the text size.
 */
class UnderlinedHeadingView(context: Context, val improvedRacingEnabled: Boolean) : StemTextView(context) {
    private var tween: Tween? = null

    private val underlineElementLazy = lazy {
        createUnderlineElement(context)
    }

    private val underlineElement : UnderlineElement by underlineElementLazy

    private val animationDuration: Float = 0.5F

    private val easingCurve: (Float) -> Float = Easing.easeInOutFunction

    private fun hideUnderline() {
        underlineElement.visible = false
    }

    private fun setUnderlineWidth(width: Float) {
        underlineElement.width = width
    }

    private fun setUnderlineWidthBody(param: Float) {
        // A when with only an else branch, so the width passes through unchanged.
        val width = when (param) {
            else -> param
        }
        setUnderlineWidth(width)
    }

    /**
     * The text width plus 10; for example, text 80 wide gives an underline 90 wide.
     */
    private fun paddedHeadingWidth(): Float {
        return (getTextStyle().width.toFloat()) + 10F
    }

    private fun headingWidth(): Float {
        return getTextStyle().width.toFloat()
    }

    private fun layoutUnderline() {
        // For example, height 45 and text height 19 give round(26 / 2) - 2 = 11, so the line sits
        // at y 45 - 11 = 34, just below the text.
        val underlineY = (((height) - (getTextStyle().height.toFloat())) / (2)).roundToInt() - (2)
        underlineElement.width = paddedHeadingWidth()
        underlineElement.y = (height) - (underlineY)
    }

    private fun createUnderlineElement(context: Context): UnderlineElement {
        return UnderlineElement(context)
    }

    // Animates the underline out at double speed and hides it once done.
    fun restartUnderlineAnimation() {
        // Starts the previously stored tween, not the one built below.
        tween?.start()

        val newTween = createTween(
            set = { width -> setUnderlineWidth(width) },
            to = { 1F },
            from = { paddedHeadingWidth() },
            seconds = animationDuration / 2,
            ease = easingCurve
        )
        newTween.onComplete {
            hideUnderline()
        }
        tween = newTween
    }

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.percentWidth()
        paddingLeft = 10F
        height = 45F
        super.onFirstAttach()

        // The format is set after super.onFirstAttach. The underline starts hidden until
        // startUnderlineAnimation shows it.
        textFormat = headingFormat
        underlineElement.visible = false
        addChild(underlineElement)
    }

    fun finalize() {
        // Starts whichever tween is still stored, if any.
        tween?.start()
    }

    val headingFormat: TextStyle
        get() =
            if (improvedRacingEnabled) {
                TextStyle(
                    FontCache.DefaultBold(15F),
                    ThemePresets.PresetTaupe0,
                    Gravity.left
                )
            } else {
                TextStyle(
                    FontCache.DefaultBold(20F),
                    ThemePresets.PresetWhite,
                    Gravity.left
                )
            }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Runs after the superclass update, so the underline width and y use the current text
        // metrics.
        layoutUnderline()
    }

    fun startUnderlineAnimation() {
        // Resets to 1 wide and shows the line before the stored tween grows it to the padded text width.
        underlineElement.width = 1F
        underlineElement.visible = true
        // Starts the previously stored tween; the grow tween created next is only stored here.
        tween?.start()

        tween = createTween(
            set = { width -> setUnderlineWidthBody(width) },
            to = { paddedHeadingWidth() },
            from = { 1F },
            seconds = animationDuration,
            ease = easingCurve
        )
    }

    /**
     * A 2-unit-high transparent view that fills a rect starting 10 units in from its left edge,
     * with the view's width.
     */
    class UnderlineElement(context: Context) : ComponentView(context) {
        private val lineRect = ScaledRect()
        var lineColor: Color2 = ThemePresets.PresetPewter1

        override fun onFirstAttach() {
            height = 2F
            markTransparent()
        }

        override fun updateFrame() {
            // The bounds are recomputed before super.updateFrame, so width changes from the tweens
            // apply on the next frame.
            lineRect.setScaledBounds(10F, 0F, width, height)
            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(lineRect, lineColor)
        }
    }
}

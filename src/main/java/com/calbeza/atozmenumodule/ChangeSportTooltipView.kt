/*
 * Draws a pale rounded tooltip with a triangular nib above it and one auto-sized text field, shown
 * as a popup that PopupManager removes on tap, dismiss, reset or after a delay. The text and nib
 * are created lazily and added once in onFirstAttach. After that, onChildrenUpdate places the text
 * and sizes the tooltip around it, and onDrawGraphics paints a shifted shadow rectangle under the
 * body. Showing fades alpha from 0 to 1 while the view slides up by 10.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class ChangeSportTooltipView(context: Context) : ComponentView(context), AnimatedVisibility {

    /** Triangular pointer drawn above the tooltip body. */
    class TooltipNibView(context: Context) : ComponentView(context) {

        val path = PathCommands()

        /**
         * Pins the nib 9 in from the left at a fixed 16 by 9, so it keeps the same size whatever
         * the tooltip's width.
         */
        public override fun onFirstAttach() {
            x = 9f
            width = 16f
            height = 9f
        }

        /**
         * The triangle's apex is at top centre and its base spans the full bottom edge, so the
         * point faces upward, away from the body.
         */
        public override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            path.moveTo(width / 2, 0f)
            path.lineTo(0f, rect.height())
            path.lineTo(rect.width(), rect.height())
            path.lineTo(width / 2, 0f)
            graphics.fillPath(path, ThemePresets.PresetSkyPale0)
        }
    }
    private val textLazy = lazy { createText(context) }
    private val nibLazy = lazy { createNib(context) }
    private val nib by nibLazy
    private val text by textLazy


    override fun onReset() {
        PopupManager.removePopup(this)
    }

    /**
     * show does nothing. Dismissing takes the popup off the same way reset does; hide, which
     * PopupManager calls while it takes the popup off, keeps the default.
     */
    override fun show() = Unit
    override fun dismiss() = PopupManager.removePopup(this)

    /**
     * The style and autosize are set before the text is added as a child, so the first layout pass
     * already measures with the bold style.
     */
    public override fun onFirstAttach() {
        val text = text
        text.textFormat = AtoZTextStyles2.textStyle
        text.autosizeToTextHeight = true
        val AtoZMenuViewTag = ModuleId.AtoZMenuModule
        val AtoZMenuView_changeSport = "changesport"
        text.unsubscribe(AtoZMenuView_changeSport,  AtoZMenuViewTag)
        addChild(text)
        addChild(nib)
        // Dismiss automatically after a short delay
        after(4f) {
            PopupManager.removePopup(this)
        }
        setTapHandler { tap ->
            PopupManager.removePopup(this)
        }
    }

    override val visibilityMode get() = PopupManager.PopupPosition.None
    /**
     * Text sits at (15, 22). The tooltip is 31 wider than the text, and its height is text height
     * plus twice 22, minus 2. For example, a text height of 18 gives 18 + 44 - 2 = 60.
     */
    public override fun onChildrenUpdate() {
        val text = text
        val CONTENT_HORIZONTAL_PADDING = 31f
        val TOOLTIP_HEIGHT_DECREASE = 2
        val maxTextWidth = 270f
        val textStyle = text.getTextStyle()
        val CONTENT_INSET_LEFT = 15f
        text.x = CONTENT_INSET_LEFT
        val CONTENT_INSET_TOP = 22f
        text.y = CONTENT_INSET_TOP
        // Short text shrinks the field to its text width plus 1, so the tooltip fits it. For
        // example, a style width of 200 gives a 201-wide field. Longer text stays capped at 270.
        // Set once per pass: a width changed twice asks the tooltip for another pass, without end.
        text.width = if (textStyle.width < maxTextWidth) textStyle.width + 1f else maxTextWidth
        width = text.width + CONTENT_HORIZONTAL_PADDING
        height = text.height + text.y * 2 - TOOLTIP_HEIGHT_DECREASE
    }

    /**
     * startY is captured each time the getter runs, so the slide is relative to wherever the view
     * sits when the animation is built.
     */
    public override val showAnimator: Tween
        get() {
            val startY = y
            return createTween(
                { value: Float -> updateFrame(startY, value) },
                { fadeStartAlpha },
                { fadeEndAlpha },
                0.75f,
                Easing.easeInOutFunction
            )
        }

    /**
     * The body starts 9 down, matching the nib's 9 height. Shadow and body are the same size
     * (width - 4, height - 14), with the shadow 4 right and 3 lower. For example, a height of 60
     * gives a body from 9 to 55 and a shadow from 12 to 58.
     */
    public override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val shadowYOffset = 12f
        val shadowXOffset = 4f
        val shadowHeightReduction = 14f
        val shadowWidthReduction = 4f
        graphics.drawRoundedRect(ScaledRect(shadowXOffset, shadowYOffset, rect.width() - shadowWidthReduction, height - shadowHeightReduction), ThemePresets.PresetBlack10, 2f)
        val bodyYOffset = 9f
        val bodyXOffset = 0f
        val bodyHeightReduction = 14f
        val bodyWidthReduction = 4f
        graphics.drawRoundedRect(ScaledRect(bodyXOffset, bodyYOffset, rect.width() - bodyWidthReduction, height - bodyHeightReduction), ThemePresets.PresetSkyPale0, 2f)
    }

    private fun createNib(context: Context) = TooltipNibView(context)
    private fun createText(context: Context) = AttributedTextField(context)

    /**
     * At value 0 the view is 10 below startY and transparent; at value 1 it is back at startY and
     * fully opaque.
     */
    private fun updateFrame(startY: Float, value: Float) {
        alpha = value
        val VERTICAL_OFFSET = 10f
        val VERTICAL_OFFSET_SCALE = 10
        y = startY + VERTICAL_OFFSET - value * VERTICAL_OFFSET_SCALE
    }

    private val fadeStartAlpha: Float get() = 0f
    private val fadeEndAlpha: Float get() = 1f
}

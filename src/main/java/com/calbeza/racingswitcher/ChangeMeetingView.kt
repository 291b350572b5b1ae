/*
 * Shows a popup made of a bold text label drawn over two rounded rectangles, with a small
 * triangular Nib added as a second child. On first attach it configures the shared text format and
 * a 270 width cap, adds the text and nib, and wires dismissal both to a delay through after(4f)
 * and to any tap. Dismissal removes the view from PopupManager. Sizing runs in onChildrenUpdate:
 * the measured text sets the view's width and height, and only then is positioningCallback called
 * so the owner can place a popup whose size is known.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class ChangeMeetingView(context: Context, private val positioningCallback: () -> Unit) : ComponentView(context), AnimatedVisibility {
    /**
     * Both children are built on first access, so nothing is created until onFirstAttach reads
     * them.
     */
    private val textLazy = lazy { newText(context) }
    private val nibLazy = lazy { createNib(context) }

    private val text: AttributedTextField get() = textLazy.value
    val nib: Nib get() = nibLazy.value

    /**
     * Recomputed from the current size on every updateFrame, so they always follow the latest
     * width and height.
     */
    private var outerRect = ScaledRect()
    private var innerRect = ScaledRect()

    override fun onFirstAttach() {
        markTransparent()
        text.textFormat = textFormat
        text.autosizeToTextHeight = true
        text.width = 270f
        text.unsubscribe("changemeeting", ModuleId.RacingSwitcher)

        addChild(this.text)
        addChild(this.nib)
        // Whichever fires first removes the popup; onReset also routes to dismiss.
        after(4f) { dismiss() }
        tapHandler = { dismiss() }
    }

    override fun updateFrame() {
        val inset = 4
        val heightReduction = 14
        // For a 200 x 80 view, outer is (4, 12, 196, 66) and inner is (0, 9, 196, 66); outer is
        // drawn first and inner is painted over it.
        this.outerRect.setScaledBounds(inset.toFloat(), 12f, (this.width - inset).toFloat(), (this.height - heightReduction).toFloat())
        this.innerRect.setScaledBounds(0f, 9f, (this.width - inset).toFloat(), (this.height - heightReduction).toFloat())
        super.updateFrame()
    }

    override fun onChildrenUpdate() {
        val measured = this.text.getTextStyle()
        this.text.x = 15f
        this.text.y = 22f
        // Only narrower text shrinks the field; wider text keeps the 270 cap set in onFirstAttach.
        if (measured.width < 270f) {
            this.text.width = measured.width.toFloat()
        }
        // Example: measured width 180 gives a view width of 180 + 30 + 1 = 211; with text height
        // 16 the height is 22 * 2 + 16 - 2 = 58.
        width = this.text.width + 30 + 1
        height = this.text.y * 2 + this.text.height - 2
        // Called last so the owner sees the final width and height.
        positioningCallback()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(this.outerRect, ThemePresets.PresetBlack20, 2f)
        graphics.drawRoundedRect(this.innerRect, ThemePresets.PresetWhite, 2f)
    }

    override fun dismiss() {
        PopupManager.removePopup(this)
    }

    /**
     * Left empty; removal happens only through dismiss.
     */
    override fun hide() {}

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    // Fades in while sliding up 10 from below the starting position
    override val showAnimator: Tween get() {
        // Captured when the getter is read, so each read builds a new tween anchored at the
        // current y.
        val startY = y
        return createTween({ applyPosition(this, startY, it) }, { zeroAlpha() }, { fullAlpha() }, 0.75f, Easing.easeInOutFunction)
    }

    override fun onReset() {
        dismiss()
    }

    private companion object {
        val textFormat: TextStyle get() = textFormatLazy.value

        private fun newText(context: Context): AttributedTextField {
            return AttributedTextField(context)
        }

        private fun createTextFormat(): TextStyle {
            return TextStyle(
                font = FontCache.DefaultBold(13f),
                color = ThemePresets.PresetCharcoal0,
                alignment = Gravity.left
            )
        }

        private fun applyPosition(k: ChangeMeetingView, f: Float, f2: Float) {
            k.alpha = f2
            val f3 = 10f
            // With f2 = 0 the view sits at start + 10 with alpha 0, at 0.5 it sits at start + 5
            // with alpha 0.5, and at 1 it rests at start, fully opaque.
            k.y = (f + f3) - (f2 * f3)
        }

        private fun zeroAlpha(): Float {
            return 0F
        }

        private fun fullAlpha(): Float {
            return 1F
        }

        /**
         * One TextStyle is built once and shared by every instance.
         */
        private val textFormatLazy = lazy {
            createTextFormat()
        }

        private fun createNib(context: Context): Nib {
            return Nib(context)
        }
    }

    class Nib(context: Context) : ComponentView(context) {
        override fun onFirstAttach() {
            markTransparent()
            width = 16f
            height = 9f
        }

        private val points = Array(4) { Point2(0f, 0f) }

        override fun updateFrame() {
            // With the 16 x 9 size the points are (8,0), (0,9), (16,9), (8,0): a triangle pointing
            // up whose last point returns to the apex.
            this.points[0].x = width / 2f
            this.points[1].y = this.height.toFloat()
            this.points[2].x = this.width.toFloat()
            this.points[2].y = this.height.toFloat()
            this.points[3].x = width / 2f
            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawPolygon(points, ThemePresets.PresetWhite)
        }
    }
}

package com.calbeza.tabbarmodule.hint

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class HintBubble(context: Context) : ComponentView(context), AnimatedVisibility {

    private val labelFormat = TextStyle(
        FontCache.DefaultBold(13f),
        ThemePresets.PresetBlack50Fourth,
        Gravity.center
    )

    private val label = AttributedTextField(context)
    private val arrow = HintArrow(context)

    private var borderRect = ScaledRect()
    private var fillRect = ScaledRect()

    /**
     * baseY stays null until the UiState observer runs. Until then the show animation slides
     * relative to the current y.
     */
    private var baseY: Float? = null

    var target: ComponentView? = null
        set(value) {
            // An unchanged target skips the relayout.
            if (field == value) return
            field = value
            requestChildUpdate()
        }

    internal var mlKey: String = ""

    override fun onFirstAttach() {
        markTransparent()

        label.textFormat = labelFormat
        label.autosizeToTextHeight = true
        // Its text wraps at the 150 the bubble gives it at most, so its height is that of all its lines
        label.maxWidth = 150f
        label.unsubscribe(mlKey,ModuleId.LateralSwitcher)

        addChild(label)
        addChild(arrow)

        tapHandler = {
            PopupManager.removePopup(this)
        }

    }

    override fun onChildrenUpdate() {
        val size = label.getTextStyle()

        label.x = 15f
        label.y = 13f
        // The label is capped at 150 wide, and text narrower than 120 shrinks it. Text 100 wide
        // gives a bubble 133 wide, and text 130 wide gives a label of 150 and a bubble of 183. Set
        // once per pass: a width changed twice asks this bubble for another pass, without end.
        label.width = if (size.width < 120f) size.width.toFloat() else 150f

        width = label.width + 30 + 3
        // The height is the label plus 39 (three times the 13 top inset) plus the 10-high arrow. A
        // 16-high label gives 65.
        height = label.height + label.y * 3 + arrow.height

        arrow.apply {
            y = this@HintBubble.height - this.height
            x = (this@HintBubble.width - this.width) / 2
        }

        // Centre above the target, or fall back to a fixed spot above the tab bar.
        UiState.registerObserver(this) {
            val t = target
            if (t != null) {
                // This centres the bubble on the target. A target at x 100 that is 60 wide, with a
                // bubble 133 wide, gives x = 36.5.
                x = t.x - (width - t.width) / 2
                val tBottom = t.superview?.height ?: t.height
                y = it.height - tBottom - height - PopupManager.getRootY()
                baseY = y
            } else {
                // The fallback centres the bubble on 30% of the screen width. Only baseY is set
                // here, and the show animation then moves y onto it.
                x = it.width / 10 * 3 - width / 2
                baseY = it.height - 59f - height
            }
        }

        // The fill is inset 4 by 3 inside the border. Both rects stop 9 above the bottom, which
        // leaves room for the arrow.
        fillRect.setScaledBounds(
            4f, 3f,
            width - 4f,
            height - 9f
        )

        borderRect.setScaledBounds(
            0f, 0f,
            width - 4f,
            height - 9f
        )
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(
            fillRect,
            ThemePresets.PresetBlack10,
            2F
        )
        graphics.drawRoundedRect(
            borderRect,
            ThemePresets.PresetWhite25,
            2F
        )
    }

    fun showAfterDelay(afterDelay: Float = 3.4F) {
        after(afterDelay) {
            PopupManager.addPopup(this)
        }
    }

    // Dismiss automatically a few seconds after it is shown: once attached, as one queued behind another popup is only added when that one goes.
    // Laid out again there, from where the root stands as it shows (it was laid out as it was made, maybe while a dialog held the root elsewhere),
    // on the sports tab of the bar as it stands where its target has left the tree (a bar built anew for racing)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (target?.superview == null) target = HintManager.pendingAnchor
        requestChildUpdate()
        after(4F) {
            PopupManager.removePopup(this)
        }
    }

    override fun dismiss() {
        PopupManager.removePopup(this)
    }
    override fun hide() {
        HintManager.clearPendingAnchor()
    }

    override fun onReset() {
        PopupManager.removePopup(this)
    }
    override val visibilityMode get() = PopupManager.PopupPosition.None

    // Fades in while sliding up into place.
    override val showAnimator get() = createTween({ factor ->
        alpha = factor
        val offsetY = 10f
        // The bubble slides up 10 over 0.75 s and ends at baseY. At factor 0.5 it sits at baseY +
        // 5.
        y = (baseY ?: y) + offsetY - factor * offsetY
    }, { 0f }, { 1f }, 0.75f, Easing.easeInOutFunction)
}

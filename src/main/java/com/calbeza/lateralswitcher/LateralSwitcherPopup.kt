/*
 * A short-lived popup that shows a text field and a nib shape under a target view, sized to its
 * text and kept on screen. When children are laid out, the popup takes its size from the text,
 * places itself under the target, moves left if it would pass the right edge, and aims the nib at
 * the target's centre. The y it sets there becomes the start of the show animation, which fades in
 * while sliding up. Its removal from the popup manager is requested four seconds after first
 * attach, on tap, on dismiss and on reset, and show adds it after a delay.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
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
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId

open class LateralSwitcherPopup(context: Context) : ComponentView(context), AnimatedVisibility {
    val text = AttributedTextField(context)
    private val textFormat = TextStyle(
        font = FontCache.DefaultBold(13f),
        color = ThemePresets.PresetWhite0Fourth,
        alignment = Gravity.left,
    )

    /**
     * Key passed when the text field unsubscribes on first attach.
     */
    internal var mlKey = "change"

    var target: ComponentView? = null
        set(value) {
            // Setting the same target again skips the relayout.
            if(field == value) { return }
            field = value
            requestChildUpdate()
        }

    var initialAnimationY: Float? = null

    val nib = TriangleShape(context)

    final override val visibilityMode: PopupManager.PopupPosition = PopupManager.PopupPosition.None

    final override fun onFirstAttach() {
        markTransparent()
        text.textFormat = textFormat
        text.autosizeToTextHeight = true
        text.unsubscribe(key = mlKey, moduleName = ModuleId.LateralSwitcher)
        addChild(text)
        addChild(nib)

        // The popup asks to be removed four seconds after it first attaches, or sooner if it is
        // tapped.
        after(4f) { PopupManager.removePopup(this) }

        tapHandler = { PopupManager.removePopup(this) }

    }

    final override fun onChildrenUpdate() {
        text.width = 270f
        val tS = text.getTextStyle()
        text.x = 15f
        text.y = 22f
        // Text narrower than 270 shrinks the field to fit, and wider text stays capped at 270. The
        // popup width then adds 15 on each side plus 1, so text 200 wide gives a popup 231 wide.
        if (tS.getWidth() < 270f) {
            text.width = tS.width.toFloat()
        }
        width = text.width + (2 * 15) + 1

        height = text.height + (2 * text.y) - 2

        target?.let { target ->
            var screenWidth = 0f
            // The right-edge clamp below uses the viewport width minus 5, as this observer writes
            // it into screenWidth.
            UiState.registerObserver {
                screenWidth = it.width - 5f
            }

            // If the popup would overhang, it moves left by the overhang: a target at x 300, a
            // width of 231 and a screen of 500 give 300 - 31 = 269.
            x = when (target.x + width > screenWidth) {
                true -> target.x - (target.x + width - screenWidth)
                false -> target.x
            }

            y = target.y + target.height - nib.height
            initialAnimationY = y

            // Converts the target's centre into popup coordinates and centres the nib on it,
            // shifted by 1.
            nib.x = (target.x - x) + (target.width / 2)- (nib.width / 2) + 1
        }

        // The shadow is drawn 4 further right and 3 further down than the body, with the same
        // inset size.
        shadowRect.setScaledBounds(4f, 12f, width - 4, height - 14)
        popupRect.setScaledBounds(0f, 9f, width - 4, height - 14)
    }

    var popupRect = ScaledRect()

    var shadowRect = ScaledRect()

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(shadowRect, ThemePresets.PresetBlack10, 2.00f)
        graphics.drawRoundedRect(popupRect, ThemePresets.PresetWhite25, 2.00f)
    }

    final override val showAnimator: Tween get() {
        return createTween(
            // Fades in while sliding up 10 units from the initial position
            set = { progress ->
                alpha = progress
                val startY = initialAnimationY ?: y
                y = startY + 10 - progress * 10
            },
            from = { 0f },
            to = { 1f },
            ease = Easing.easeInOutFunction,
            seconds = 0.75f,
        )
    }

    fun show(afterDelay: Float = 0.6f) {
        com.calbeza.gen6.ui.after(afterDelay) { PopupManager.addPopup(this) }
    }

    final override fun dismiss() {
        PopupManager.removePopup(this)
    }

    final override fun onReset() {
        PopupManager.removePopup(this)
    }

    /**
     * hide does nothing, so removal goes only through dismiss, reset, tap or the timeout.
     */
    final override fun hide() { }

}

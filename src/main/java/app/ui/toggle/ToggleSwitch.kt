/*
 * Draws a 41 by 25 rounded pill filled with currentColor and hosts a SwitchThumb. toggleOn and
 * toggleOff ignore calls that match the current state or arrive while isBusy. Otherwise they slide
 * the thumb over 0.2 seconds and start a 0.4-second fill blend, and completion of that blend
 * clears isBusy. Once each blend starts, the colour fields swap so the next toggle blends the
 * other way. snapToOn jumps to the on state without animation.
 */
package app.ui.toggle

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.Haptics
import app.theme.ThemePresets

/**
 * ToggleSwitch: pill-shaped switch whose thumb slides between x = 3 (off) and x = 18 (on)
 * while the fill colour blends between the off and on colours.
 */
class ToggleSwitch(context: Context) : ComponentView(context) {

    /**
     * Setting this also flips the thumb, which tweens its shading layer to the matching side.
     */
    private var switchStateToggledOn: Boolean = false
        set(value) {
            field = value
            toggle.on = value
        }

    private var isBusy: Boolean = false
    private var animator: Tween? = null

    //Children
    private val toggle = SwitchThumb(context)

    //Color gradient
    private var currentColor: Color2 = ThemePresets.PresetPurple0
    private var targetColor: Color2 = ThemePresets.PresetMoss2

    override fun onFirstAttach() {
        markTransparent()

        setWidth(41f)
        setHeight(25f)

        addChild(toggle)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, currentColor, 20f)
    }

    fun toggleOn() {
        // isBusy is cleared only when the colour blend completes, so toggles during those 0.4
        // seconds are dropped.
        if (switchStateToggledOn || isBusy) return
        Haptics.playSelection(this)
        isBusy = true
        switchStateToggledOn = true
        // Slide thumb
        createTween({ toggle.setX(it) }, { 3f }, { 18f }, 0.2f)

        startToggleAnimation()
    }

    fun toggleOff() {
        if (!switchStateToggledOn || isBusy) return
        Haptics.playSelection(this)
        isBusy = true
        switchStateToggledOn = false

        // Slide thumb back
        createTween({ toggle.setX(it) }, { 18f }, { 3f }, 0.2f)

        startToggleAnimation()
    }

    fun snapToOn() {
        switchStateToggledOn = true
        toggle.on = true
        toggle.setX(18f)
        // Leaves the colours as a completed toggleOn would, so a later toggleOff blends from Moss2
        // back to Purple0.
        currentColor = ThemePresets.PresetMoss2
        targetColor = ThemePresets.PresetPurple0
        markGraphicsInvalidated()
    }

    private fun startToggleAnimation() {

        // Captured before the swap below, so the running blend keeps these endpoints while the
        // fields change.
        val frameFrom = currentColor
        val frameTo = targetColor

        //Cancel Previous Animator
        animator?.cancel()

        //Blend the fill colour; the switch is free again once the blend ends
        val colorTween = createTween(
            { fraction: Float ->
                currentColor = Color2.interpolate(frameFrom, frameTo, fraction)
                markGraphicsInvalidated()
            },
            { 1f },
            { 0f },
            0.4f,
            { QuartEasing.easeInOut(it) }
        )
        colorTween.onComplete { isBusy = false }
        animator = colorTween

        // For example, the first toggleOn blends from Purple0 to Moss2, then leaves current Moss2
        // and target Purple0 for toggleOff.
        val previousColor = currentColor
        currentColor = targetColor
        targetColor = previousColor
    }
}

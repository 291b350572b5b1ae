/*
 * A tappable checkbox row made of an animated tick box and a text label. A tap on the row reaches
 * CheckboxTick.animateToggle. That method first calls its delegate, the row, whose invoke inverts
 * checkboxChecked, and then tweens the box's three colours between the unchecked set and the
 * checked set. The checked flag and the colours change in separate steps, and the tick decides its
 * next colours from its current colour, not from the flag.
 */
package app.dispatch

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId

/**
 * Checkbox row: an animated tick box followed by a localized label.
 * Tapping the row animates the tick, which in turn flips [checkboxChecked].
 */
class LoginCheckbox(context: Context) : LayoutView(context), ActionCallback {

    /**
     * This row installs itself as the tick's delegate, so the tick can report each toggle back to
     * it.
     */
    private val tickView: CheckboxTick = CheckboxTick(context)
    private val labelView: SimpleView = SimpleView(context)

    // ── ActionCallback ────────────────────────────────────────────────────

    override fun invoke() {
        // Called once for each animateToggle, before the colour tween starts.
        checkboxChecked = !checkboxChecked
    }

    // ── Checkbox state ────────────────────────────────────────────────────

    var checkboxChecked: Boolean = false

    // ── ComponentView override ────────────────────────────────────────────

    override fun onFirstAttach() {
        layout = horizontalFill(10f, 10f, 0f, 10f, true)
        // Without this assignment, delegate?.invoke does nothing, and taps would animate the tick
        // while checkboxChecked stayed unchanged.
        tickView.delegate = this
        addChild(tickView)
        labelView.textFormat = subtitleCentered
        labelView.unsubscribe("kmltext", ModuleId.LoginModule)

        addChild(labelView)

        setTapHandler { tap -> handleTap(this, tap) }
    }

    /**
     * Fixed 18-unit sizes are reapplied after each children update. The label's width follows its
     * text.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        tickView.setWidth(18f)
        tickView.setHeight(18f)
        labelView.setHeight(18f)
        labelView.autosizeToTextWidth = true
    }

    // ── CheckboxTick nested class ─────────────────────────────────────────

    /**
     * The visual tick box with animated check-mark.
     */
    class CheckboxTick(context: Context) : ComponentView(context) {

        /**
         * Check-mark stroke points: one segment from [0] to [1], another from [2] to [3].
         */
        private val points: Array<Point2> = arrayOf(
            Point2(4f, 8f),
            Point2(7f, 12f),
            Point2(7f, 12f),
            Point2(14f, 6f)
        )

        /**
         * Only this setter requests a redraw. updateColors assigns it together with the other two
         * colours on each tween step.
         */
        private var currentColor: Color2 = ThemePresets.PresetCoral0
            set(value) {
                field = value
                markGraphicsInvalidated()
            }
        private var secondaryColor: Color2 = ThemePresets.PresetLeaf1
        private var accentColor: Color2 = ThemePresets.PresetCoral0

        /** The LayoutView parent acts as the delegate. */
        var delegate: ActionCallback? = null

        /**
         * Starts at the coral, leaf and coral set. The first call moves to pewter, steel and
         * white, and the next call moves back.
         */
        fun animateToggle() {
            delegate?.invoke()

            // The start colours are captured now, so the tween lambda blends from fixed values
            // rather than reading colours that change during the animation.
            val oldPrimary = currentColor
            val oldSecondary = secondaryColor
            val oldAccent = accentColor

            // Switch between the unchecked and the checked colour set
            val isToggled = currentColor == ThemePresets.PresetPewter1
            val newPrimary = if (isToggled) ThemePresets.PresetCoral0 else ThemePresets.PresetPewter1
            val newSecondary = if (isToggled) ThemePresets.PresetLeaf1 else ThemePresets.PresetSteel3
            val newAccent = if (isToggled) ThemePresets.PresetCoral0 else ThemePresets.PresetWhite

            // Each progress value from the 0.2 tween, eased with QuartEasing, is passed to
            // updateColors together with the captured start and end colours.
            createTween(
                { progress -> updateColors(progress, oldPrimary, newPrimary, oldSecondary, newSecondary, oldAccent, newAccent) },
                { 1f },
                { 0f },
                0.2f,
                QuartEasing.easeInOutFunction,
            )
        }

        /**
         * Draws the box filled with currentColor inside a 1-wide secondaryColor border, then the
         * two tick segments in accentColor.
         */
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawRectWithBorder(rect, currentColor, secondaryColor, 1f)
            graphics.drawStrokeLine(accentColor, 1f, points[0], points[1])
            graphics.drawStrokeLine(accentColor, 1f, points[2], points[3])
        }

        /** Blends each colour from its old to its new value at the given progress. */
        private fun updateColors(
            progress: Float,
            from1: Color2, to1: Color2,
            from2: Color2, to2: Color2,
            from3: Color2, to3: Color2,
        ) {
            // Progress 0 gives the old colour and 1 gives the new one, so intermediate values
            // blend the three colours in step.
            currentColor = Color2.interpolate(from1, to1, progress)
            secondaryColor = Color2.interpolate(from2, to2, progress)
            accentColor = Color2.interpolate(from3, to3, progress)
        }
    }

    companion object {
        /**
         * The tap's details are not used. Any tap on the row toggles the tick.
         */
        private fun handleTap(m: LoginCheckbox, tap: Tap) {
            m.tickView.animateToggle()
        }
    }
}

package app.ui.toggle

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.createTween
import app.theme.ThemePresets

/**
 * Round thumb of the toggle switch.
 * Its shading layer sits at x = +2, y = -2 when off and slides to x = -2, y = +2 when on.
 */
class SwitchThumb(context: Context) : ComponentView(context) {

    var on = false
        set(value) {
            field = value
            // The target lambdas read `on`, which already holds the new value because the field is
            // set first. The shading slides 4 units on each axis, with x and y moving in opposite
            // directions.
            createTween({ trackBg.setX(it) }, { trackBg.getX() }, { if (on) -2f else 2f }, 0.2f)
            createTween({ trackBg.setY(it) }, { trackBg.getY() }, { if (on) 2f else -2f }, 0.2f)
        }

    private val trackBg = SwitchTrack(context)

    override fun onFirstAttach() {
        clipsToBounds = false
        markTransparent()
        setWidth(21f)
        setHeight(width)
        setX(if (on) 18f else 3f)
        setY(2f)
        addChild(trackBg)

        // This is the off position, matching on = false. The setter does not run at construction,
        // so it is placed here directly.
        trackBg.setX(2f)
        trackBg.setY(-2f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetWhite)
    }

}

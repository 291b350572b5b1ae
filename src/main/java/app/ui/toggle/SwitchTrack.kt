/*
 * Draws a 21-unit circle with a sweep gradient and carries a white TrackFill child of the same
 * size. Its setX and setY overrides shift that child by the opposite amount, so the child keeps
 * its screen position while SwitchThumb tweens this track's position.
 */
package app.ui.toggle

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import app.theme.ThemePresets

class SwitchTrack(context: Context) : ComponentView(context) {

    //Track Child View
    private val trackBg = TrackFill(context)

    override fun onFirstAttach() {
        markTransparent()
        setWidth(21f)
        setHeight(width)

        addChild(trackBg)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val b15 = ThemePresets.PresetBlack15
        // The charcoal preset with alpha set to 0, passed as the second gradient colour.
        val f0opaque = ThemePresets.PresetCharcoal2.withAlpha(0f)
        val b1 = ThemePresets.PresetBrown1
        graphics.drawSweepGradientCircle(rect, b15, f0opaque, b1)
    }

    //Keep track view anchored in fixed position while thumb slides across
    override fun setX(x: Float) {
        // The child offset cancels the parent move: setX(2f) puts the child at -2, so its absolute
        // x matches the track at offset zero.
        trackBg.setX(-1 * x)
        super.setX(x)
    }

    //Keep base layer in fixed position while thumb slides across
    override fun setY(y: Float) {
        trackBg.setY(-1 * y)
        super.setY(y)
    }

    class TrackFill(context: Context) : ComponentView(context) {

        override fun onFirstAttach() {
            clipsToBounds = false
            markTransparent()
            setWidth(21f)
            setHeight(width)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawOval(rect, ThemePresets.PresetWhite)
        }
    }
}

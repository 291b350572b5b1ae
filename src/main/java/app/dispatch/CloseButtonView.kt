package app.dispatch

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * The close cross of the login help popup: a 12 by 12 cross in the middle of a 44 by 44 tap area.
 */
class CloseButtonView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        markTransparent()
        width = 44f
        height = 44f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(ThemePresets.PresetDeepNavy1, 1f, crossPoints[0], crossPoints[1])
        graphics.drawStrokeLine(ThemePresets.PresetDeepNavy1, 1f, crossPoints[2], crossPoints[3])
    }

    companion object {
        /** The two strokes of the cross, centred in the 44 by 44 area. */
        private val crossPoints = arrayOf(Point2(16f, 16f), Point2(28f, 28f), Point2(16f, 28f), Point2(28f, 16f))
    }
}

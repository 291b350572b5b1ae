/*
 * A full-width, 45-high cancel button captioned from the "cancel" key of MembersMenuModule. Its
 * text style is built lazily once and shared by every instance, and onDrawGraphics paints a
 * rounded rect with one slate preset for both colours.
 */
package unnamed

import android.content.Context
import app.dispatch.DefaultValueSupplier
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

class CancelButton(context: Context) : SimpleView(context) {

    companion object {
        @JvmField
        val defaultTextFormat: Lazy<Any?> = lazy(DefaultValueSupplier(1))
    }

    override fun onFirstAttach() {
        super.onFirstAttach()

        markTransparent()
        subscribe("cancel", ModuleId.MembersMenuModule) { it }
        // The lazy value must be a TextStyle, or this cast throws on attach.
        textFormat = defaultTextFormat.value as TextStyle
        height = 45f
        percentWidth = ScreenMetrics.fullPercentWidth()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetSlate5, ThemePresets.PresetSlate5, 1f, 2f)
    }
}

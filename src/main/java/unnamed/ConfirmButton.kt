/*
 * A full-width, 45-high confirm button captioned from the "confirm" key of MembersMenuModule,
 * styled by DefaultsSupplier(0) and drawn as a rounded rect in one slate preset.
 */
package unnamed

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

class ConfirmButton(context: Context) : SimpleView(context) {

    companion object {
        /**
         * Selector 0 yields a new centred TextStyle at size 15 in PaleSteel0; lazy runs it once,
         * so every ConfirmButton shares that one instance.
         */
        @JvmField
        val defaultTextFormat: Lazy<Any?> = lazy(DefaultsSupplier(0))
    }

    override fun onFirstAttach() {
        super.onFirstAttach()

        subscribe("confirm", ModuleId.MembersMenuModule) { it }
        textFormat = defaultTextFormat.value as TextStyle
        height = 45f
        percentWidth = ScreenMetrics.fullPercentWidth()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetSlate5, ThemePresets.PresetSlate5, 1f, 2f)
    }
}

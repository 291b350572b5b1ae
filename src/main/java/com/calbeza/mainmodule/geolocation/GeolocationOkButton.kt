/*
 * Draws a 305 by 50 coral rounded button with a centred "ok" text label and forwards each tap to
 * okListenerProperty. GeolocationDialogContent sets itself as that listener; while it is null,
 * taps do nothing.
 */
package com.calbeza.mainmodule.geolocation

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

internal class GeolocationOkButton(context: Context) : ComponentView(context) {
    private val okLabel = SimpleView(context)

    val label: SimpleView get() = okLabel
    var okListenerProperty: OkListener? = null

    override fun onFirstAttach() {
        markTransparent()
        height = 50f
        width = 305f

        // The label autosizes to its text in both directions, so its size comes from the text and
        // onChildrenUpdate places it.
        okLabel.run {
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = GeolocationOkButton.textFormat
            unsubscribe("ok", ModuleId.GeoComplyModule)
        }

        addChild(okLabel)
    }

    override fun onChildrenUpdate() {
        // Centre the label within the button.
        okLabel.y = (height - okLabel.height) / 2
        // Example: a 50-high button with an 18-high label gives y = (50 - 18) / 2 = 16.
        okLabel.x = (width - okLabel.width) / 2
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas) {
        canvas.drawRoundedRect(bounds, ThemePresets.PresetCoral2, 2f)
    }

    /**
     * Every tap goes to notifyTap, which ignores the Tap value.
     */
    override var tapHandler: ((Tap) -> Unit)? = { notifyTap(it) }

    private fun notifyTap(e: Tap) {
        okListenerProperty?.onOkTapped()
    }

    companion object {
        val textFormat = TextStyle(
            FontCache.getSized(15f),
            ThemePresets.PresetPaleSteel0,
            Gravity.center,
            LineBreakMode.byWordWrapping,
        )
    }
}

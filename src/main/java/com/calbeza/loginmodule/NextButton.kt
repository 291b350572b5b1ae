package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

/**
 * A "Next" button that notifies its [callback] when tapped.
 *
 * Displays a centered label on a filled rounded rectangle background.
 *
 * @param context The Android context used for view creation.
 */

internal class NextButton(context: Context) : ComponentView(context) {

    /**
     * While null, taps do nothing.
     */
    var callback: NextListener? = null

    private val label = SimpleView(context).apply {

        // set label to grow with its text
        autosizeToTextHeight = true
        autosizeToTextWidth = true

        // set text format
        textFormat = TextStyle(
            font = FontCache.DefaultBold(15f),
            color = ThemePresets.PresetPaleSteel0,
            alignment = Gravity.center
        )

        // load the label text by its content key from the login module
        unsubscribe(NEXT_LABEL, ModuleId.LoginModule)
    }

    /**
     * Despite its name, this is the fill colour of the rounded background, not the label colour.
     */
    var textColor = ThemePresets.PresetBlack50Third
        set(value) {
            // Skip the redraw when the colour has not changed.
            if (field == value) return
            field = value
            markGraphicsInvalidated()
        }

    // send "next" instruction
    override var tapHandler: ((Tap) -> Unit)? = {
        callback?.onNext()
    }

    override fun onFirstAttach() {

        // we want nothing drawn apart from what we draw
        markTransparent()

        addChild(label)
    }

    /**
     * Centring uses the text bounds, e.g. height 50 and text height 18 give y = 16.
     */
    override fun onChildrenUpdate() {

        // centre label
        label.y = (height - label.height) / 2
        label.x = (width - label.width) / 2
    }

    /**
     * The whole view is filled with corner radius 2.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // draw rounded fill
        graphics.drawRoundedRect(rect, textColor, 2f)
    }

    companion object {
        /** The content key for the label text. */
        private const val NEXT_LABEL = "next"
    }
}

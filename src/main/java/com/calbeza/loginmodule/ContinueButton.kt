package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

/**
 * A "Continue" button displayed on the login modal screen.
 *
 * ```
 * --------------------------(line)
 *                     Continue
 * ```
 * Displays a centered label with a 1px line along the top.
 *
 * @param context The Android context used for view creation.
 */

internal class ContinueButton(context: Context) : ComponentView(context) {

    /**
     * Line start at the left edge, y = 1, so the 1px stroke sits along the top.
     */
    private val gradient = Point2(0f, 1f)
    /**
     * Computed once, from the width at first draw; later width changes do not move the line end.
     */
    private val endPoint by lazy {
        Point2(width,1f)
    }

    private val label = SimpleView(context).apply {
        // set label to grow with its text
        autosizeToTextWidth = true
        autosizeToTextHeight = true

        // set text format
        textFormat = TextStyle(
            font = FontCache.DefaultBold(15f),
            color = ThemePresets.PresetCarbon0,
            alignment = Gravity.center
        )

        // load the label text by its content key from the login module
        unsubscribe(CONTINUE_LABEL, ModuleId.LoginModule)
    }

    override fun onFirstAttach() {

        // fixed view height, plus we want nothing drawn apart from what we draw
        setHeight(51f)
        markTransparent()

        addChild(label)
    }

    /**
     * With height 51 and text height 19, y = 25.5 - 9.5 = 16.
     */
    override fun onChildrenUpdate() {

        // centre label
        label.y = height/2 - label.height/2
        label.x = (width - label.width) / 2
    }

    /**
     * The background is never filled; only the top line is drawn.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        // draw line
        graphics.drawStrokeLine(ThemePresets.PresetOliveDrab0,1f,gradient,endPoint)
    }

    companion object {
        /** The content key for the label text. */
        private const val CONTINUE_LABEL = "continue"
    }
}

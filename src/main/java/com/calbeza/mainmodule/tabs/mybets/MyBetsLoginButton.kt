/*
 * Draws a 180 by 35 rounded, bordered button with a centred bold label bound to the "login"
 * subscription, and turns each tap into a call on its delegate. The label is added on first attach
 * and positioned in onChildrenUpdate. The border rect is refreshed in updateFrame to match the
 * current size.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.ModuleId

/**
 * Tappable login button rendered inside the My Bets login view.
 * Delegates tap events to a [LoginTapListener] via [delegate].
 */
class MyBetsLoginButton(
    context: Context,
) : ComponentView(context) {

    var delegate: LoginTapListener? = null

    private val label: SimpleView = SimpleView(context)

    private val background: ScaledRect = ScaledRect()

    /**
     * The delegate is read only when a tap happens, so it can be assigned after construction. With
     * no delegate, a tap does nothing.
     */
    override var tapHandler: ((Tap) -> Unit)? = { delegate?.onLoginTapped() }

    override fun onFirstAttach() {
        label.textFormat = textFormat
        label.subscribe("login", ModuleId.MainModule) { it }
        label.autosizeToTextHeight = true
        addChild(label)
    }

    override fun onChildrenUpdate() {
        setHeight(35f)
        setWidth(180f)
        label.setWidth(width)
        // Centres the label vertically: with height 35 and a line spacing of 19, y is (35 - 19) /
        // 2 = 8. The code needs textFormat to be set in onFirstAttach before this runs.
        label.setY((height - label.textFormat!!.lineSpacing) / 2)
    }

    override fun updateFrame() {
        super.updateFrame()
        background.setScaledBounds(0f, 0f, width, height - 1f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(
            background,
            ThemePresets.PresetBrown1,
            ThemePresets.PresetRed1,
            1f,
            2f
        )
    }

    private companion object {
        val textFormat = TextStyle(FontCache.DefaultBold(16f), ThemePresets.PresetRed1, Gravity.center)
    }

}

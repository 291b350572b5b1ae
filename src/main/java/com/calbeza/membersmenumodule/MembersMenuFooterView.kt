/*
 * Builds a 45-tall footer row with a label on the left and, on the right, a text button followed
 * by an icon, and draws a 2-wide line along its bottom edge. onFirstAttach sets up and adds the
 * three children, and onChildrenUpdate then positions them from the current width. Taps go to the
 * delegate: the icon calls onConfirm, while the text button calls onCancel and starts an alpha
 * tween on itself.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class MembersMenuFooterView(context: Context, private var delegate: ActionListener) : ComponentView(context) {

    private val backButton = MembersMenuLabel(context)

    private val settingsButton = CloseIcon(context)
    internal val clearAllButton = SimpleView(context)
    /**
     * Endpoints of the bottom line, reused on every draw; minPoint.x is never set, so the line
     * always starts at x 0.
     */
    private val minPoint = Point2(0f, 0f)
    private val maxPoint = Point2(0f, 0f)

    override fun onFirstAttach() {
        markTransparent()

        height = 45f
        clearAllButton.height = height
        clearAllButton.unsubscribe("clearall", ModuleId.MembersMenuModule)
        clearAllButton.autosizeToTextWidth = true
        clearAllButton.textFormat = boldCenteredStyle

        settingsButton.height = height
        settingsButton.tapHandler = ::onDelegateFirstTap

        clearAllButton.tapHandler = ::onClearAllTapped

        // Add children.
        addChild(backButton)
        addChild(clearAllButton)
        addChild(settingsButton)
    }

    override fun onChildrenUpdate() {

        clearAllButton.getTextStyle()
        clearAllButton.x = backButton.getTextStyle().width + 20f

        settingsButton.x = width - settingsButton.width
        // Right-aligns the icon and places the text button directly to its left, replacing the x
        // set above; for example, width 320, icon 45 and button 80 give icon x 275 and button x
        // 195.
        clearAllButton.x = width - clearAllButton.width - settingsButton.width

        alignment.centerVertically(this, backButton)
    }

    // Draws a line along the bottom edge.
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val halfHaltHalfFull = 2f
        minPoint.y = rect.height()
        maxPoint.x = rect.width()
        maxPoint.y = rect.height()
        graphics.drawStrokeLine(ThemePresets.PresetSienna1, halfHaltHalfFull, minPoint, maxPoint)
    }

    private fun onDelegateFirstTap(tap: Tap) {
        delegate.onConfirm()
    }

    private fun onClearAllTapped(tap: Tap) {
        delegate.onCancel()
        // Tween values go to applyClearAllAlpha over 0.2, and both value lambdas return 0.
        createTween(
            ::applyClearAllAlpha,
            { 0f },
            { 0f },
            0.2f
        )
    }

    private fun applyClearAllAlpha(it: Float) {
        clearAllButton.alpha = it
    }

    companion object {

        val regularCenteredStyle by lazy {
            TextStyle(FontCache.Default(12f), ThemePresets.PresetSlate5, Gravity.center)
        }

        val boldCenteredStyle by lazy {
            TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetZinc0, Gravity.center)
        }

        val boldCenteredLargeStyle by lazy {
            TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetRose0, Gravity.center)
        }

        val boldLeftStyle by lazy {
            TextStyle(FontCache.DefaultBold(12f), ThemePresets.PresetZinc0, Gravity.left)
        }
    }
}

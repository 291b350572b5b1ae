/*
 * Shows one centered, bold, coral text field, fed by the "mybetscurrentlyunavailable" main-module
 * subscription, over a background that RectApplier draws from ThemePresets. The text child is
 * configured and added once on first attach. Each children update then puts it 117 units down and
 * matches it to this view's width.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

class MyBetsUnavailableMessage(context: Context) : MyBetsBaseView2(context) {
    private val messageText = AttributedTextField(context)

    override fun onFirstAttach() {
        includeInLayout = false
        messageText.apply {
            textFormat = Styles.textFormat
            // The mapping lambda passes the subscribed value through unchanged.
            subscribe("mybetscurrentlyunavailable", ModuleId.MainModule) { it }
            autosizeToTextHeight = true
        }
        addChild(messageText)
    }

    override fun onChildrenUpdate() {
        messageText.apply {
            y = 117f
            // The width is read again on every update, so the text follows any resize of this
            // view.
            width = this@MyBetsUnavailableMessage.width
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    /**
     * Built once per class, so every instance shares the same style.
     */
    private companion object Styles {
        val textFormat: TextStyle = TextStyle(
            FontCache.DefaultBold(18f),
            ThemePresets.PresetCoral0,
            Gravity.center
        )
    }

}

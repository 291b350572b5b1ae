/*
 * Draws one text view that sizes itself to its own text and keeps it centred inside this
 * component: the child is added on first attach and repositioned on every children update.
 */
package com.calbeza.loginmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

internal class CancelButton(context: Context): ComponentView(context) {
    private val button = SimpleView(context).also {
        it.autosizeToTextHeight = true
        it.autosizeToTextWidth = true
        it.textFormat = TextStyle(FontCache.Default(15.0f), ThemePresets.PresetOrchid0, Gravity.center)
        it.unsubscribe(CANCEL_LABEL, ModuleId.LoginModule)
    }

    override fun onFirstAttach() {
        addChild(button)
    }

    override fun onChildrenUpdate() {
        with(button) {
            // Inside with(button), this.width is the child's width, so a 200-wide component and an
            // 80-wide label give x = 60; y centres the same way.
            button.x = (this@CancelButton.width - this.width) / 2f
            button.y = (this@CancelButton.height - this.height) / 2f
        }
    }

    companion object {
        private const val CANCEL_LABEL = "cancel"
    }
}

/*
 * Lays out a transparent, full-width row 64 units high that fills itself with a brown preset and
 * holds one vertically centred InfoTextRow. Tapping that row runs the form's dependant-field
 * callback, and the field always reports an empty value.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets as ThemeProvider
import android.content.Context
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.Tween

internal class AnimatedButtonField(context: Context) : FormFieldView(context) {

    var animButtonUp: Tween? = null
    var animButtonDown: Tween? = null
    var keyBoardUp: Boolean = false
    private val selectorView = InfoTextRow(context)

    private fun onSelectorTap(tap: Tap) {
        notifyDependants(tap)
    }

    private fun notifyDependants(tap: Tap) {
        notifyDependantFields?.invoke()
    }

    override fun onFirstAttach() {
        markTransparent()
        setHeight(64f)
        setPercentWidth(ScreenMetrics.fullWidth)

        selectorView.stem = stem
        // The tap itself is dropped: only notifyDependantFields runs, and nothing happens when it
        // is null.
        selectorView.setTapHandler(::onSelectorTap)

        addChild(selectorView)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemeProvider.PresetBrown1)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        alignment.centerVertically(this, selectorView)
    }

    override val value: String get() = ""
}

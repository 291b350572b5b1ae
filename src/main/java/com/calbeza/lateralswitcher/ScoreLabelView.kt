/*
 * Score label view that gives its top and bottom scores one shared centred style, size 14 in the
 * pale steel preset, once it is first attached.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

internal class ScoreLabelView : LateralSwitcher4 {
    constructor(context: Context): super(context)
    constructor(context: Context, variant: Int) : super(context)

    companion object ScoreFormats {
        val scoreFormat: TextStyle
            get() = _scoreFormat
        private val _scoreFormat =  TextStyle(FontCache.Default(14f), ThemePresets.PresetPaleSteel0, Gravity.center)

    }
    override fun onFirstAttach() {
        super.onFirstAttach()

        // Both labels share the single TextStyle instance held by the companion.
        scoreTop.textFormat = ScoreFormats.scoreFormat
        scoreBottom.textFormat = ScoreFormats.scoreFormat
    }
}

/*
 * Draws an 11-point label with right gravity that sizes itself to its text. The label stays out of
 * its parent's layout and keeps its right edge 25 units from the right edge of the viewport. Its
 * width is capped at maxWidth2 both when read and when written.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

internal class RightAlignedLabel(context: Context) : AutosizeTextView(context) {

    var maxWidth2: Float = 500f

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Excluded from the parent's layout because its x comes from the viewport width instead.
        includeInLayout = false
        autosizeToTextWidth = true
        autosizeToTextHeight = true
        textFormat = TextStyle(FontCache.Default(11f), ThemePresets.PresetBlack50Fourth, Gravity.right)
    }

    override var width: Float
        get() {
            // For example, with maxWidth2 at 500, a stored width of 620 reads as 500.
            if(super.width < maxWidth2){
                return super.width
            }else{
                return maxWidth2
            }
        }
        set(value) {
            if(value < maxWidth2) super.width = value else super.width = maxWidth2
        }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Keep the label aligned to the right edge of the viewport
        UiState.registerObserver(this) { x = it.width - width - 25f }
    }

}

/*
 * Draws a label as a rounded, bordered rectangle and, on tap, runs the inherited tap handler, then
 * shows a QuickExitPanel popup over a dark wash at urgent priority. Its width is set by hand to
 * the text style width plus 20 on first attach and on each value change. For example, a style
 * width of 80 gives a chip 100 wide.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import app.theme.ThemePresets
import unnamed.QuickExitPanel

class OfferChip(
    context: Context,
    var delegate: StemView,
) : StemLabel(context) {

    override var stem: TopicStem? = null

    private val popup = QuickExitPanel(context)

    override var tapHandler: ((Tap) -> Unit)? = { tap ->
        super.tapHandler?.invoke(tap)

        PopupManager.addPopupWithDarkwash(popup, 0.2f, Priority.URGENT, MembersMenuModule.popupContainer())
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Autosizing is turned off so the manual width below is not replaced.
        autosizeToTextWidth = false
        width = getTextStyle().width.toFloat() + 20
        // The stem is copied only here, so assigning stem after first attach does not reach the
        // popup.
        popup.stem = stem
    }

    override fun onValueChanged(newValue: String) {
        super.onValueChanged(newValue)
        width = getTextStyle().width.toFloat() + 20
        delegate.requestChildUpdate()
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas) {
        canvas.drawRoundedBorderedRect(bounds, ThemePresets.PresetBrown1, ThemePresets.PresetDeepNavy50, 1f, 2f)
    }
}

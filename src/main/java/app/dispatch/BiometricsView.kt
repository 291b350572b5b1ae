/*
 * A settings row that shows an icon, a label and a toggle switch, and flips the switch when any
 * part of the row is tapped. onFirstAttach builds the children and registers the tap handler and a
 * post-layout hook. The horizontal layout places the children first, and then layoutChildren docks
 * the switch right, shifts the icon and label, and sizes the label. The checkboxChecked flag holds
 * the row's state; handleTap reads it to choose the switch animation and then inverts it.
 */
package app.dispatch

import android.content.Context
import app.ui.toggle.ToggleSwitch
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId

/**
 * Biometrics row: icon + label text + toggle switch.
 *
 * Tapping the row flips the switch and [checkboxChecked].
 */
class BiometricsView(context: Context) : LayoutView(context) {

    /**
     * This flag, not the switch, decides which way the next tap animates, so setting it without
     * moving the switch leaves the two out of step.
     */
    var checkboxChecked: Boolean = false

    private val checkbox: ToggleSwitch = ToggleSwitch(context)

    private val labelView: AttributedTextField = AttributedTextField(context)

    /**
     * The icon is sized to its image's natural dimensions when it is constructed.
     */
    private val iconView: BitmapImageView = BitmapImageView(context).also {
        it.name = "loginmodule/CombinedBiometrics.png"
        it.width = it.naturalWidth
        it.height = it.naturalHeight
    }

    override fun onFirstAttach() {
        layout = horizontalFill(10f, 10f, 0f, 10f)
        // postLayout runs after horizontalFill has positioned the children, so the offsets in
        // layoutChildren apply on top of that placement.
        postLayout = { layoutChildren(this) }
        iconView.let { addChild(it) }
        labelView.maxWidth = 200f
        labelView.autosizeToTextHeight = true
        labelView.autosizeToTextWidth = true
        labelView.textFormat = subtitleLeft
        labelView.unsubscribe("ubtext", ModuleId.LoginModule)
        addChild(labelView)
        checkbox.setWidth(40f)
        checkbox.setHeight(25f)
        addChild(checkbox)
        setTapHandler { tap -> handleTap(this, tap) }
    }

    companion object {
        private fun layoutChildren(q: BiometricsView) {
            ComponentView.alignment.dockRight(q, q.checkbox, 10f)
            // Shift icon and label right, then fit the label into the remaining width
            q.iconView.x = q.iconView.x + 10f
            q.labelView.x = q.labelView.x + 10f
            // The label gets whatever width the icon, switch and 40 of padding leave. For example,
            // with row 360, icon 30 and switch 40 the label gets 250. This replaces the 200
            // maxWidth set in onFirstAttach.
            q.labelView.maxWidth = q.width - q.iconView.width - q.checkbox.width - 40f
            q.labelView.width = q.width - q.iconView.width - q.checkbox.width - 40f
            ComponentView.alignment.centerVertically(q, q.labelView)
            ComponentView.alignment.centerVertically(q, q.iconView)
        }

        private fun handleTap(q: BiometricsView, tap: Tap) {
            // The branch runs before the flag flips, so a row showing false animates the switch on
            // and ends as true.
            if (q.checkboxChecked) {
                q.checkbox.toggleOff()
            } else {
                q.checkbox.toggleOn()
            }
            q.checkboxChecked = !q.checkboxChecked
        }
    }
}

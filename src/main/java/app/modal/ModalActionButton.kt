/*
 * A full-width, 45-high button inside a ModalDialog. On first attach it subscribes its label to
 * the MLKey's translation and picks white or slate text by style; only the CONFIRM style draws a
 * coral rounded background. A tap runs the action, then removes the dialog through PopupManager if
 * autodismiss is set, and last notifies the dialog's delegate.
 */
package app.modal

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle

class ModalActionButton(
    context: Context,
    private val modal: ModalDialog,
    private val mlKey: MLKey,
    private val style: ButtonStyle = ButtonStyle.CONFIRM,
    private val autodismiss: Boolean = true,
    private val action: (() -> Unit)? = null
) : ComponentView(context) {

    enum class ButtonStyle {
        CONFIRM,
        CANCEL,
    }

    companion object {
        private val BOLD_FORMAT = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetWhite,
            Gravity.center
        )
        private val PLAIN_FORMAT = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetSlate5,
            Gravity.center
        )
    }

    private val label = SimpleView(context)

    /**
     * Every tap goes to handleTap, which needs nothing from the Tap itself.
     */
    override var tapHandler: ((Tap) -> Unit)? = { handleTap() }

    override fun onFirstAttach() {
        markTransparent()
        percentWidth = ScreenMetrics.fullWidth
        height = 45f
        mlKey.applyTo(label)

        when (style) {
            ButtonStyle.CONFIRM -> label.textFormat = BOLD_FORMAT
            ButtonStyle.CANCEL -> label.textFormat = PLAIN_FORMAT
        }

        label.percentWidth = ScreenMetrics.fullWidth
        addChild(label)
    }

    override fun onChildrenUpdate() {
        // Label width follows the button's on each children update, while its height stays the
        // fixed 45.
        label.width = width
        label.height = 45f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        when (style) {
            ButtonStyle.CONFIRM -> {
                graphics.drawRoundedRect(rect, ThemePresets.PresetCoral2, 3.0f)
            }
            ButtonStyle.CANCEL -> {}
        }
    }

    /**
     * The action runs before any removal; the delegate is told last, whether or not autodismiss is
     * set.
     */
    private fun handleTap() {
        action?.invoke()
        if (autodismiss) {
            PopupManager.removePopup(modal)
        }
        modal.delegate?.onActionButton(this)
    }
}

/*
 * Builds a row holding a bold heading label and, optionally, a 16 by 16 bitmap, placed in a
 * vertical stack inside this view. onFirstAttach sets up the layouts and adds the children once.
 * The shouldShowInfoButton setter can attach or detach the bitmap at any later time.
 * onChildrenUpdate then recomputes the label and container widths so the row fits this view's
 * width.
 */
package app.dispatch

import android.content.Context
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.ui.verticalStack
import kotlin.math.min

class LabelWithInfoButton(context: Context) : LayoutView(context) {
    private val gap = 8f
    private val container = LayoutView(context)
    private val label = AttributedTextField(context)
    val infoButton = BitmapImageView(context)
    /**
     * Assigning the current value again does nothing. A real change attaches or detaches
     * infoButton and requests layout, so onChildrenUpdate runs again with the new button width.
     */
    var shouldShowInfoButton = false
        set(value) {
            if (field != value) {
                field = value
                if (value) container.addChild(infoButton)
                else infoButton.removeFromParent()
                requestLayoutIfNeeded()
            }
        }

    override fun onFirstAttach() {
        layout = verticalStack()
        container.layout = horizontalFill(gap)
        addChild(container)

        label.textFormat = headingBold
        label.autosizeToTextHeight = true

        infoButton.setWidth(16f)
        infoButton.setHeight(16f)
        infoButton.name = "loginmodule/Info.png"

        // The label is added before the button, so the button comes after it in the container's
        // child order.
        container.addChild(label)
        if (shouldShowInfoButton) {
            container.addChild(infoButton)
        }
    }

    fun setLabelText(key: String, moduleName: ModuleId) {
        label.unsubscribe(key, moduleName)
    }

    // The label takes its natural width, capped so the info button and gap still fit.
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // For example, with width 200 and the button shown, 16 + 8 = 24 is reserved. A label
        // wanting 250 gets min(250, 176) = 176, and the container gets 176 + 24 = 200. A label
        // wanting 100 keeps 100, and the container shrinks to 124.
        val requiredButtonWidth = if (shouldShowInfoButton) infoButton.width + gap else 0f
        val idealLabelWidth = label.getTextStyle().width.toFloat()
        val availableForLabel = width - requiredButtonWidth
        val finalLabelWidth = min(idealLabelWidth, availableForLabel)
        label.setWidth(finalLabelWidth)
        // label.width is read after setWidth, so the container matches the capped label width
        // rather than its ideal width.
        val finalContainerWidth = label.width + requiredButtonWidth
        container.setWidth(finalContainerWidth)
    }
}

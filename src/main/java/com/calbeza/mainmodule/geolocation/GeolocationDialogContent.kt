package com.calbeza.mainmodule.geolocation

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId

/**
 * Content view for the Geolocation dialog.
 *
 * Renders a title, a body label and an OK button inside a rounded panel.
 * Tapping OK dismisses the enclosing [GeolocationDialog].
 *
 * @param context Android [Context].
 * @param title   Text key of the title in the GeoComply module.
 * @param body    Text key of the body in the GeoComply module.
 */
internal class GeolocationDialogContent(
    context: Context,
    val title: String,
    val body: String,
) : LayoutView(context), OkListener {

    /**
     * Fixed 325 wide with 285-wide labels, leaving a 20 margin on each side.
     */
    private var titleLabel = AttributedTextField(context)

    private var bodyLabel = AttributedTextField(context)

    private var okButton = GeolocationOkButton(context)

    private var buttonContainer = LayoutView(context)

    override fun onFirstAttach() {
        width = 325f

        // Set before the button is added, so a tap always finds this listener.
        okButton.okListenerProperty = this

        // After the first layout, this view is centred in the parent once. It is skipped if the
        // parent is not a ComponentView.
        layout = verticalStack(15f, 25f, 10f, 10f).withAfterOnce {
            val dialog = superview as? ComponentView ?: return@withAfterOnce
            ComponentView.alignment.centerHorizontally(dialog, this)
            ComponentView.alignment.centerVertically(dialog, this)
        }

        buttonContainer.layout = verticalStack(topMargin = 15f)
        // The container's width follows the screen width, while its height is fixed at 150.
        buttonContainer.percentWidth = ScreenMetrics.fullWidth
        buttonContainer.height = 150f

        titleLabel.width = 285f
        titleLabel.autosizeToTextHeight = true
        titleLabel.unsubscribe(title, ModuleId.GeoComplyModule)
        titleLabel.textFormat = titleFormat

        bodyLabel.width = 285f
        bodyLabel.autosizeToTextHeight = true
        bodyLabel.unsubscribe(body, ModuleId.GeoComplyModule)
        bodyLabel.textFormat = bodyFormat

        // The title sits inside the container, 15 below its top; the body and button follow in the
        // vertical stack.
        buttonContainer.addChild(titleLabel)
        addChild(buttonContainer)
        addChild(bodyLabel)
        addChild(okButton)
    }

    override fun updateFrame() {
        // 20 = (325 - 285) / 2, so the body is centred. It is set before the base layout runs.
        bodyLabel.x = 20f
        super.updateFrame()
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas) {
        canvas.drawRoundedRect(
            bounds,
            ThemePresets.PresetWhite25,
            2f
        )
    }

    override fun onOkTapped() {
        // Dismisses only when hosted directly by a GeolocationDialog; otherwise the tap does
        // nothing.
        val dialog = superview as? GeolocationDialog ?: return
        PopupManager.removePopup(dialog)
    }

    companion object {
        val titleFormat = TextStyle(
            FontCache.getSized(14f),
            ThemePresets.PresetCharcoal2,
            Gravity.center,
            LineBreakMode.byWordWrapping,
        )

        val bodyFormat = TextStyle(
            FontCache.getSized(12f),
            ThemePresets.PresetZinc0,
            Gravity.center,
            LineBreakMode.byWordWrapping,
            3f,
        )
    }
}

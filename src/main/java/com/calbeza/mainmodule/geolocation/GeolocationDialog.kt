package com.calbeza.mainmodule.geolocation

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState

/**
 * Geolocation dialog popup.
 *
 * A view that follows the size of the viewport and hosts a
 * [GeolocationDialogContent] panel with a title, a body and an OK button.
 *
 * @param context    Android [Context].
 * @param title      Text key of the dialog's title in the GeoComply module.
 * @param body       Text key of the dialog's body in the GeoComply module.
 */
class GeolocationDialog(
    context: Context,
    title: String,
    body: String,
) : ComponentView(context), AnimatedVisibility {

    private var content = GeolocationDialogContent(context, title, body)

    override fun onFirstAttach() {
        // Tracks the layout size so the dialog always covers the viewport; content is added
        // afterwards.
        UiState.registerObserver(this, updater = {
            width = it.width
            height = it.height
        })
        addChild(content)
    }

    /**
     * Shows and hides without animation.
     */
    override fun show() = Unit

    override fun hide() = Unit

    /**
     * None positioning leaves the dialog at the origin; its full-viewport size does the rest.
     */
    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    override fun onReset() = Unit
}

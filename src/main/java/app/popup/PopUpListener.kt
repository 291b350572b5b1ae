package app.popup

/** Notified by [FullscreenChromeClient] when a popup enters or leaves fullscreen. */
interface PopUpListener {
    fun onPopUpShown()
    fun onPopUpHidden()
}

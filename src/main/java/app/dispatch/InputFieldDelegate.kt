package app.dispatch

/**
 * Callback for [TextInputFieldView] focus changes.
 */
interface InputFieldDelegate {
    /**
     * Called from TextInputFieldView.onFocusGained; onInputBlurred comes from onFocusCleared.
     */
    fun onInputFocused()
    fun onInputBlurred()
}

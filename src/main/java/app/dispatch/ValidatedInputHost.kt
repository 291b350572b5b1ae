package app.dispatch

import com.calbeza.gen6.ui.LayoutNode

/**
 * Contract for views that host a [TextInputFieldView] and surface its validation state.
 */
interface ValidatedInputHost : LayoutNode {
    val inputField: TextInputFieldView
    /**
     * Assigning restyles the host; in ValidatedTextField this recolours the border.
     */
    var inputState: InputState
}

package app.dispatch

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LocalizedEditText
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId

/**
 * `LocalizedEditText` used by [ValidatedTextField]. Applies the field styling and
 * adds a hidden "required" label; the host toggles it and the icon from its input state.
 */
class TextInputFieldView(context: Context) : LocalizedEditText(context) {

    var icon: ComponentView? = null

    /**
     * The "required" label child. Configured in [onFirstAttach] and positioned in
     * [onChildrenUpdate].
     */
    val requiredLabel: SimpleView = SimpleView(context)

    var inputFieldDelegate: InputFieldDelegate? = null

    override fun onFirstAttach() {
        super.onFirstAttach()
        autosizeToTextHeight = true
        paddingLeft = 10f
        textFormat = bodyText
        markTransparent()
        enableAutoCorrection = false
        setFocusChangedListener { focused -> if (focused) onFocusGained() else onFocusCleared() }
        // The icon must be set before the first attach. Without it, setup stops here, so the
        // placeholder format is never applied and requiredLabel is never configured or added as a
        // child.
        val iconView = icon ?: return
        iconView.setVisible(false)
        iconView.setIncludeInLayout(false)
        placeholderTextFormat = bodyLarge
        requiredLabel.unsubscribe("required", ModuleId.LoginModule)
        requiredLabel.autosizeToTextWidth = true
        requiredLabel.autosizeToTextHeight = true
        requiredLabel.textFormat = smallBody
        requiredLabel.setVisible(false)
        addChild(requiredLabel)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The 10f right inset mirrors the 10f left padding set on first attach.
        ComponentView.alignment.dockRight(this, requiredLabel, 10f)
        ComponentView.alignment.centerVertically(this, requiredLabel)
    }

    /**
     * Focus changes are reported only when a delegate is set; with none, they are dropped.
     */
    fun onFocusGained() {
        inputFieldDelegate?.onInputFocused()
    }

    fun onFocusCleared() {
        inputFieldDelegate?.onInputBlurred()
    }
}

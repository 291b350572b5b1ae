package com.calbeza.formlib

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.Tap
import com.calbeza.membersmenumodule.InactivityTimeMenu
import com.calbeza.membersmenumodule.ReferFriendItem

class FormSwitchAction(val kind: Int, val target: Any?, val argument: Any?) : (Any?) -> Any? {
    // kind 0 = ui value change: (target = Ref.BooleanRef, argument = FormDeferredAction) — forwardResult
    // kind 1 = state change: (target = InactivityTimeMenu, argument = key) — preference callback
    // other kinds = tap: (target = TopicStem, argument = ReferFriendItem)
    override fun invoke(it: Any?): Any? = when (kind) {
        // Any kind other than 0 or 1 is handled as a tap. Each cast throws if its value has a
        // different type, and the Boolean cast also throws on null.
        0 -> { (target as kotlin.jvm.internal.Ref.BooleanRef).element = target.element && it as Boolean; (argument as FormDeferredAction).invoke(); Unit }
        1 -> { val menu = target as InactivityTimeMenu; it as ByteArray; GlobalState.user.inactivityLimit = argument as String; menu.onInactivityLimitChanged(GlobalState.user, argument); after(2f) { menu.popup?.let { p -> PopupManager.removePopup(p) } } }
        else -> { target as TopicStem; (argument as ReferFriendItem).tapHandler?.invoke(it as Tap) }
    }
}

package com.calbeza.formlib

import com.calbeza.gen6.data.TopicStem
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
        0 -> FormFieldProcessor.forwardResult(target as kotlin.jvm.internal.Ref.BooleanRef, argument as FormDeferredAction, it as Boolean)
        1 -> InactivityTimeMenu.preferenceCallback(target as InactivityTimeMenu, argument as String, it as ByteArray)
        else -> ReferFriendItem.handleAnimateIfEligible(target as TopicStem, argument as ReferFriendItem, it as Tap)
    }
}

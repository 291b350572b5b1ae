/*
 * Records the Boolean in flag and decrements the counter; at zero, callback gets flag then ready,
 * the reverse of FormFlagAction.
 */
package com.calbeza.formlib

class FormToggleAction(val state: kotlin.jvm.internal.Ref.IntRef, val callback: (Any?, Any?) -> Any?, val flag: kotlin.jvm.internal.Ref.BooleanRef, val ready: kotlin.jvm.internal.Ref.BooleanRef) : (Boolean) -> Any? {
    override fun invoke(it: Boolean): Any? {
        val isDown = it
        flag.element = isDown
        return if (--state.element == 0) callback(flag.element, ready.element) else Unit
    }
}

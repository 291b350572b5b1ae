/*
 * Stores the Boolean in flag and decrements the counter; at zero, callback receives ready first,
 * then flag.
 */
package com.calbeza.formlib

class FormFlagAction(val state: kotlin.jvm.internal.Ref.IntRef, val callback: (Any?, Any?) -> Any?, val flag: kotlin.jvm.internal.Ref.BooleanRef, val ready: kotlin.jvm.internal.Ref.BooleanRef) : (Boolean) -> Any? {
    override fun invoke(it: Boolean): Any? {
        val isDown = it
        flag.element = isDown
        return if (--state.element == 0) callback(ready.element, flag.element) else Unit
    }
}

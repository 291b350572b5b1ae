/*
 * Deferred no-argument call: it captures a holder, a card stack, a card and a flag, and passes
 * them unchanged to `CardStack.performAction` on invoke, returning its result.
 */
package com.calbeza.cardstack

import kotlin.jvm.internal.Ref

class PendingAction(
    ref: Ref.ObjectRef<Any?>,
    owner: CardStack,
    arg: Card,
    flag: Boolean
) : Function0<Any?> {

    val ref: Ref.ObjectRef<Any?> = ref
    val owner: CardStack = owner
    val callback: Card = arg
    val enabled: Boolean = flag

    override fun invoke(): Any? {
        return CardStack.performAction(ref, owner, callback, enabled)
    }
}

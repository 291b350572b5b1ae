package com.calbeza.cardstack

import kotlin.jvm.internal.E_2

class PendingAction(
    ref: E_2,
    owner: CardStack,
    arg: Card,
    flag: Boolean
) : Function0<Any?> {

    val ref: E_2 = ref
    val owner: CardStack = owner
    val callback: Card = arg
    val enabled: Boolean = flag

    override fun invoke(): Any? {
        return CardStack.performAction(ref, owner, callback, enabled)
    }
}

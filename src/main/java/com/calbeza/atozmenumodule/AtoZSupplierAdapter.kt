package com.calbeza.atozmenumodule

import refs.RefReader

// Dispatches to the lambda body selected by arity.
class AtoZSupplierAdapter(
    @JvmField val receiver: kotlin.jvm.internal.B_2,
    @JvmField val arity: Int,
) : Function0<Any?> {
    /**
     * Arity 0 and 1 both return field a directly. Other values read it through RefReader.
     */
    override fun invoke(): Any? =
        when (arity) {
            0 -> receiver.a
            1 -> receiver.a
            else -> RefReader.read(receiver)
        }
}
